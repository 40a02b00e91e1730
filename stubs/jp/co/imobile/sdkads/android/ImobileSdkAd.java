/*
 * Stand-in for i-mobile's SDK entry point. Not the ad service: start reports ready on the main
 * looper (unless stop comes first) for a spot registered with usable ids and a failure
 * otherwise; showAd reports shown at once and closed after SHOW_MS.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ImobileSdkAd {

    /** How long a shown ad stays up before it closes. */
    public static final long SHOW_MS = 1000;

    private static final Set<String> spots = new HashSet<>();
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();
    private static final Set<String> stopped = new HashSet<>();

    private ImobileSdkAd() {}

    public static void setTestMode(boolean testMode) {}

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        if (!TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(spotId))
            spots.add(spotId);
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void start(final String spotId) {
        stopped.remove(spotId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImobileSdkAdListener listener = listeners.get(spotId);
                if (listener == null || stopped.contains(spotId)) return;
                if (spots.contains(spotId)) listener.onAdReadyCompleted();
                else listener.onFailed(FailNotificationReason.PARAM);
            }
        });
    }

    public static void stop(String spotId) {
        stopped.add(spotId);
    }

    public static void showAd(Activity activity, final String spotId) {
        final ImobileSdkAdListener listener = listeners.get(spotId);
        if (listener == null) return;
        if (!spots.contains(spotId)) {
            listener.onFailed(FailNotificationReason.AD_NOT_READY);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShowCompleted();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdCloseCompleted();
            }
        }, SHOW_MS);
    }

    public static void activityDestory() {}
}
