// Stand-in for Unity Ads (not served here): no network and nothing drawn. Once initialized,
// every placement is ready, and show reports start and a completed finish to the listener.
package com.unity3d.services.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public final class UnityAdsImplementation {
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAdsImplementation.listener = listener;
    }

    public static boolean isReady() {
        return listener != null;
    }

    /**
     * placementId is ignored; Unity Ads tracks readiness per placement.
     */
    public static boolean isReady(String placementId) {
        return listener != null;
    }

    public static void show(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
        }
    }
}
