/*
 * Fits a third-party video ad SDK into the ITGSDKAD adapter shape, for the TGAdType3rdAward and
 * TGAdType3rdVideo types only. preload sets the SDK up once, using the VungleAppId from TGSDKAD,
 * and hands this object, which implements e, to it. The public onAd methods turn ad events into
 * calls on the show, reward, preload and monitor listeners. Pause, resume and destroy are
 * forwarded to the SDK object; the version string is inherited from TGSDKADVungleVersion.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.vungle.publisher.e;
import com.vungle.publisher.o;

public class TGSDKADVungle extends TGSDKADVungleVersion implements e {

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Guards the one-time setup in preload; it is set before setup runs, so a setup that throws is
     * not retried.
     */
    private boolean hasInited = false;

    @Override
    public void init(TGSDKAD tgsdkad) {
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad){
        boolean bRet = true;
        // Checks for both the app id parameter and the declared activity; && skips the activity
        // check once the first check fails.
        bRet = bRet && TGSDKADSDKFactory.checkADSDKParams(name(), "VungleAppId");
        bRet = bRet && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.vungle.publisher.VideoFullScreenAdActivity");
        return bRet;
    }

    @Override
    public String name() {
        return "vungle";
    }

    @Override
    public String platformId() {
        return "2";
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad ,TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // The listener is updated even on repeat calls that then return early; a null listener
        // keeps the earlier one.
        if (listener != null) {
            preloadListener = listener;
        }

        if (hasInited) {
            return;
        }

        hasInited = true;
        
        // App id is read from the SGPROMO settings and logged at debug level.
        String appId = tgsdkad.getFromSGPROMO("VungleAppId");
        TGSDKUtil.debug("Vungle App ID : " + appId);
        
        // Get singleton instance of the Vungle SDK
        o vunglePub = o.a();
        
        // Init Vungle ad SDK
        vunglePub.a(activity, appId);
        
        // Passes this object, as an e, to the SDK object so that the onAd methods below are tied
        // to it.
        vunglePub.a(this);
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        boolean bRet = false;

        // Only the two third-party video types can return true; any other type logs a warning and
        // returns false.
        switch (adconfig.type) {
        case TGAdType3rdAward:
        case TGAdType3rdVideo: {
            o vunglePub=o.a();
            bRet = vunglePub.f();
        }
            break;
        default:
            TGSDKUtil.warning(name() + " not support [" + adconfig.scene
                    + "] AD type");
            break;
        }
        return bRet;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD tgsdkad ,TGSDKADConfig adconfig) {
        switch (adconfig.type) {
        case TGAdType3rdAward:
        case TGAdType3rdVideo: {
            o vunglePub=o.a();
            // g is called only when f returns true; otherwise the show listener gets onShowFailed
            // with "isAdPlayable is false".
            if (vunglePub.f()){
                vunglePub.g();
            } else {
                if (listener != null) {
                    listener.onShowFailed(name(), "isAdPlayable is false");
                }
            }
        }
            break;
        // Other ad types fail at once, reported through both the debug log and onShowFailed.
        default:
            TGSDKUtil.debug("I am Vungle, I could to play video ad.");
            if (listener != null) {
                listener.onShowFailed(name(), "I am Vungle, I could to play video ad.");
            }
            break;
        }
    }

    @Override
    public void back(Activity activity) {
        TGSDKUtil.debug("Vungle back");
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        o.a().e();
    }

    @Override
    public void onResume(Activity activity) {
        o.a().d();
    }

    @Override
    public void onDestroy(Activity activity) {
        o vunglePub=o.a();
        // Called with this, the same object passed to the SDK during preload.
        vunglePub.c(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {

    }

    /**
     * Order is: skip to the monitor, then the reward result, then complete, click and close. For
     * example, an unfinished view with the call to action clicked sends onADSkip, onADAwardFailed,
     * onADClick and onADClose.
     */
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        TGSDKUtil.debug("Vungle onAdEnd");

        if (monitorListener != null && !wasSuccessfulView) {
            monitorListener.onADSkip(name());
        }
        
        if (rewardAdListener != null) {
            if (wasSuccessfulView) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "vungle wasSuccessfulView is false");
            }
        }
        
        if (listener != null) {
            if (wasSuccessfulView) {
                listener.onADComplete(name());
            }
            
            if (wasCallToActionClicked) {
                listener.onADClick(name());
            }
            
            listener.onADClose(name());
        }
        
    }

    public void onAdPlayableChanged(boolean isAdPlayable) {
        TGSDKUtil.debug("Vungle onAdPlayableChanged");

        // Only a true value reaches the preload listener; false is only logged, and no failure is
        // reported.
        if (isAdPlayable) {
            if (preloadListener != null) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        if (isAdPlayable == true) {
            TGSDKUtil.debug("Vungle AD could played");
        } else {
            TGSDKUtil.debug("Vungle AD could NOT played");
        }
    }

    /**
     * Start of playback is what counts as a successful show for the listener.
     */
    public void onAdStart() {
        TGSDKUtil.debug("Vungle onAdStart");

        if (listener != null) {
            listener.onShowSuccess(name());
        }
    }

    /**
     * The reason string is passed through unchanged as the failure message.
     */
    public void onAdUnavailable(String reason) {
        TGSDKUtil.debug("Vungle onAdUnavailable: " + reason);

        if (listener != null) {
            listener.onShowFailed(name(), reason);
        }
    }

    /**
     * Only logs; view progress is not forwarded to any listener.
     */
    public void onVideoView(boolean isCompletedView, int watchedMillis,
            int videoDurationMillis) {
        TGSDKUtil.debug("Vungle onVideoView: " + String.valueOf(isCompletedView)
                + ", " + String.valueOf(watchedMillis) + ", "
                + String.valueOf(videoDurationMillis));
    }
}
