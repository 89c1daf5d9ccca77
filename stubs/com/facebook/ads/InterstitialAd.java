// Stand-in for Facebook Audience Network (not served here): no network and nothing drawn. loadAd
// reports onAdLoaded through the main looper; show reports the impression, display and dismissal.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Ads here do not expire. */
    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * Dismissal comes within this call; Audience Network reports it only when the user closes the
     * full-screen ad.
     */
    public void show() {
        loaded = false;
        listener.onLoggingImpression(this);
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
