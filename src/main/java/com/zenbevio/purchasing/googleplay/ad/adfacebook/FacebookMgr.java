/*
 * Loads and shows Facebook Audience Network rewarded video, interstitial and banner ads for one
 * Activity through a singleton. The Init methods create each ad object and start its first load.
 * Listener callbacks log events, pass rewarded-video events on to AdApi's Unity Ads style
 * callback, and schedule reloads. Every reload is queued on one lazily created main-looper
 * Handler, whose message codes map to RequestBanner, RequestVideo and RequestAd, so loads run on
 * the UI thread whichever thread queued them. The show methods and CanPlay act only on ads that
 * report themselves loaded.
 */
package com.zenbevio.purchasing.googleplay.ad.adfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.unity3d.ads.UnityAds;

public class FacebookMgr {

	
	/**
	 * Message codes read by GetHandler's dispatchMessage; each one queues a single reload of the
	 * matching ad type.
	 */
	private static final int MSG_LOAD_BANNER = 2;
	private static final int MSG_LOAD_VIDEO = 4;
	private static final int MSG_LOAD_AD= 5;
	private static FacebookMgr _instance = null;
	
	/**
	 * Lazily creates the single instance; the Activity from the first call is kept and later
	 * arguments are ignored.
	 */
	public static FacebookMgr getInstance(Activity activity)
	{
		if(_instance == null)
		{
			_instance = new FacebookMgr(activity);
		}
		return _instance;
	}
	
	private Activity mActivity = null;
	private String id = "";
	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedVideoAd;
	private String fbVideoId = "YOUR_FB_VIDEO_PLACEMENT_ID";
	private FacebookMgr(Activity activity)
	{
		this.mActivity = activity;
	}
	/**
	 * ShowVideo and CanPlay(SHOW_VIDEO) can only succeed after this runs, since rewardedVideoAd
	 * stays null until then; the listener set here is also reused by every RequestVideo.
	 */
	public void InitVideo()
	{
		Logger.d("FB init");	
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}
	/**
	 * Rewarded-video events are passed on to AdApi's callback in Unity Ads terms with the
	 * placement name "rewardedVideo": load becomes ready, impression becomes start, completion
	 * becomes finish COMPLETED, and error becomes INITIALIZE_FAILED.
	 */
	RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener()
			{
				
				@Override
				public void onError(Ad arg0, AdError error) {
					Logger.d("onError:" + error.getErrorMessage());
					// Errors with these codes retry after one minute (60 * 1000 ms). Any other
					// error, which may persist, requests a new video after 10 seconds. Either way the
					// callback, if set, is told INITIALIZE_FAILED.
					if(error.getErrorCode() ==1002 || error.getErrorCode() ==1000 || error.getErrorCode() ==1001||error.getErrorCode() ==2000||error.getErrorCode() ==2001)
					{
						GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 1000*60);// 延迟请求
					}
					else
					{
						GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 10*1000);
					}

