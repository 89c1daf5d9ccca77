/*
 * A runnable walkthrough that asserts nothing: it initializes AdApi with a listener that prints
 * every callback and waits past the timed loads. It then makes two rewarded-video taps half a
 * second apart, an interstitial, a banner shown and hidden, the Flurry log and an error event.
 * ShadowLog.stream interleaves the plug-in's log lines with the GAME lines on standard output, so
 * the run reads as one timeline. It borrows AdApiTest's helpers for timing and for finding the
 * banner container.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;
import android.view.View;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the Unity game's part and prints what the plug-in does. Not a test; run it
 * with mvn -B -ntp test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static void say(String line) {
        System.out.println("GAME  " + line);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out; // the plug-in's log: which network plays
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdApi api = AdApi.getInstance();
        api.initAd(activity, new IUnityAdsListener() {
            public void onUnityAdsReady(String p) { say("callback ready " + p); }
            public void onUnityAdsStart(String p) { say("callback start " + p); }
            public void onUnityAdsFinish(String p, UnityAds.FinishState r) { say("callback finish " + p + " " + r); }
            public void onUnityAdsError(UnityAds.UnityAdsError e, String m) { say("callback error " + e + " " + m); }
        });
        say("initAd; the loads run for 10 s");
        // 10.3 s passes both the five-second Vungle start and the ten-second Unity Ads start.
        AdApiTest.sleepAndIdle(10300);

        for (int tap = 1; tap <= 2; tap++) {
            say("tap " + tap + " for a rewarded video");
            api.checkCanPlay(activity);
            // getTextOfLatestToast is asked only once a toast has been shown.
            say("toast: " + (ShadowToast.shownToastCount() == 0 ? "none" : ShadowToast.getTextOfLatestToast()));
            // The second tap comes 500 ms after the first, inside the two-second window, so it
            // plays nothing.
            AdApiTest.sleepAndIdle(500);
        }
        // 2.1 s more puts showAd past the two-second gap.
        AdApiTest.sleepAndIdle(2100);
        say("showAd, 2 s later");
        api.showAd();
        AdApiTest.sleepAndIdle(0);

        api.showBanner();
        View container = AdApiTest.bannerContainer(activity);
        say("showBanner: container shown " + (container.getVisibility() == View.VISIBLE));
        api.hideBanner();
        say("hideBanner: container shown " + (container.getVisibility() == View.VISIBLE));

        api.logInit();
        say("parseErrorToEvent(5, \"timeout\"): " + api.parseErrorToEvent(5, "timeout"));
    }
}
