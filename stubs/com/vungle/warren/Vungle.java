// Stand-in for the Vungle SDK (not served here): no network and nothing drawn. init and loadAd
// report through the main looper; a placement loaded is playable once, and playAd reports start
// and an end watched to the close.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    // null until init succeeds
    private static Set<String> loaded;

    /**
     * appId is ignored and init always succeeds; the Vungle SDK reports onError when init fails.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded == null) {
                loaded = new HashSet<>();
            }
            callback.onSuccess();
        });
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded == null) {
                callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded != null && loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig settings, PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY));
            return;
        }
        loaded.remove(placementId);
        callback.onAdStart(placementId);
        // Ends at once and always completed; the Vungle SDK reports the end when the ad closes.
        callback.onAdEnd(placementId, true, false);
    }
}