					if(AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "rewardedVideo");
					}
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Logger.d("onAdLoaded:" + ad.getPlacementId());
					if(AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsReady("rewardedVideo");
					}

				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Logger.d("onAdClicked:" + ad.getPlacementId());
				}
				
				@Override
				public void onLoggingImpression(Ad arg0) {
					Logger.d("onFbRewardDisplayed:" + arg0.getPlacementId());
					if(AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsStart("rewardedVideo");
					}
				}
				
				@Override
				public void onRewardedVideoCompleted() {
					Logger.i("发奖");
					if(AdApi.getInstance().mCallback != null)
					{
						AdApi.getInstance().mCallback.onUnityAdsFinish("rewardedVideo",UnityAds.FinishState.COMPLETED);
					}
				}
				
				@Override
				public void onRewardedVideoClosed() {
					GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
				}
			};
			
	String placementId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
	/**
	 * Creates the interstitial once; later reloads through RequestAd reuse this object.
	 */
	public void InitAd()
	{
		Logger.d("Facebook AD开始初始化:" + placementId);
		interstitialAd = new InterstitialAd(mActivity, placementId);
		interstitialAd.setAdListener(interstitialAdListener);
		interstitialAd.loadAd();
	}
	InterstitialAdListener interstitialAdListener = new InterstitialAdListener()
			{
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					Logger.d("onInterstitialDisplayed:" + ad.getPlacementId());

				}
				
				@Override
				public void onInterstitialDismissed(Ad ad) {
					Logger.d("onInterstitialDismissed:" + ad.getPlacementId());
					GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 30*1000);
				}
				
				@Override
				public void onError(Ad ad, AdError error) {
					Logger.d("onError:" + ad.getPlacementId() +" , " + error.getErrorCode() +" , " + error.getErrorMessage());
					// Only these codes schedule a retry after 60 seconds; any other error
					// schedules no reload here.
					if(error.getErrorCode() ==1002 || error.getErrorCode() ==1000 || error.getErrorCode() ==1001||error.getErrorCode() ==2000||error.getErrorCode() ==2001)
					{
						GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 60*1000);
					}
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Logger.d("onAdLoaded:" + ad.getPlacementId());

				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Logger.d("onAdClicked:" + ad.getPlacementId());

				}
				@Override
				public void onLoggingImpression(Ad ad) {
					Logger.d("onLoggingImpression:" + ad.getPlacementId());

				}
			};

	
	/////////////////////////////////////////////////////Banner广告
	private  String bannerId ="";
	private AdView bannerView;
	/**
	 * Builds the banner view and adds it to the container without loading it; ShowBanner queues
	 * the load. An Exception during setup is logged and an Error is dropped, so the caller
	 * continues either way.
	 */
	public void InitBanner()
	{
		Logger.d("Facebook 横幅开始初始化 :" + bannerId );
		try
		{
			// The banner is 320x50 dp converted to pixels; with density 2.0 that is 640x100 px,
			// placed at the bottom of the container.
			final float scale = mActivity.getResources().getDisplayMetrics().density;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(int) (320 * scale),
					(int) (50 * scale));
			params.gravity = Gravity.BOTTOM;
			bannerView = new AdView(mActivity, bannerId, AdSize.BANNER_HEIGHT_50);
			bannerView.setAdListener(new AdListener()
			{
				
				@Override
				public void onError(Ad ad, AdError error) {
					Logger.d("Banner onerror : " + ad.getPlacementId());
					try
					{
						// The listed codes retry the banner load after 10 seconds; other codes
						// leave it unloaded.
						if(error.getErrorCode() ==2002 || error.getErrorCode() ==1000 || error.getErrorCode() ==1001||error.getErrorCode() ==2000||error.getErrorCode() ==2001)
						{
							GetHandler().sendEmptyMessageDelayed(MSG_LOAD_BANNER, 10*1000);
						}
					}
					catch(Exception e)
					{
						Logger.printStackTrace(e);
					}
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Logger.d("Banner onAdLoaded : " + ad.getPlacementId());
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Logger.d(" Banner onAdClicked : " + ad.getPlacementId());
				}
				
				@Override
				public void onLoggingImpression(Ad ad) {
					Logger.d(" Banner onLoggingImpression : " + ad.getPlacementId());
				}
			});
			GetBannerContainer().addView(bannerView, params);
		}
		catch(Exception e)
		{
			Logger.printStackTrace(e);
		}
		catch(Error e)
		{
			
		}
	}
	
	private FrameLayout layout = null;

	/**
	 * Lazily adds one full-screen transparent FrameLayout on top of the activity content. Every
	 * call also makes it visible again, which is how ShowBanner undoes closeBanner.
	 */
	public FrameLayout GetBannerContainer() {
		if (layout == null) {
			layout = new FrameLayout(mActivity.getApplicationContext());
			layout.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mActivity.addContentView(layout, lp);
		}
		layout.setVisibility(View.VISIBLE);
		return layout;
	}
	
	private boolean isShowBanner = false;
	
	public void ShowBanner()
	{
		Log.i("bannerdebug", "showBanner");
		
		if (!isShowBanner) {
			isShowBanner = true;
			// 2秒内忽略重复的展示请求
			Thread trd = new Thread(){
				public void run() {
					try {
						Thread.sleep(2000);
						isShowBanner = false;
					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
				}
			};
			trd.start();
			// The banner view is built once; later calls show its container again and request a
			// new ad.
			if(bannerView == null)
			{
				InitBanner();
			}
			GetBannerContainer();
			// The load goes through the main-looper Handler after 10 ms rather than being called
			// directly, so loadAd runs on the UI thread.
			GetHandler().sendEmptyMessageDelayed(MSG_LOAD_BANNER, 10);
		}
	}
	
	/**
	 * Runs on the Handler. If InitBanner never built bannerView, the resulting exception is caught
	 * and logged.
	 */
	private void RequestBanner()
	{
		try
		{
			bannerView.loadAd();
		}
		catch(Exception e)
		{
			Logger.printStackTrace(e);
		}
		catch(Error e)
		{
			
		}
	}
	
	/////////////////////////////////////////////插屏广告
	public void ShowAd()
	{
		Logger.i("播放FB插屏广告");
		// Does nothing when InitAd was not called or no ad has finished loading.
		if(interstitialAd != null && interstitialAd.isAdLoaded())
		{
			interstitialAd.show();
		}
	}
	
	/////////////////////////////////////////////视频广告
	public static final int SHOW_VIDEO = 1;
	public static final int SHOW_AD = 2;
	
	public void ShowVideo()
	{
		Logger.i("播放FB广告");
		if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded())
		{
			try
			{
				rewardedVideoAd.show();
			}
			catch(Exception e)
			{
				Logger.printStackTrace(e);
			}
			
		}
	}
	
	/**
	 * Only hides the container; the banner view stays attached and the next ShowBanner reuses it.
	 */
	public void closeBanner() {
		Logger.i("closeBanner");
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Destroys the old rewarded ad and builds a new one with the same placement and listener
	 * instead of reloading the old object. This runs for every video retry and after each close.
	 */
	private void RequestVideo()
	{
		if(rewardedVideoAd != null)
		{
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;
		}
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}
	
	/**
	 * Reloads the existing interstitial object; before InitAd it does nothing.
	 */
	private void RequestAd()
	{
		if(interstitialAd != null)
		{
			interstitialAd.loadAd();
		}
	}
	

	private Handler mHandler = null;
	
	private Handler GetHandler()
	{
		if(mHandler == null)
		{
			mHandler = new Handler(Looper.getMainLooper())
			{
				// Overriding dispatchMessage runs the reload first, and super then still performs
				// the normal callback or handleMessage path.
				public void dispatchMessage(Message msg)
				{
					switch (msg.what) {
					case MSG_LOAD_BANNER:
						RequestBanner();
						break;
					case MSG_LOAD_VIDEO:
						RequestVideo();
						break;
					case MSG_LOAD_AD:
						RequestAd();
						break;
					default:
						break;
					}
					
					super.dispatchMessage(msg);
				};
			};
		}
		return mHandler;
	}
	
	/**
	 * 检查是否能播放广告
	 */
	public boolean CanPlay(int type)
	{
		if(type == SHOW_VIDEO)
		{
			if(rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded())
			{
				return false;
			}
			return true;
		}
		else if(type == SHOW_AD)
		{
			if(interstitialAd == null || !interstitialAd.isAdLoaded())
			{
				return false;		
			}
			// A loaded but invalidated interstitial is reported as not playable, and a reload is
			// queued on the Handler.
			if(interstitialAd.isAdInvalidated())
			{
				GetHandler().sendEmptyMessage(MSG_LOAD_AD);
				return false;
			}
			return true;
		}
		// Any type other than SHOW_VIDEO or SHOW_AD returns false.
		return false;
	}
	
	/**
	 * Text after the first '&' is dropped, so "com.example.app&ref=x" looks up "com.example.app".
	 * getPackageInfo throws when the package is missing; that case, like a null name, ends in the
	 * catch and returns false.
	 */
	public boolean isInstall(Context context, String packageName){
		try {
			if(packageName.contains("&")){
				String catPackegeName = packageName.substring(0, packageName.indexOf("&"));
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(catPackegeName, PackageManager.GET_ACTIVITIES);
				if(packInfo != null){
					return true;
				}
			}else{
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if(packInfo != null){
					return true;
				}
			}
		}catch (Exception e){
			return false;
		}
		return false;
	}
	
}
