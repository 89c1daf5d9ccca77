/*
 * Drives the static Vungle SDK for one placement and reports its events to the game through the
 * IUnityAdsListener held in AdApi's shared mCallback. InitVideo has to come first, because a load
 * starts only after init succeeds; after that, the end of each play starts the next load. A
 * successful load reports ready and a failed one reports INITIALIZE_FAILED, both under the name
 * rewardedVideo, whichever show method follows. ShowVideo and showAd differ only in the isReward
 * flag, which decides whether playAdCallback passes start and finish on to the game.
 */
package com.zenbevio.purchasing.googleplay.ad.advungle;

import android.app.Activity;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.unity3d.ads.UnityAds;

/**
 * Singleton that keeps the first Activity passed; later arguments are ignored. One placement
 * serves both the rewarded video and the interstitial.
 */
public class VungleMgr {

	private static VungleMgr _instance = null;
	public static VungleMgr getInstance(Activity activity)
	{
		if(_instance == null)
		{
			_instance = new VungleMgr(activity);
		}
		return _instance;
	}

	private Activity mActivity = null;
	private String appId = "YOUR_VUNGLE_APP_ID";
	private String placementId = "YOUR_VUNGLE_PLACEMENT_ID";
	private boolean isInitVungle = false;
	// Only ShowVideo tells the callback; showAd plays the same placement without a reward.
	private boolean isReward = false;
	private VungleMgr(Activity activity)
	{
		this.mActivity = activity;
	}

	/**
	 * Only the first call initializes the SDK; the placement is loaded once that succeeds.
	 */
	public void InitVideo()
	{
		if(!isInitVungle)
		{
			// The flag is set before the SDK answers, so a second call while init is pending, or
			// after init failed, does nothing, and a failed init is never tried again.
			isInitVungle = true;
			Logger.d("Vungle init");
			Vungle.init(appId, mActivity.getApplicationContext(), new InitCallback()
			{
				@Override
				public void onSuccess() {
					LoadVideo();
				}

				@Override
				public void onError(VungleException e) {
					Logger.d("Vungle init onError:" + e.getLocalizedMessage());
				}
			});
		}
	}

	private void LoadVideo()
	{
		Vungle.loadAd(placementId, loadAdCallback);
	}

	LoadAdCallback loadAdCallback = new LoadAdCallback()
			{
				@Override
				public void onAdLoad(String id) {
					Logger.d("Vungle onAdLoad:" + id);
					// With no listener set on AdApi the event is dropped, but the placement still
					// counts as loaded for CanPlay.
					if(AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsReady("rewardedVideo");
					}
				}

				@Override
				public void onError(String id, VungleException e) {
					Logger.d("Vungle onError:" + e.getLocalizedMessage());
					if(AdApi.getInstance().mCallback != null)
					{
						// Every load failure becomes INITIALIZE_FAILED, whatever the
						// VungleException holds, and no new load is started here.
						AdApi.getInstance().mCallback.onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "rewardedVideo");
					}
				}
			};

	PlayAdCallback playAdCallback = new PlayAdCallback()
			{
				@Override
				public void onAdStart(String id) {
					Logger.d("Vungle onAdStart:" + id);
					if(isReward && AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsStart("rewardedVideo");
					}
				}

				@Override
				public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
					Logger.d("Vungle onAdEnd:" + id + " completed:" + completed);
					// Only a rewarded play watched to the end sends COMPLETED; a rewarded play
					// that is not completed sends no finish at all.
					if(isReward && completed && AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED);
					}
					// A played ad is used up: load the placement again.
					LoadVideo();
				}

				@Override
				public void onError(String id, VungleException e) {
					Logger.d("Vungle play onError:" + e.getLocalizedMessage());
				}
			};

	public boolean CanPlay()
	{
		return Vungle.canPlayAd(placementId);
	}

	public void ShowVideo()
	{
		Logger.i("播放Vungle广告");
		// Set before playAd because playAdCallback reads it when start and end arrive.
		isReward = true;
		Vungle.playAd(placementId, new AdConfig(), playAdCallback);
	}

	public void showAd()
	{
		Logger.i("播放Vungle插屏广告");
		isReward = false;
		Vungle.playAd(placementId, new AdConfig(), playAdCallback);
	}
}
