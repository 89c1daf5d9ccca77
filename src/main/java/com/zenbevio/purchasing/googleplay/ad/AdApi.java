/*
 * Coordinates three video-ad networks (Facebook, Vungle and Unity Ads) behind one process-wide
 * singleton. initAd must run first: it stores the Activity and listener, starts Flurry and
 * Facebook analytics, then a background thread posts staggered load messages to a main-looper
 * Handler that initializes each network. checkCanPlay/showVideo and showAd pick a network by
 * rotation, using the shared flags lastShowFb and lastShowVungle so consecutive calls try a
 * different network first. The shared isShowAllAd flag, cleared by a 2-second timer thread, drops
 * repeat requests. Banner calls go only to Facebook, and parseErrorToEvent turns an error into a
 * JSON string.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.absorb.absorbflurry.FlurryApiAbsorb;
import com.absorb.fbabsorb.FacebookAbsorb;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.services.ads.UnityAdsImplementation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdApi   {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdApi instance = null;

    /**
     * Static but assigned through the instance in initAd; every load and show path dereferences
     * it, so calling them before initAd throws a NullPointerException.
     */
    public static Activity mActivity = null;

    /**
     * Listener passed to initAd; only checkCanPlay calls it, to report that no network had an ad
     * ready.
     */
    public IUnityAdsListener mCallback = null;

    /**
     * Makes initAd one-shot: a later call with a different Activity or listener changes nothing.
     */
    private boolean isInit=false;

    /**
     * Returns the single instance, creating it on the first call.
     */
    public static AdApi getInstance(){

        if(instance==null){
            instance = new AdApi();
        }
        return instance;

    }

    private AdApi(){
    }

    public void initAd(Activity activity,IUnityAdsListener callBack)
    {
        // The flag is set before any SDK is started, so a second call made while loading is still
        // in progress is also ignored.
        if(isInit==false) {
            Logger.i( "initAd");
            isInit = true;
            this.mActivity = activity;
            this.mCallback = callBack;
            // Both analytics SDKs start synchronously on the caller's thread, before any ad
            // network is loaded.
            FlurryApiAbsorb.flurryInit(this.mActivity);
            FacebookAbsorb.init(this.mActivity);


            // The loads run on a new thread so the 5000 ms sleeps do not block the UI thread.
            // Facebook is loaded at once, Vungle 5 s later and Unity Ads 5 s after that.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The first GetHandler call builds the Handler here on the
                                // background thread; binding it to the main looper is what makes
                                // that work and routes each message to the UI thread.
                                GetHandler().sendEmptyMessage(LOAD_FACEBOOK);
                                Thread.sleep(5000);
                                GetHandler().sendEmptyMessage(LOAD_VUNGLE);
                                Thread.sleep(5000);
                                GetHandler().sendEmptyMessage(LOAD_UNITY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();


                }
            });
        }
    }

    /**
     * Reads the flurryApiKey entry from the application's manifest meta-data and only logs it;
     * nothing is stored. Runs when LOAD_FACEBOOK is handled, just before Facebook ads are
     * initialized.
     */
    public void logInit( ) {

        try {
            ApplicationInfo appInfo = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            String apikey = appInfo.metaData.getString("flurryApiKey");
            Log.i("FlurryHelper", "flurryApiKey:" + apikey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * True from the start of a show until a timer thread clears it 2000 ms later; while true,
     * checkCanPlay and showAd return at once without showing anything.
     */
    private boolean isShowAllAd=false;
    /**
     * Together with lastShowVungle, records which network played last so the next call starts with
     * a different one; a Unity show clears both flags.
     */
    private boolean lastShowFb=false;
    private boolean lastShowVungle=false;

    /**
     * The no-fill path runs only when all three networks are unready. It shows a toast, then
     * reports INITIALIZE_FAILED followed by a SKIPPED finish for the "rewardedVideo" placement, so
     * the caller treats the reward as not earned. This check comes before the isShowAllAd guard,
     * so no-fill is reported even within the 2-second window.
     */
    public void  checkCanPlay(Activity activity){

        if(!FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO)&&
                !UnityAdsImplementation.isReady()&&
                !VungleMgr.getInstance(activity).CanPlay() )
        {
            Toast.makeText(activity, "please try later!", Toast.LENGTH_SHORT).show();
            mCallback.onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED,"rewardedVideo");
            mCallback.onUnityAdsFinish("rewardedVideo",UnityAds.FinishState.SKIPPED);
            return;
        }

        // A blocked request is dropped after logging, and no callback is fired for it.
        if(isShowAllAd==true){
            Logger.i( "防止连播，广告延迟2s后点击");
            return;
        }
        // The guard is set here, not in showVideo, so calling showVideo directly skips it but
        // still starts the reset timer.
        isShowAllAd=true;

        showVideo();
    }


    /**
     * Tries networks in an order set by the two flags; if none is ready, nothing is shown, no
     * callback fires and the flags stay unchanged. With every network ready, starting from
     * (false,false): Facebook plays giving (true,false), then Vungle giving (false,true), then
     * Facebook giving (true,true), then Unity giving (false,false), so the cycle is Facebook,
     * Vungle, Facebook, Unity.
     */
    public void  showVideo(){

        // The 2000 ms window is counted from this call, not from the end of the ad, because the
        // timer starts before any network is tried.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    isShowAllAd=false;
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();

        Logger.i( "播放广告");
        //顺序播放
        if (lastShowFb==false){
            // Facebook is tried first whenever the last show was not Facebook.
            if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO) ){
                FacebookMgr.getInstance(mActivity).ShowVideo();
                lastShowFb=true;

            }else{

                // After a Vungle show, Unity is preferred over Vungle so the same network does not
                // play twice in a row.
                if (lastShowVungle==true){

                    if(UnityAdsImplementation.isReady()){
                        Logger.i( "播放广告UnityAds1");
                        // The general isReady check above gates this block; then each placement
                        // that reports ready gets its own show call, so both can be shown in one
                        // pass.
                        if (UnityAdsImplementation.isReady("rewardedVideo")) {
                            UnityAdsImplementation.show(mActivity, "rewardedVideo");
                        }
                        if (UnityAdsImplementation.isReady("video")) {
                            UnityAdsImplementation.show(mActivity, "video");
                        }
                        // Clearing both flags makes the next call start with Facebook again.
                        lastShowFb=false;
                        lastShowVungle=false;
                    }else{
                        if( VungleMgr.getInstance(mActivity).CanPlay() ){

                            VungleMgr.getInstance(mActivity).ShowVideo();
                            lastShowVungle=true;
                            lastShowFb=false;
                        }else{
                            if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO) ){
                                FacebookMgr.getInstance(mActivity).ShowVideo();
                                lastShowFb=true;

                            }
                        }
                    }

                }else{

                    if( VungleMgr.getInstance(mActivity).CanPlay() ){
                        VungleMgr.getInstance(mActivity).ShowVideo();
                        lastShowVungle=true;
                        lastShowFb=false;
                    }else{

                        if(UnityAdsImplementation.isReady()){
                            Logger.i( "播放广告UnityAds2");
                            if (UnityAdsImplementation.isReady("rewardedVideo")) {
                                UnityAdsImplementation.show(mActivity, "rewardedVideo");
                            }
                            if (UnityAdsImplementation.isReady("video")) {
                                UnityAdsImplementation.show(mActivity, "video");
                            }
                            lastShowFb=false;
                            lastShowVungle=false;

                        }else{
                            if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO) ){
                                FacebookMgr.getInstance(mActivity).ShowVideo();
                                lastShowFb=true;
                            }


                        }
                    }
                }

            }
        }

        else {

            // Facebook played last and Vungle did not play before it, so Vungle comes first, then
            // Unity, then Facebook.
            if (lastShowVungle==false){

                if( VungleMgr.getInstance(mActivity).CanPlay() ){

                    VungleMgr.getInstance(mActivity).ShowVideo();
                    lastShowVungle=true;
                    lastShowFb=false;
                }else{

                    if(UnityAdsImplementation.isReady()){
                        Logger.i( "播放广告UnityAds3");
                        if (UnityAdsImplementation.isReady("rewardedVideo")) {
                            UnityAdsImplementation.show(mActivity, "rewardedVideo");
                        }
                        if (UnityAdsImplementation.isReady("video")) {
                            UnityAdsImplementation.show(mActivity, "video");
                        }

                        lastShowFb=false;
                        lastShowVungle=false;
                    }else{
                        if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO) ){
                            FacebookMgr.getInstance(mActivity).ShowVideo();
                            lastShowFb=true;
                        }

                    }
                }

            }else{
                // Both flags are true only after Vungle was followed by Facebook, so Unity goes
                // first here, then Facebook, then Vungle.
                if(UnityAdsImplementation.isReady()){
                    Logger.i( "播放广告UnityAds4");
                    if (UnityAdsImplementation.isReady("rewardedVideo")) {
                        UnityAdsImplementation.show(mActivity, "rewardedVideo");
                    }
                    if (UnityAdsImplementation.isReady("video")) {
                        UnityAdsImplementation.show(mActivity, "video");
                    }

                    lastShowFb=false;
                    lastShowVungle=false;
                }else{
                    if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO) ){
                        FacebookMgr.getInstance(mActivity).ShowVideo();
                        lastShowFb=true;
                    }else{
                        if( VungleMgr.getInstance(mActivity).CanPlay() ){

                            VungleMgr.getInstance(mActivity).ShowVideo();
                            lastShowVungle=true;
                            lastShowFb=false;
                        }
                    }
                }

            }
        }

    }

     /**
      * Uses the same flags as showVideo but the Facebook SHOW_AD format, Vungle's showAd and only
      * the Unity "video" placement; it has its own repeat guard and no no-fill report. When
      * lastShowFb is true, Vungle is always tried first, whatever lastShowVungle holds. With every
      * network ready the cycle is Facebook, Vungle, Facebook, Vungle, and Unity plays only when
      * another network is not ready.
      */
     public void  showAd(){

         if(isShowAllAd==true){
             Logger.i( "防止连播，广告延迟2s后点击");
             return;
         }
         isShowAllAd=true;

         new Thread() {
             @Override
             public void run() {
                 try {
                     Thread.sleep(2000);
                     isShowAllAd=false;
                 } catch (Exception e) {
                     Logger.printStackTrace(e);
                 }
             }
         }.start();

         Logger.i( "播放广告");

         //顺序播放
         if (lastShowFb==false){
             if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD) ){
                 FacebookMgr.getInstance(mActivity).ShowAd();
                 lastShowFb=true;
             }else{

                 if (lastShowVungle==true){
                     // Only the "video" placement is checked here; showVideo checks overall
                     // readiness first.
                     if(UnityAdsImplementation.isReady("video")){
                         UnityAdsImplementation.show(mActivity, "video");
                         lastShowFb=false;
                         lastShowVungle=false;
                     }else{
                         if( VungleMgr.getInstance(mActivity).CanPlay() ){

                             VungleMgr.getInstance(mActivity).showAd();
                             lastShowVungle=true;
                             lastShowFb=false;
                         }else{
                             if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD) ){
                                 FacebookMgr.getInstance(mActivity).ShowAd();
                                 lastShowFb=true;
                             }
                         }
                     }

                 }else{

                     if( VungleMgr.getInstance(mActivity).CanPlay() ){
                         VungleMgr.getInstance(mActivity).showAd();
                         lastShowVungle=true;
                         lastShowFb=false;
                     }else{

                         if(UnityAdsImplementation.isReady("video")){
                             UnityAdsImplementation.show(mActivity, "video");
                             lastShowFb=false;
                             lastShowVungle=false;

                         }else{
                             if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD) ){
                                 FacebookMgr.getInstance(mActivity).ShowAd();
                                 lastShowFb=true;
                             }


                         }
                     }
                 }

             }
         }

         else {

             // This branch ignores lastShowVungle, so after Vungle then Facebook, Vungle is tried
             // again before Unity.
             if( VungleMgr.getInstance(mActivity).CanPlay() ){
                 VungleMgr.getInstance(mActivity).showAd();
                 lastShowVungle=true;
                 lastShowFb=false;
             }else{

                 if(UnityAdsImplementation.isReady("video")){
                     UnityAdsImplementation.show(mActivity, "video");

                     lastShowFb=false;
                     lastShowVungle=false;
                 }else{
                     if( FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD) ){
                         FacebookMgr.getInstance(mActivity).ShowAd();
                         lastShowFb=true;
                     }
                 }
             }
         }
    }

    /**
     * Banners come only from Facebook; showBanner and hideBanner try no other network.
     */
    public void showBanner(){

        FacebookMgr.getInstance(mActivity).ShowBanner();
    }

    public void hideBanner(){

        FacebookMgr.getInstance(mActivity).closeBanner();
    }

    /**
     * Values of msg.what handled by the Handler from GetHandler; LOAD_FACEBOOK, LOAD_VUNGLE and
     * LOAD_UNITY are sent in that order by initAd.
     */
    private final int LOAD_FACEBOOK = 1;
    private final int LOAD_VUNGLE = 2;
    private final int LOAD_UNITY = 3;
    private final int INIT = 4;
    /**
     * Built lazily by GetHandler and reused for every later message.
     */
    private Handler mHandler=null;

    /**
     * Because the Handler runs on the main looper, each case already runs on the UI thread, so the
     * runOnUiThread calls inside run their Runnable at once rather than posting it.
     */
    private Handler GetHandler(){
        if(mHandler==null)
        {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // dispatchMessage is overridden rather than handleMessage, so the switch runs
                    // first and the super call at the end still passes the message to any callback
                    // or handleMessage.
                    switch (msg.what) {

                        case LOAD_FACEBOOK:
                            logInit();

                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    FacebookMgr.getInstance(mActivity).InitVideo();
                                    FacebookMgr.getInstance(mActivity).InitBanner();
                                    FacebookMgr.getInstance(mActivity).InitAd();

                                }
                            });
                            break;
                        case LOAD_VUNGLE:
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    VungleMgr.getInstance(mActivity).InitVideo();
                                    VungleMgr.getInstance(mActivity).InitVideo();

                                }
                            });
                            break;
                        case LOAD_UNITY:
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    UnityMgr.getInstance(mActivity).InitAd();

                                }
                            });
                            break;
                        // Opens TestActivity from the stored Activity.
                        case INIT:
                            Log.i("adtrace","跳转");
                            Intent intent = new Intent(mActivity, TestActivity.class);
                            mActivity.startActivity(intent);

                            break;
                    }

                    // Called after the switch for every message, including codes the switch does
                    // not match.
                    super.dispatchMessage(msg);
                }
            };
        }

        return mHandler;
    }


    /**
     * Forwards a method name and a parameter string to the Unity game object named in the call;
     * any exception is printed and not passed to the caller.
     */
    private void sendUnityEvent(String methodName, String params)
    {
        try{
            Log.i("adtrace","sendUnityEvent"+methodName);
            UnityPlayer.UnitySendMessage("IronSourceEvents", methodName, params);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Builds JSON from a map of two string entries, so the code appears as a string: 3 and
     * "timeout" become {"error_code":"3","error_description":"timeout"}, with key order set by the
     * map. If building fails, the exception is printed and res keeps its initial empty value.
     */
    public String parseErrorToEvent(int errorCode, String errorDesc) {
        String res = "";
        Map<String, String> params = new HashMap<String, String>();



        try {
            params.put("error_code", String.valueOf(errorCode));
            params.put("error_description", errorDesc);

            JSONObject jsonObject = new JSONObject(params);
            res = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;


    }


}
