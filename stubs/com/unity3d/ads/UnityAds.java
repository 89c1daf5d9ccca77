// Stand-in for Unity Ads (not served here): hands every call to UnityAdsImplementation, which
// holds the one state.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.ads.UnityAdsImplementation;

public final class UnityAds {
    /**
     * One value here; Unity Ads has more.
     */
    public enum UnityAdsError { INITIALIZE_FAILED }

    /**
     * No ERROR here, unlike Unity Ads.
     */
    public enum FinishState { SKIPPED, COMPLETED }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAdsImplementation.initialize(activity, gameId, listener);
    }

    public static boolean isReady() {
        return UnityAdsImplementation.isReady();
    }

    public static boolean isReady(String placementId) {
        return UnityAdsImplementation.isReady(placementId);
    }

    public static void show(Activity activity, String placementId) {
        UnityAdsImplementation.show(activity, placementId);
    }
}
