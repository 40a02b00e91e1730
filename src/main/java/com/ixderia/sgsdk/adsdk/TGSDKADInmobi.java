/*
 * Adapts the InMobi interstitial SDK to the TGSDK ad interface, with up to three
 * InMobiInterstitial objects for the interstitial/popup, video and reward ad types, each created
 * lazily on first preload. Loads are run one at a time: preload, reloadAd and onAdDismissed append
 * objects to a queue, and loadQueue starts the next load only when no other load is running. The
 * load callbacks clear the isLoading flag and call loadQueue again to drain the queue. Show and
 * display callbacks are passed on to the registered listeners, and a reward flag set during
 * playback decides the reward result when the reward ad is dismissed.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.util.LinkedList;
import java.util.Map;

/**
 * The instance is the callback target for all three InMobiInterstitial objects, so every callback
 * tells them apart by reference through whichAd.
 */
public class TGSDKADInmobi extends TGSDKADInmobiVersion implements InMobiInterstitial.InterstitialAdListener2 {

    /**
     * Listeners are set by the setters or by preload; a null argument keeps the listener already
     * stored.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Shared by all three ads: show clears it, onAdRewardActionCompleted sets it, and
     * onAdDismissed reads it for the reward ad only.
     */
    private boolean couldReward = false;

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        // All four config keys and the InMobi activity must pass; the && chain stops at the first
        // check that fails.
        return TGSDKADSDKFactory.checkADSDKParams(this.name(), "InmobiAccountId")
            && TGSDKADSDKFactory.checkADSDKParams(this.name(), "InmobiInterstitialPlacementId")
            && TGSDKADSDKFactory.checkADSDKParams(this.name(), "InmobiVideoPlacementId")
            && TGSDKADSDKFactory.checkADSDKParams(this.name(), "InmobiRewardPlacementId")
            && TGSDKADSDKFactory.checkADSDKActivity(this.name(), "com.inmobi.rendering.InMobiAdActivity");
    }

    @Override
    public String name() {
        return "inmobi";
    }

    @Override
    public String platformId() {
        return "13";
    }

    /**
     * Guards InMobiSdk.init so it runs once, on the first preload, using the account id.
     */
    private boolean hasInit = false;

    @Override
    public void init(TGSDKAD sdk) {
    }

    private InMobiInterstitial inmobiInterstitial = null;
    private InMobiInterstitial inmobiVideo = null;
    private InMobiInterstitial inmobiReward = null;
    /**
     * Objects waiting to load, in FIFO order; the same object can be queued more than once, and
     * each entry triggers its own load().
     */
    private LinkedList<InMobiInterstitial> queue = new LinkedList<InMobiInterstitial>();
    /**
     * True from the load() call in loadQueue until onAdLoadFailed or onAdLoadSucceeded clears it.
     */
    private boolean isLoading = false;

    @Override
    public void preload(Activity activity, TGSDKAD sdk, TGSDKADConfig config,
                        ITGPreloadListener preloadListener) {
        if (preloadListener != null) {
            this.preloadListener = preloadListener;
        }

        // Loading starts from here when nothing was queued before; otherwise the callbacks chain on
        // to this entry
        boolean empty = queue.isEmpty();
        if (!hasInit) {
            // Forces the queue to be started on the first preload, right after the SDK is
            // initialised.
            empty = true;
            String appId = sdk.getFromSGPROMO("InmobiAccountId");
            if (TGSDK.getInstance().debugEnv) {
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            }
            InMobiSdk.init(activity, appId);
            hasInit = true;
        }

        long pid = 0;
        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop: {
                if (inmobiInterstitial == null) {
                    String placementId = sdk.getFromSGPROMO("InmobiInterstitialPlacementId");
                    try {
                        // If the placement id does not parse, pid keeps its value of 0 and the
                        // object is still created with it.
                        pid = Long.parseLong(placementId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    inmobiInterstitial = new InMobiInterstitial(activity, pid, this);
                }
                // The object is queued even when it already exists, so a repeat preload asks for a
                // fresh load.
                queue.offer(inmobiInterstitial);
            }
            break;
            case TGAdType3rdVideo: {
                if (inmobiVideo == null) {
                    String placementId = sdk.getFromSGPROMO("InmobiVideoPlacementId");
                    try {
                        pid = Long.parseLong(placementId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    inmobiVideo = new InMobiInterstitial(activity, pid, this);
                }
                queue.offer(inmobiVideo);
            }
            break;
            case TGAdType3rdNative:
                // Native has no InMobi object, so nothing is queued; a later loadQueue then finds
                // nothing to start for it.
                break;
            case TGAdType3rdAward: {
                if (inmobiReward == null) {
                    String placementId = sdk.getFromSGPROMO("InmobiRewardPlacementId");
                    try {
                        pid = Long.parseLong(placementId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    inmobiReward = new InMobiInterstitial(activity, pid, this);
                }
                queue.offer(inmobiReward);
            }
            break;
        }
        // True when nothing was queued before this preload; if a load is still running, loadQueue
        // leaves the entry for that load's callback.
        if (empty) {
            loadQueue();
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sdk) {

        // Only objects that are not ready are queued, in the order reward, video, interstitial;
        // objects never created by preload are skipped.
        if (inmobiReward != null && (!inmobiReward.isReady())) {
            queue.offer(inmobiReward);
        }

        if (inmobiVideo != null && (!inmobiVideo.isReady())) {
            queue.offer(inmobiVideo);
        }

        if (inmobiInterstitial != null && (!inmobiInterstitial.isReady())) {
            queue.offer(inmobiInterstitial);
        }

        // Does nothing if a load is already running, and the queued entries then wait for that
        // load's callback.
        loadQueue();
    }

    /**
     * Starts at most one load at a time. For example, preload(CP) polls and loads the interstitial
     * and sets isLoading. A following preload(Video) finds the queue empty again and queues the
     * video, but this call returns at once. The video then loads when onAdLoadSucceeded or
     * onAdLoadFailed for the interstitial calls back in.
     */
    private void loadQueue() {
        if (isLoading)
            return;
        InMobiInterstitial interstitial = queue.poll();
        if (interstitial != null) {
            isLoading = true;
            interstitial.load();
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // Ready state comes straight from the InMobi object; a missing object or the native type
        // falls through to the warning and false.
        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop: {
                if (inmobiInterstitial != null) {
                    return inmobiInterstitial.isReady();
                }
                break;
            }
            case TGAdType3rdVideo: {
                if (inmobiVideo != null) {
                    return inmobiVideo.isReady();
                }
                break;
            }
            case TGAdType3rdNative:
                break;
            case TGAdType3rdAward: {
                if (inmobiReward != null) {
                    return inmobiReward.isReady();
                }
                break;
            }
        }
        TGSDKUtil.warning(this.name() + " not support [" + config.scene + "] AD type");
        return false;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (listener != null) {
            this.rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            this.monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD sdk, final TGSDKADConfig config) {

        // Cleared before every show so a reward earned in an earlier playback cannot count for
        // this one.
        couldReward = false;
        String info = "";

        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop: {
                if (inmobiInterstitial == null) {
                    info = "Inmobi Interstitial is null";
                } else {
                    if (inmobiInterstitial.isReady()) {
                        inmobiInterstitial.show();
                        // On success the outcome is reported later by onAdDisplayed or
                        // onAdDisplayFailed, so onShowFailed is not called here.
                        return;
                    } else {
                        info = "Inmobi Intersitital not ready";
                    }
                }
            }
            break;
            case TGAdType3rdVideo: {
                if (inmobiVideo == null) {
                    info = "Inmobi Video is null";
                } else {
                    if (inmobiVideo.isReady()) {
                        inmobiVideo.show();
                        return;
                    } else {
                        info = "Inmobi Video not ready";
                    }
                }
            }
            break;
            case TGAdType3rdNative:
                info = "native not support";
                break;
            case TGAdType3rdAward: {
                if (inmobiReward == null) {
                    info = "Inmobi Reward is null";
                } else {
                    if (inmobiReward.isReady()) {
                        inmobiReward.show();
                        return;
                    } else {
                        info = "Inmobi Reward not ready";
                    }
                }
            }
            break;
            default:
                info = "unknow ad type";
                break;
        }

        // Each branch that did not return has set info to the reason passed to onShowFailed.
        if (listener != null) {
            listener.onShowFailed(this.name(), info);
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
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {

    }

    /**
     * Compares by reference against the three fields; the label is used in the debug logs and to
     * choose the preload callback in onAdLoadSucceeded.
     */
    private String whichAd(InMobiInterstitial inmobiInterstitial) {
        if (inmobiInterstitial == this.inmobiInterstitial) {
            return "interstitial";
        } else if (inmobiInterstitial == this.inmobiVideo) {
            return "video";
        } else if (inmobiInterstitial == this.inmobiReward) {
            return "reward";
        } else {
            return "unknow";
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inmobiInterstitial, InMobiAdRequestStatus status) {
        String info = "Inmobi onAdLoadFailed : " + whichAd(inmobiInterstitial) + " : " + status
                .getMessage();
        TGSDKUtil.debug(info);
        if (monitorListener != null) {
            // A failed load is reported to the monitor only; the preload listener gets no failure
            // callback.
            monitorListener.onADFetchFailed(name(), info);
        }
        // The flag must be cleared before loadQueue, or the next queued object would never start.
        isLoading = false;
        loadQueue();
    }

    @Override
    public void onAdReceived(InMobiInterstitial inmobiInterstitial) {
        TGSDKUtil.debug("Inmobi onAdReceived : " + whichAd(inmobiInterstitial));
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inmobiInterstitial) {
        String which = whichAd(inmobiInterstitial);
        TGSDKUtil.debug("Inmobi onAdLoadSucceeded : " + which);
        if (preloadListener != null) {
            // Reward and video both report onVideoADLoaded, and only the interstitial reports
            // onCPADLoaded; an unknown object reports nothing.
            if (which.equalsIgnoreCase("interstitial"))
                preloadListener.onCPADLoaded(name());
            else if (which.equalsIgnoreCase("video"))
                preloadListener.onVideoADLoaded(name());
            else if (which.equalsIgnoreCase("reward"))
                preloadListener.onVideoADLoaded(name());
        }
        isLoading = false;
        loadQueue();
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inmobiInterstitial,
                                          Map<Object, Object> map) {
        TGSDKUtil.debug("Inmobi onAdRewardActionCompleted");
        // This only records the reward; the reward listener is told when the ad is dismissed.
        couldReward = true;
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inmobiInterstitial) {
        TGSDKUtil.debug("Inmobi onAdDisplayFailed : " + whichAd(inmobiInterstitial));
        if (listener != null) {
            listener.onShowFailed(this.name(), "onAdDisplayFailed");
        }
        // Reloads the same object at once, directly and not through the queue, so isLoading is
        // left unchanged.
        inmobiInterstitial.load();
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inmobiInterstitial) {
        TGSDKUtil.debug("Inmobi onAdWillDisplay : " + whichAd(inmobiInterstitial));
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inmobiInterstitial) {
        TGSDKUtil.debug("Inmobi onAdDisplayed : " + whichAd(inmobiInterstitial));
        if (listener != null) {
            listener.onShowSuccess(this.name());
        }
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inmobiInterstitial, Map<Object, Object> map) {
        TGSDKUtil.debug("Inmobi onAdInteraction : " + whichAd(inmobiInterstitial));
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inmobiInterstitial) {
        TGSDKUtil.debug("Inmobi onAdDismissed : " + whichAd(inmobiInterstitial));
        // The reward result is sent only for the reward object, and only if a reward listener is
        // set; the failure reason is an empty string.
        if (rewardAdListener != null && inmobiInterstitial == inmobiReward) {
            if (couldReward) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "");
            }
        }
        if (listener != null) {
            listener.onADClose(this.name());
        }
        // A dismissed ad is normally no longer ready, so it is queued for a new load that starts
        // once any running load has finished.
        if (!inmobiInterstitial.isReady()) {
            queue.offer(inmobiInterstitial);
            loadQueue();
        }
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inmobiInterstitial) {
        // Leaving the app is reported to the listener as an ad click.
        TGSDKUtil.debug("Inmobi onUserLeftApplication : " + whichAd(inmobiInterstitial));
        if (listener != null) {
            listener.onADClick(this.name());
        }
    }
}
