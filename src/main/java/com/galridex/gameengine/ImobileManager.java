/*
 * Manages i-mobile full-screen ad spots and reports their events to CommonFunction. A single
 * lazily created instance stores the Activity and the publisher and media ids from init, which
 * registerSpot needs, and keeps one InterstitialSpot per registration. Each spot tracks whether an
 * ad is loaded and whether it may show: loaded is set by the ready callback and cleared on show or
 * failure, and canShow is cleared on show and restored by a 10 s timer after close. registerSpot
 * and showSpot run on the UI thread, while isReady reads the flags directly.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

public class ImobileManager {

    private static ImobileManager instance = null;

    /**
     * Set once by init; the lifecycle and query methods return early while it is false, but
     * registerSpot does not check it.
     */
    private boolean initialized = false;
    private Activity activity;
    private String publisherId;
    private String mediaId;
    private List<InterstitialSpot> spots;

    private ImobileManager() {
    }

    public static synchronized ImobileManager getInstance() {
        if (instance == null)
            instance = new ImobileManager();

        return instance;
    }

    /**
     * Only the first call stores the ids and creates the spot list; later calls are ignored.
     */
    public synchronized void init(Activity activity, String publisherId, String mediaId) {
        if (initialized)
            return;

        this.activity = activity;
        this.publisherId = publisherId;
        this.mediaId = mediaId;

        spots = new ArrayList<>();
        initialized = true;
        Log.d("AdsImobile", "Init success.");
    }

    /**
     * The spot is built and registered with the SDK on the UI thread, so isReady returns false for
     * it until that runnable and then the ready callback have run. Registering the same id twice
     * adds a second entry, and lookups by id stop at the first.
     */
    public void registerSpot(String spotId, boolean rewarded) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialSpot spot = new InterstitialSpot(
                        ImobileManager.this.activity,
                        ImobileManager.this.publisherId,
                        ImobileManager.this.mediaId,
                        spotId,
                        rewarded);
                spots.add(spot);
            }
        });
    }

    public void onResume() {
        if (!initialized)
            return;

        Log.d("AdsImobile", "onResume");

        // Forwarded to every spot, which restarts it through ImobileSdkAd.start.
        for (InterstitialSpot spot : spots)
            spot.resume();
    }

    public void onPause() {
        if (!initialized)
            return;

        Log.d("AdsImobile", "onPause");

        for (InterstitialSpot spot : spots)
            spot.pause();
    }

    public void onDestroy() {
        if (!initialized)
            return;

        // One SDK-wide call rather than one per spot; the spots stay in the list.
        ImobileSdkAd.activityDestory();
    }

    public boolean isReady(String spotId) {
        if (!initialized)
            return false;

        // An empty id asks whether any spot is loaded; otherwise only spots with exactly that id
        // are checked.
        if(spotId.isEmpty()) {
            for (InterstitialSpot spot : spots)
                if(spot.isLoaded())
                    return true;
        } else {
            for (InterstitialSpot spot : spots)
                if (spot.getSpotId().contentEquals(spotId) && spot.isLoaded())
                    return true;
        }

        return false;
    }

    /**
     * Only the first spot with a matching id is shown, and an unknown id does nothing. The
     * rewarded flag replaces the one given at registration.
     */
    public void showSpot(String spotId, boolean rewarded) {
        if (!initialized)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsImobile", "show spotid[" + spotId + "]");
                for (InterstitialSpot spot : spots)
                    if (spot.getSpotId().contentEquals(spotId)) {
                        spot.show(rewarded);
                        break;
                    }
            }
        });
    }

    private class InterstitialSpot {
        private Activity activity;
        private String spotId;
        /**
         * Cleared when an ad is shown and set back by the close timer, limiting how soon one spot
         * can show again.
         */
        private boolean canShow;
        private boolean loaded;
        private boolean rewarded;

        InterstitialSpot(Activity activity,
                         String publisherId,
                         String mediaId,
                         String spotId,
                         boolean rewarded) {
            this.activity = activity;
            this.spotId = spotId;
            this.canShow = true;
            this.rewarded = rewarded;
            this.loaded = false;
            // Test mode follows the boolean meta-data entry debug_build and is set through a
            // static SDK call, so it applies SDK-wide and is set again by each new spot.
            boolean isTestMode = false;
            try {
                ApplicationInfo ai = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
                isTestMode = ai.metaData.getBoolean("debug_build", false);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ImobileSdkAd.setTestMode(isTestMode);

            Log.d("AdsNendIntersVideo", "registerSpotFullScreen");
            // Registers the spot, attaches the listener, then starts loading; the callbacks update
            // this spot's flags.
            ImobileSdkAd.registerSpotFullScreen(this.activity, publisherId, mediaId, this.spotId);
            ImobileSdkAd.setImobileSdkAdListener(this.spotId, new ImobileSdkAdListener() {
                @Override
                public void onAdReadyCompleted() {
                    Log.d("AdsNendIntersVideo", "onAdReadyCompleted spotid["+ InterstitialSpot.this.spotId + "]");
                    InterstitialSpot.this.loaded = true;
                    // Only rewarded spots announce readiness.
                    if (InterstitialSpot.this.rewarded)
                        CommonFunction.onAdsInterstitialReady();
                }

                @Override
                public void onAdShowCompleted() {
                    Log.d("AdsNendIntersVideo", "onAdShowCompleted spotid["+ InterstitialSpot.this.spotId + "]");
                    CommonFunction.onAdsInterstitialStarted();
                }

                @Override
                public void onAdCliclkCompleted() {
                    Log.d("AdsNendIntersVideo", "onAdCliclkCompleted spotid["+ InterstitialSpot.this.spotId + "]");
                }

                @Override
                public void onAdCloseCompleted() {
                    Log.d("AdsNendIntersVideo", "onAdCloseCompleted spotid["+ InterstitialSpot.this.spotId + "]");
                    // Restores canShow after 10000 ms; the 1000 ms ticks do nothing.
                    new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // nop
                        }

                        @Override
                        public void onFinish() {
                            InterstitialSpot.this.canShow = true;
                        }
                    }.start();
                    // The reward is reported before the closed event, and then the session lock
                    // taken in show is released.
                    if (InterstitialSpot.this.rewarded) {
                        CommonFunction.onAdsInterstitialReward();
                    }
                    CommonFunction.onAdsInterstitialClosed();
                    CommonFunction.getInstance().setAppSessionLock(false);
                    new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // nop
                        }

                        @Override
                        public void onFinish() {
                            InterstitialSpot.this.canShow = true;
                        }
                    }.start();
                }

                @Override
                public void onFailed(FailNotificationReason failNotificationReason) {
                    Log.d("AdsNendIntersVideo", "spotid["+ InterstitialSpot.this.spotId + "] onFailed " + failNotificationReason);
                    // A failure clears loaded and the session lock; only rewarded spots report it.
                    InterstitialSpot.this.loaded = false;
                    if (InterstitialSpot.this.rewarded)
                        CommonFunction.onAdsInterstitialFailed();
                    CommonFunction.getInstance().setAppSessionLock(false);
                }

                @Override
                public void onDismissAdScreen() {
                    Log.d("AdsNendIntersVideo", "onDismissAdScreen spotid["+ InterstitialSpot.this.spotId + "]");
                }

                @Override
                public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeAdData> list) {
                    Log.d("AdsNendIntersVideo", "onNativeAdDataReciveCompleted spotid["+ InterstitialSpot.this.spotId + "]");
                }

                @Override
                public void onNativeAdImageReciveCompleted(Bitmap bitmap) {
                    Log.d("AdsNendIntersVideo", "onNativeAdImageReciveCompleted spotid["+ InterstitialSpot.this.spotId + "]");
                }
            });

            ImobileSdkAd.start(this.spotId);
        }

        public void resume() {
            ImobileSdkAd.start(this.spotId);
        }

        public void pause() {
            ImobileSdkAd.stop(this.spotId);
        }

        public String getSpotId() {
            return this.spotId;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public void show(boolean rewarded) {
            // An empty spot id logs and returns without touching the session lock.
            if(spotId.isEmpty()) {
                Log.d("AdsNendIntersVideo", "show Error - SID is empty.");
                return;
            }
            this.rewarded = rewarded;

            // The lock is released first and taken again only when the ad is actually shown.
            CommonFunction.getInstance().setAppSessionLock(false);

            if (this.loaded && this.canShow) {
                CommonFunction.getInstance().setAppSessionLock(true);
                // loaded and canShow are cleared before showAd, so isReady is false until the next
                // ready callback, and repeat calls fail until the close timer ends.
                this.loaded = false;
                this.canShow = false;
                ImobileSdkAd.showAd(this.activity, this.spotId);
                // iMobile SDKの場合はloaded状態を保持しない
            } else {
                // When the spot is not loaded or is still cooling down, only rewarded calls report
                // a failure.
                if (this.rewarded)
                    CommonFunction.onAdsInterstitialFailed();
            }
        }
    }
}
