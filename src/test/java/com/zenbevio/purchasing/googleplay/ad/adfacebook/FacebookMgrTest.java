/*
 * Tests FacebookMgr's retry delays and install check by calling its listener fields directly with
 * chosen error codes. Each test resets the singletons, builds a fresh activity and sets the
 * recorder as AdApi's mCallback, so ready and error events can be counted. Time moves only through
 * idleFor, which advances the paused main looper's clock and runs the retries FacebookMgr has
 * posted.
 */
package com.zenbevio.purchasing.googleplay.ad.adfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.AdApiTest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookMgrTest {

    private Activity activity;
    private FacebookMgr facebook;
    private final AdApiTest.Recorder game = new AdApiTest.Recorder();

    @Before
    public void setUp() throws Exception {
        AdApiTest.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facebook = FacebookMgr.getInstance(activity);
        AdApi.getInstance().mCallback = game;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void isInstallCutsTheNameAtTheFirstAmpersand() {
        // Only the part before the first '&' is looked up, so trailing parameters don't matter;
        // null gives false instead of throwing.
        assertTrue(facebook.isInstall(activity, activity.getPackageName()));
        assertTrue(facebook.isInstall(activity, activity.getPackageName() + "&x=1"));
        assertFalse(facebook.isInstall(activity, "no.such.app"));
        assertFalse(facebook.isInstall(activity, null));
    }

    @Test
    public void videoLoadErrorsRetryAfterAMinuteForKnownCodesAndAfterTenSecondsForOthers() {
        facebook.InitVideo();
        idleFor(0);
        // Code 1002 takes the 60 s retry: no new ready at 59 s, a reload by 61 s.
        facebook.videoAdListener.onError(null, new AdError(1002, "no fill"));
        idleFor(59);
        assertEquals(1, game.count("ready rewardedVideo"));
        idleFor(2);
        assertEquals(2, game.count("ready rewardedVideo"));
        // Code 3001 retries after 10 s: nothing at 9 s, a ready by 11 s.
        facebook.videoAdListener.onError(null, new AdError(3001, "other"));
        idleFor(9);
        assertEquals(2, game.count("ready rewardedVideo"));
        idleFor(2);
        assertEquals(3, game.count("ready rewardedVideo"));
        // Each video load error also sends INITIALIZE_FAILED, hence two.
        assertEquals(2, game.count("error INITIALIZE_FAILED rewardedVideo"));
    }

    @Test
    public void interstitialAndBannerRetryOnlyForTheirOwnCodes() throws Exception {
        facebook.InitAd();
        facebook.InitBanner();
        idleFor(0);
        // A lambda works because Ad has one abstract method.
        Ad ad = () -> "placement";
        String loaded = "onAdLoaded:YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
        // 2002 is not an interstitial retry code: there is no reload even after 61 s.
        facebook.interstitialAdListener.onError(ad, new AdError(2002, "other"));
        idleFor(61);
        assertEquals(1, AdApiTest.logged(loaded));
        // 1002 is an interstitial retry code: the reload lands between 59 and 61 s.
        facebook.interstitialAdListener.onError(ad, new AdError(1002, "no fill"));
        idleFor(59);
        assertEquals(1, AdApiTest.logged(loaded));
        idleFor(2);
        assertEquals(2, AdApiTest.logged(loaded));

        Field listener = AdView.class.getDeclaredField("listener"); // the stand-in's
        listener.setAccessible(true);
        // The AdView is the container's first child; its private listener is read by reflection
        // because the banner does not expose it.
        AdListener banner = (AdListener) listener.get(facebook.GetBannerContainer().getChildAt(0));
        // For the banner the codes swap roles: 1002 brings no retry within 11 s, while 2002
        // retries after 10 s.
        banner.onError(ad, new AdError(1002, "other"));
        idleFor(11);
        assertEquals(0, AdApiTest.logged("Banner onAdLoaded : "));
        banner.onError(ad, new AdError(2002, "no fill"));
        idleFor(9);
        assertEquals(0, AdApiTest.logged("Banner onAdLoaded : "));
        idleFor(2);
        assertEquals(1, AdApiTest.logged("Banner onAdLoaded : "));
    }
}
