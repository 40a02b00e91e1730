/*
 * Adapts a singleton video ad manager to the TGSDKAD adapter contract for the video and reward ad
 * types. preload configures the manager and registers this object with it once, then asks it to
 * load an ad on every call. Whether an ad is ready is tracked in hasLoaded from the manager's load
 * and cache-state callbacks, and show plays only when it is set. A close or a play error starts
 * the next load at once, and onDestroy unregisters and releases the manager so a later preload
 * starts over.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.evtatro.android_independent_video_sdk.VideoCacheState;
import com.evtatro.android_independent_video_sdk.VideoAdListener;
import com.evtatro.android_independent_video_sdk.DomobAdManager;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

public final class TGSDKADDomob extends TGSDKADDomobVersion implements VideoAdListener {
    private ITGADListener adListener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    private boolean hasInit = false;
    /**
     * True only from a finished-cache report until the next load start, load error, play error,
     * close or non-finished cache state.
     */
    private boolean hasLoaded = false;
    private boolean couldReward = false;

    /**
     * Last activity given to preload; reloadAd and the automatic reloads after a close or a play
     * error use it.
     */
    private Activity _activity = null;

    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Chained with && so a missing publisher id skips the activity check.
        boolean paramsCheckPass = TGSDKADSDKFactory.checkADSDKParams(name(),"DomobPublisherId");
        paramsCheckPass = paramsCheckPass && TGSDKADSDKFactory.checkADSDKActivity(name(),"com.evtatro.android_independent_video_sdk.view.DvxVideoActivity");

        return paramsCheckPass;
    }

    @Override
    public String name() {
        return "domob";
    }

    @Override
    public String platformId() {
        return "17";
    }

    @Override
    public void preload(Activity activity,TGSDKAD tgsdkad, TGSDKADConfig config, ITGPreloadListener listener) {
        if (listener != null) {
            preloadListener = listener;
        }

        // Stored before the init block so the load below and later reloads use the newest
        // activity.
        _activity = activity;

        if (!hasInit) {
            // The debug environment is set before init, and the tgid is passed only when it is
            // non-empty.
            DomobAdManager.getInstance().setDebugEnv(TGSDK.getInstance().debugEnv);
            DomobAdManager.getInstance().init(_activity, tgsdkad.getFromSGPROMO("DomobPublisherId"));
            String tgid = TGSDK.getInstance().tgid;
            if (tgid != null && tgid.length()>0) {
                DomobAdManager.getInstance().setTgid(_activity, tgid);
            }
            String alertStr = tgsdkad.getFromSGPROMO("DomobDisableShowAlert");
            // The value "yes" (any case) sets disable-alert to true. Any other value, or none at
            // all, sets it to false.
            if (alertStr != null && alertStr.equalsIgnoreCase("yes")) {
                DomobAdManager.getInstance().setDisableShowAlert(activity,true);
            } else {
                DomobAdManager.getInstance().setDisableShowAlert(activity,false);
            }
            // Registered before the first load request below, so this object already listens when
            // that load reports back.
            DomobAdManager.getInstance().addListener(this);

            hasInit = true;
        }

        // A load is requested on every preload, not just the first one.
        DomobAdManager.getInstance().loadAd(_activity);
    }

    @Override
    public void reloadAd(Activity activity,TGSDKAD tgsdkad) {
        // Ignores its activity argument and reloads with the activity stored by preload.
        DomobAdManager.getInstance().loadAd(_activity);
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        boolean couldShow = false;
        switch (config.type){
            case TGAdType3rdVideo:
            case TGAdType3rdAward:
                // Video and reward share one loaded ad, so both report the same hasLoaded flag;
                // other types log a warning and return false.
                couldShow = hasLoaded;
                break;
            default:
                TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
                break;
        }

        return couldShow;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (listener != null) {
            adListener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (listener != null) {
            rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity,TGSDKAD tgsdkad, TGSDKADConfig config) {
        couldReward = false;
        if (couldShow(config)) {
            DomobAdManager.getInstance().showAd(activity);
        } else {
            if (adListener != null) {
                adListener.onShowFailed(name(),"Domob hasLoaded is false");
            }
        }
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // The listener is unregistered before release, so no callbacks reach this object after
        // destroy. hasInit is cleared so that the next preload sets up and registers again.
        DomobAdManager.getInstance().removeListener(this);
        DomobAdManager.getInstance().release(activity);
        hasInit = false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission result on to the manager; the activity argument is not used.
        DomobAdManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void videoDidStartLoad() {
        TGSDKUtil.debug("Domob videoDidStartLoad");
        // A new load invalidates any ad counted as ready.
        hasLoaded = false;
    }

    @Override
    public void videoDidFinishLoad(boolean b) {
        TGSDKUtil.debug("Domob videoDidFinishLoad: " + String.valueOf(b));
    }

    @Override
    public void videoDidLoadError(String error) {
        TGSDKUtil.debug("Domob videoDidLoadError");
        hasLoaded = false;
        if (monitorListener != null) {
            monitorListener.onADFetchFailed(name(),error);
        }
    }

    @Override
    public void videoDidClosed() {
        TGSDKUtil.debug("Domob videoDidClosed");
        hasLoaded = false;
        // The next ad is requested before the listeners hear of the close. couldReward is cleared
        // last so a stale value can't reach the next video.
        DomobAdManager.getInstance().loadAd(_activity);

        if (rewardAdListener != null) {
            if (couldReward) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(),"Domob couldRewoard is false");
            }
        }
        if (adListener != null) {
            adListener.onADClose(name());
        }
        couldReward = false;
    }

    @Override
    public void videoCompletePlay() {
        TGSDKUtil.debug("Domob videoCompletePlay");
        // Marks the reward as earned. The award itself is reported on close, while the ad listener
        // hears of completion right away.
        couldReward = true;
        if (adListener != null) {
            adListener.onADComplete(name());
        }
    }

    @Override
    public void videoPlayError(String error) {
        TGSDKUtil.debug("Domob videoPlayError: " + error);
        // After a play error the ready state is cleared, the failure is reported, and then a fresh
        // load is requested.
        hasLoaded = false;
        if (adListener != null) {
            adListener.onShowFailed(name(),error);
        }
        DomobAdManager.getInstance().loadAd(_activity);
    }

    @Override
    public void videoWillPresent() {
        TGSDKUtil.debug("Domob videoWillPresent");
        if (adListener != null) {
            // Presentation of the video is reported to the ad listener as the show success.
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void videoVailable(VideoCacheState videoCacheState) {
        switch (videoCacheState) {
            case VideoStateNoExist:
                TGSDKUtil.debug("Domob videoVailable : VideoStateNoExist");
                hasLoaded = false;
                break;
            case VideoStateDownloading:
                TGSDKUtil.debug("Domob videoVailable : VideoStateDownloading");
                hasLoaded = false;
                break;
            case VideoStateFinishedCache:
                TGSDKUtil.debug("Domob videoVailable : VideoStateFinishedCache");
                // The load is reported only when hasLoaded goes from false to true. Example:
                // NoExist, then FinishedCache, then FinishedCache again fires onVideoADLoaded
                // once.
                if (!hasLoaded) {
                    if (preloadListener != null) {
                        preloadListener.onVideoADLoaded(name());
                    }
                }
                hasLoaded = true;
                break;
            default:
                TGSDKUtil.debug("Domob videoVailable : unknow");
                hasLoaded = false;
                break;
        }
    }
}
