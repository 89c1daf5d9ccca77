/*
 * Initializes Unity Ads once through a singleton and shows ads from its "rewardedVideo" and
 * "video" placements. InitAd and InitVideo share the isInitUnity flag, so whichever runs first
 * performs the only initialization. The listener given to UnityAds.initialize only logs events,
 * and the show and readiness checks query UnityAds by placement name.
 */
package com.zenbevio.purchasing.googleplay.ad.adunity;

import android.app.Activity;

import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityMgr {

	public static final int VIDEO = 1;
	
	public static final int AD = 2;
	
	private Activity mActivity = null;
	
	private boolean isInitUnity = false;
	private static UnityMgr Manager = null;
	/**
	 * Keeps the Activity from the first call; later arguments are ignored.
	 */
	public static UnityMgr getInstance(Activity activity)
	{
		if(Manager == null)
		{
			Manager = new UnityMgr(activity);
		}
		return Manager;
	}
	private UnityMgr(Activity activity)
	{
		this.mActivity = activity;
	}
	
	public void InitAd()
	{
		if(!isInitUnity)
		{
			isInitUnity = true;
			initUnityAd2(AD);
		}
	}
	
	public void InitVideo()
	{
		if(!isInitUnity)
		{
			isInitUnity = true;
			initUnityAd2(VIDEO);
		}
	}
	
	private int curType;
	private void initUnityAd2( int type)
	{
		initUnityAd(type);
	}
	
	private void initUnityAd(int type)
	{
		Logger.d("Unity init");	
		String gameid = "YOUR_UNITY_GAME_ID";
		UnityAds.initialize(mActivity, gameid,new IUnityAdsListener() {
			
			@Override
			public void onUnityAdsStart(String placementId) {
				Logger.i("Unity onUnityAdsStart="+placementId);
			}
			
			@Override
			public void onUnityAdsReady(String placementId) {
				Logger.i("Unity onUnityAdsReady="+placementId);
			}
			
			@Override
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
				Logger.i("Unity onUnityAdsFinish="+result);
				switch (result) {
				default:
					break;
				}
			}
			
			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
				Logger.i("Unity onUnityAdsError="+message+ "errorCode :"+error);
			}
		});
	}
	
	public void ShowVideo()
	{
		Logger.i("播放unity广告");
		// Prefers "rewardedVideo", falls back to "video", and does nothing if neither is ready;
		// ads are shown on AdApi.mActivity rather than the stored Activity.
		if (UnityAds.isReady("rewardedVideo")) {
			   UnityAds.show(AdApi.mActivity, "rewardedVideo");
			} else if (UnityAds.isReady("video")) {
			   UnityAds.show(AdApi.mActivity, "video");
			}
	}

	public void showAd(){
		if (UnityAds.isReady("video")) {
			   UnityAds.show(AdApi.mActivity, "video");
			}
	}
	
	/**
	 * The log shows readiness of any placement, but the result reflects only the "video"
	 * placement.
	 */
	public boolean CanPlay()
	{
		Logger.i("unity广告canplay:"+UnityAds.isReady()+"");
		return UnityAds.isReady("video");
	}

}
