/*
 * Adapts a video and interstitial ad library to the TGSDKAD adapter contract. The first preload
 * initializes the library and reads the app id and placement ids from the promotion config.
 * couldShow and show then pick a placement by ad type and pass this object to the library as its
 * play and interstitial callback. Those callbacks forward events to the listeners set through the
 * setter methods, and couldReward carries the award result from the award callbacks to the close
 * callback. The interstitial load outcome reaches the preload and monitor listeners on the UI
 * thread.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.dianjoy.video.DianViewInterstitial;
import com.dianjoy.video.DianViewListener;
import com.dianjoy.video.DianViewVideo;
import com.dianjoy.video.DianViewVideoPlayListener;
import com.dianjoy.video.InterstitialAdListener;
import com.dianjoy.video.InterstitialInitListener;
import com.dianjoy.video.InterstitialListener;
import com.dianjoy.video.ScreenOrientationTpye;
import com.dianjoy.video.VideoCommon;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

public class TGSDKADDianjoy extends TGSDKADDianjoyVersion implements DianViewVideoPlayListener,InterstitialAdListener,InterstitialListener {

    /**
     * Set by initSDK and used by couldShow, so availability checks use the activity from the last
     * initialization rather than the one passed to show.
     */
    private Activity activity;

    private ITGPreloadListener preloadListener = null;
    private ITGADListener adListener = null;
    private ITGRewardVideoADListener rewardListener = null;
    private ITGADMonitorListener monitorListener = null;

    private String videoPlacement = null;
    private String rewardPlacement = null;
    private String interstitialPlacement = null;

    /**
     * Reset by each show, set or cleared by the award callbacks during play, and read once when
     * the video closes.
     */
    private boolean couldReward = false;
    /**
     * Guards preload so that initSDK runs on the first preload only; reloadAd bypasses this flag.
     */
    private boolean hasInited = false;

    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // The checks are chained with && so the first failing one skips the rest. Only the app id,
        // the video and reward placements and the player activity are required; the interstitial
        // placement is optional.
        boolean paramsCheckPass = TGSDKADSDKFactory.checkADSDKParams(name(),"DianJoyAppID");
        paramsCheckPass = paramsCheckPass && TGSDKADSDKFactory.checkADSDKParams(name(),"DianJoyVideoPlacement");
        paramsCheckPass = paramsCheckPass && TGSDKADSDKFactory.checkADSDKParams(name(),"DianJoyRewardPlacement");

        paramsCheckPass = paramsCheckPass && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.dianjoy.video.DianViewActivity");

        return paramsCheckPass;
    }

    @Override
    public String name() {
        return "dianjoy";
    }

    @Override
    public String platformId() {
        return "11";
    }

    @Override
    public void preload(Activity activity,TGSDKAD tgsdkad, TGSDKADConfig config, ITGPreloadListener listener) {
        // A null listener keeps the one from an earlier preload instead of clearing it.
        if (listener != null) {
            preloadListener = listener;
        }
        if (!hasInited) {
            hasInited = true;
            initSDK(activity, tgsdkad);
        }
    }

    private void initSDK(Activity activity,TGSDKAD tgsdkad) {
        this.activity = activity;

        // Placements are read again on every initSDK call, so a reloadAd picks up the current
        // config values.
        videoPlacement = tgsdkad.getFromSGPROMO("DianJoyVideoPlacement");
        rewardPlacement = tgsdkad.getFromSGPROMO("DianJoyRewardPlacement");

        // Video init results are only logged; readiness is judged later by canShowBuffer in
        // couldShow.
        DianViewVideo.init(activity, tgsdkad.getFromSGPROMO("DianJoyAppID"), TGSDK.getInstance().appID, new DianViewListener<VideoCommon>() {

            @Override
            public void onComplete(VideoCommon videoCommon) {
                TGSDKUtil.debug("Dianjoy Video init onComplete");
            }

            @Override
            public void onVideoError(VideoCommon videoCommon) {
                TGSDKUtil.warning("Dianjoy Video init onVideoError");
            }

        });

        interstitialPlacement = tgsdkad.getFromSGPROMO("DianJoyInterstitialPlacement");
        // The interstitial side is set up only for a non-empty placement. An empty string is
        // turned into null below, so couldShow needs just one null check.
        if (interstitialPlacement != null && interstitialPlacement.length()>0) {
            DianViewInterstitial.init(activity, tgsdkad.getFromSGPROMO("DianJoyAppID"), new InterstitialInitListener() {
                @Override
                public void onSuccess() {
                    TGSDKUtil.debug("Dianjoy Interstitial init onSuccess");
                    // Once init succeeds, the interstitial fetch is posted to the UI thread with
                    // this object as its listener, so the fetch result comes back through this
                    // object's callbacks.
                    TGSDK.getInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DianViewInterstitial.getInterstitialAds(activity, interstitialPlacement, TGSDKADDianjoy.this);
                        }
                    });

                }

                @Override
                public void onFailed(String error) {
                    TGSDKUtil.warning("Dianjoy Interstitial init onFailed : " + error);
                }
            });
        } else {
            interstitialPlacement = null;
        }
    }

    @Override
    public void reloadAd(Activity activity,TGSDKAD tgsdkad) {
        // Runs the whole initialization again whatever hasInited says, re-reading the placements
        // and re-initializing both ad types.
        initSDK(activity,tgsdkad);
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        boolean couldShow = false;
        // Example: a CP or Pop request while interstitialPlacement is null returns false without
        // asking the library. An unsupported type logs a warning and also returns false.
        switch (config.type){
            case TGAdType3rdVideo:
                couldShow = DianViewVideo.canShowBuffer(activity,videoPlacement);
                break;
            case TGAdType3rdAward:
                couldShow = DianViewVideo.canShowBuffer(activity,rewardPlacement);
                break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                if (interstitialPlacement!=null) {
                    couldShow = DianViewInterstitial.canShow(activity, interstitialPlacement, ScreenOrientationTpye.AUTO);
                }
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
            rewardListener = listener;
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
        // Cleared before each attempt so an award from an earlier video can't count for this one.
        couldReward = false;
        // show repeats the couldShow check, so a request for an unready or unsupported type ends
        // in onShowFailed instead of a library call.
        if (couldShow(config)) {
            switch (config.type) {
                case TGAdType3rdVideo:
                    DianViewVideo.playBuffer(activity, videoPlacement, ScreenOrientationTpye.AUTO, this);
                    break;
                case TGAdType3rdAward:
                    DianViewVideo.playBuffer(activity, rewardPlacement, ScreenOrientationTpye.AUTO, this);
                    break;
                case TGAdType3rdPop:
                case TGAdType3rdCP:
                    // Unlike the video cases, no placement is passed here; the placement was given
                    // when the interstitial was fetched in initSDK.
                    DianViewInterstitial.show(activity, ScreenOrientationTpye.AUTO, this);
                    break;
                default:
                    break;
            }
        } else {
            if (adListener != null) {
                adListener.onShowFailed(name(),"Dianjoy couldShow return false");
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

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onVideoPlaySuccess() {
        // Play start is reported to the ad listener as a successful show.
        TGSDKUtil.debug("Dianjoy onVideoPlaySuccess");
        if (adListener != null) {
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void onVideoPlaySkip() {
        TGSDKUtil.debug("Dianjoy onVideoPlaySkip");
        if (monitorListener != null) {
            monitorListener.onADSkip(name());
        }
    }

    @Override
    public void onVideoPlayFail() {
        TGSDKUtil.debug("Dianjoy onVideoPlayFail");
        if (adListener != null) {
            adListener.onShowFailed(name(),"Dianjoy onVideoPlayFail");
        }
    }

    @Override
    public void onVideoPlayAwardSuccess() {
        // Only records the award; it is reported to the listeners when the video closes.
        TGSDKUtil.debug("Dianjoy onVideoPlayAwardSuccess");
        couldReward = true;
    }

    @Override
    public void onVideoPlayAwardFail() {
        TGSDKUtil.debug("Dianjoy onVideoPlayAwardFail");
        couldReward = false;
    }

    /**
     * Reports the outcome once per video close. Example: an award success followed by close gives
     * onADAwardSuccess, onADComplete and onADClose in that order; without the award it gives
     * onADAwardFailed and onADClose. The reward listener gets this for plain videos as well as
     * reward videos.
     */
    @Override
    public void onVideoPlayClose() {
        if (rewardListener != null) {
            if (couldReward) {
                rewardListener.onADAwardSuccess(name());
            } else {
                rewardListener.onADAwardFailed(name(),"Dianjoy couldReward is false");
            }
        }
        if (adListener != null) {
            if (couldReward) {
                adListener.onADComplete(name());
            }
            adListener.onADClose(name());
        }
    }

    @Override
    public void onShowSuccess() {
        TGSDKUtil.debug("Dianjoy Interstitial onShowSuccess");
        if (adListener != null) {
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void onShowFailed(String error) {
        TGSDKUtil.warning("Dianjoy Interstitial onShowFailed: " + error );
        if (adListener != null) {
            adListener.onShowFailed(name(), error);
        }
    }

    @Override
    public void onAdClicked() {
        TGSDKUtil.debug("Dianjoy Interstitial onAdClicked");
        if (adListener != null) {
            adListener.onADClick(name());
        }
    }

    @Override
    public void onAdClosed() {
        TGSDKUtil.debug("Dianjoy Interstitial onAdClosed");
        if (adListener != null) {
            adListener.onADClose(name());
        }
    }

    @Override
    public void onSuccess() {
        // An interstitial load success is forwarded on the UI thread as a CP ad loaded.
        TGSDKUtil.debug("Dianjoy Interstitial onSuccess");
        if (preloadListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    preloadListener.onCPADLoaded(name());
                }
            });
        }
    }

    @Override
    public void onFailed(String error) {
        // The failure text is built once and reused inside the posted runnable, where it goes to
        // the monitor listener as a fetch failure.
        String msg = "Dianjoy Interstitial onFailed: " + error;
        TGSDKUtil.debug(msg);
        if (monitorListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    monitorListener.onADFetchFailed(name(), msg);
                }
            });
        }
    }
}
