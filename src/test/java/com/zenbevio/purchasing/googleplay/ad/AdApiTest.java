/*
 * Robolectric tests that drive AdApi and its network managers against the stubbed ad SDKs and
 * check what reaches the game's listener, the log and the screen. setUp clears every static
 * singleton by reflection, so each test begins uninitialized. The helpers mix real sleeps, which
 * let the plug-in's sleeping threads reach their times, with idling the paused main looper, where
 * the SDK classes post their load results. The timings in the test names, five seconds for Vungle,
 * ten for Unity Ads and two seconds between taps, are checked by sleeping just short of each mark
 * and just past it.
 */
package com.zenbevio.purchasing.googleplay.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.vungle.warren.Vungle;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {

    /** The game's listener: records every callback as one line. */
    public static class Recorder implements IUnityAdsListener {
        /**
         * Kept in arrival order, so tests can compare exact sequences or count one event.
         */
        public final List<String> events = new ArrayList<>();

        public void onUnityAdsReady(String p) { events.add("ready " + p); }
        public void onUnityAdsStart(String p) { events.add("start " + p); }
        public void onUnityAdsFinish(String p, UnityAds.FinishState r) { events.add("finish " + p + " " + r); }
        public void onUnityAdsError(UnityAds.UnityAdsError e, String m) { events.add("error " + e + " " + m); }

        public int count(String event) { return Collections.frequency(events, event); }
    }

    /**
     * Writes a field by reflection whether or not it is private; reset passes null as owner for
     * static fields.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Singletons and stand-in state outlive a test under Robolectric: each test starts from none. */
    public static void reset() throws Exception {
        Field api = AdApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        if (api.get(null) != null) {
            // an earlier test's loader thread may still send to the old AdApi's handler
            set(AdApi.class, api.get(null), "mHandler", new Handler(Looper.getMainLooper()));
        }
        // The Vungle set nulled below returns that SDK class to its state before init, so loadAd
        // fails and canPlayAd is false until init runs again.
        api.set(null, null);
        set(FacebookMgr.class, null, "_instance", null);
        set(UnityMgr.class, null, "Manager", null);
        set(VungleMgr.class, null, "_instance", null);
        set(Vungle.class, null, "loaded", null);
        set(UnityAdsImplementation.class, null, "listener", null);
    }

    /** Real time for the threads that sleep, then the main looper runs what is due. */
    public static void sleepAndIdle(long ms) throws InterruptedException {
        // The sleep lets background threads reach their due times; idle then runs what the main
        // looper holds as due, such as posted load results.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int logged(String msg) {
        // Counts lines across all tags whose message equals msg exactly.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(msg)) n++;
        }
        return n;
    }

    private Activity activity;
    private final Recorder game = new Recorder();

    @Before
    public void setUp() throws Exception {
        reset();
        // setup() takes the activity through create, start and resume, so it has a content view
        // for FacebookMgr's container.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private FacebookMgr facebook() { return FacebookMgr.getInstance(activity); }
    private VungleMgr vungle() { return VungleMgr.getInstance(activity); }

    /** The container FacebookMgr adds last to the activity's content. */
    public static FrameLayout bannerContainer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the container is the content view's last child; with no children getChildAt(-1)
        // gives null.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void initAdLoadsFacebookAtOnceAndVungleFiveSecondsLater() throws Exception {
        AdApi api = AdApi.getInstance();
        api.initAd(activity, game);
        // 300 ms is enough for Facebook's posted loads and well before Vungle's five-second start.
        sleepAndIdle(300);
        assertTrue(facebook().CanPlay(FacebookMgr.SHOW_VIDEO));
        assertTrue(facebook().CanPlay(FacebookMgr.SHOW_AD));
        FrameLayout container = bannerContainer(activity);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(List.of("ready rewardedVideo"), game.events);
        assertFalse(vungle().CanPlay());

        // Past five seconds Vungle starts, and its load adds a second ready rewardedVideo.
        sleepAndIdle(5000);
        assertTrue(vungle().CanPlay());
        assertEquals(2, game.count("ready rewardedVideo"));

        // A later initAd with another activity and listener is ignored; the first ones stay.
        Recorder other = new Recorder();
        api.initAd(Robolectric.buildActivity(Activity.class).setup().get(), other);
        assertSame(activity, AdApi.mActivity);
        assertSame(game, api.mCallback);
    }

    @Test
    public void logInitLogsTheManifestsFlurryKey() {
        AdApi.getInstance().initAd(activity, game);
        AdApi.getInstance().logInit();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryHelper");
        assertEquals("flurryApiKey:YOUR_FLURRY_API_KEY", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void checkCanPlaySkipsWhenNothingIsReadyAndDropsTapsWithinTwoSeconds() throws Exception {
        AdApi api = AdApi.getInstance();
        api.initAd(activity, game);
        // Nothing has loaded yet, so the tap shows a toast and the game gets an error followed by
        // a SKIPPED finish.
        api.checkCanPlay(activity);
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("error INITIALIZE_FAILED rewardedVideo", "finish rewardedVideo SKIPPED"), game.events);

        sleepAndIdle(300);
        // The tap after the Facebook video has loaded plays it and opens a two-second window timed
        // from this moment.
        long first = System.currentTimeMillis();
        api.checkCanPlay(activity);
        assertEquals(1, game.count("finish rewardedVideo COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle(); // Facebook loads the next video
        assertTrue(facebook().CanPlay(FacebookMgr.SHOW_VIDEO));
        // Taps at 500 ms and 1900 ms after the played one are dropped even though a video is ready
        // again.
        for (long at : new long[] {500, 1900}) {
            Thread.sleep(Math.max(0, first + at - System.currentTimeMillis()));
            api.checkCanPlay(activity);
            assertEquals(1, game.count("finish rewardedVideo COMPLETED"));
        }
        // At 2100 ms the window is over and the tap plays.
        Thread.sleep(Math.max(0, first + 2100 - System.currentTimeMillis()));
        api.checkCanPlay(activity);
        assertEquals(2, game.count("finish rewardedVideo COMPLETED"));
        // Only the two played taps sent start; dropped taps send nothing to the game.
        assertEquals(2, game.count("start rewardedVideo"));
    }

    @Test
    public void showVideoAndShowAdTakeFacebookThenVungleThenUnityAdsStartedTenSecondsLater() throws Exception {
        AdApi api = AdApi.getInstance();
        api.initAd(activity, game);
        sleepAndIdle(300);
        // Unity Ads starts ten seconds after initAd: not ready at 300 ms, ready by 10.3 s.
        assertFalse(UnityAdsImplementation.isReady());
        sleepAndIdle(10000);
        assertTrue(UnityAdsImplementation.isReady());

        // Each showVideo takes the first network that can play, so three calls in a row use
        // Facebook, Vungle and Unity Ads in turn.
        api.showVideo();
        assertFalse(facebook().CanPlay(FacebookMgr.SHOW_VIDEO));
        assertEquals(List.of("start rewardedVideo", "finish rewardedVideo COMPLETED"),
                game.events.subList(game.events.size() - 2, game.events.size()));
        api.showVideo();
        assertFalse(vungle().CanPlay());
        assertEquals(2, game.count("finish rewardedVideo COMPLETED"));
        api.showVideo(); // Facebook and Vungle are not loaded again until the main looper runs
        assertEquals(1, logged("Unity onUnityAdsStart=rewardedVideo"));

        // showAd follows the same order but also keeps a two-second gap between calls.
        api.showAd();
        assertFalse(facebook().CanPlay(FacebookMgr.SHOW_AD));
        api.showAd();
        // The second showAd within two seconds plays nothing and only logs this line.
        assertEquals(1, logged("防止连播，广告延迟2s后点击"));
        // After 2.1 s showAd works again; Facebook's interstitial and Vungle are both spent, so
        // Unity Ads plays.
        Thread.sleep(2100);
        api.showAd();
        assertEquals(2, logged("Unity onUnityAdsStart=video"));
        // Idling runs the reload Vungle's onAdEnd queued, so the next showAd can take Vungle.
        sleepAndIdle(2100);
        assertTrue(vungle().CanPlay());
        int events = game.events.size();
        api.showAd();
        assertFalse(vungle().CanPlay());
        assertEquals(events, game.events.size()); // an interstitial gives no reward

        // Facebook's interstitial reloads after a delay on the looper clock: still absent at 29 s,
        // loaded by 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(facebook().CanPlay(FacebookMgr.SHOW_AD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(facebook().CanPlay(FacebookMgr.SHOW_AD));
    }

    @Test
    public void showBannerPutsTheBannerInATransparentContainerAndShowsItAgainAfterHideBanner() throws Exception {
        AdApi api = AdApi.getInstance();
        api.initAd(activity, game);
        sleepAndIdle(300);
        api.showBanner();
        FrameLayout container = bannerContainer(activity);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(View.VISIBLE, container.getVisibility());
        // 320 by 50 dp in pixels, truncated by the int cast: at density 1.5 that is 480 by 75.
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams banner = container.getChildAt(0).getLayoutParams();
        assertEquals((int) (320 * density), banner.width);
        assertEquals((int) (50 * density), banner.height);

        // hideBanner only sets the container to GONE; the later showBanner makes the same
        // container visible again.
        api.hideBanner();
        assertEquals(View.GONE, container.getVisibility());
        Thread.sleep(2100);
        api.showBanner();
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void parseErrorToEventGivesTheCodeAsAString() throws Exception {
        JSONObject json = new JSONObject(AdApi.getInstance().parseErrorToEvent(5, "timeout"));
        assertEquals(2, json.length()); // key order follows HashMap iteration
        // The code comes back as the string "5", not as a JSON number.
        assertEquals("5", json.get("error_code"));
        assertEquals("timeout", json.get("error_description"));
    }

    @Test
    public void unityMgrInitializesOnceAndPrefersRewardedVideo() {
        UnityMgr unity = UnityMgr.getInstance(activity);
        assertFalse(unity.CanPlay());
        // Both calls reach Unity Ads init, but only the first logs it.
        unity.InitAd();
        unity.InitVideo();
        assertEquals(1, logged("Unity init"));
        assertTrue(unity.CanPlay());
        // With both placements ready, ShowVideo picks rewardedVideo and never video.
        unity.ShowVideo();
        assertEquals(1, logged("Unity onUnityAdsStart=rewardedVideo"));
        assertEquals(0, logged("Unity onUnityAdsStart=video"));
    }

    @Test
    public void vungleMgrTellsTheRewardAndLoadsAgainAfterTheAdEnds() throws Exception {
        // The listener is set directly instead of through initAd, so no other network or timer
        // runs.
        AdApi.getInstance().mCallback = game;
        vungle().InitVideo();
        assertFalse(vungle().CanPlay());
        // Idling for 0 ms runs init's success and then the load it posts, both queued on the main
        // looper.
        sleepAndIdle(0);
        assertTrue(vungle().CanPlay());
        vungle().ShowVideo();
        assertEquals(List.of("ready rewardedVideo", "start rewardedVideo", "finish rewardedVideo COMPLETED"), game.events);
        // The play used the load up; onAdEnd asked for another, which arrives at the next idle.
        assertFalse(vungle().CanPlay());
        sleepAndIdle(0);
        assertTrue(vungle().CanPlay());
    }
}
