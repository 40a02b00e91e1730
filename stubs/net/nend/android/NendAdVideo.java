/*
 * Stand-in for nend's video ad base. Not the ad service: loadAd reports loaded on the main looper
 * for a usable api key (or, failing that, a usable fallback board) and a load failure otherwise;
 * showAd reports shown and started at once, then after SHOW_MS completed and closed (a fallback
 * board only shown and closed).
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class NendAdVideo {

    /** How long a shown video plays before it closes. */
    public static final long SHOW_MS = 1000;

    /** The error code of a load that found no ad. */
    public static final int ERROR_NO_AD = 204;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String apiKey;
    private NendAdVideoListener listener;
    private boolean loaded;
    private boolean fallback;
    String fallbackApiKey;

    NendAdVideo(Context context, int spotId, String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAdListener(NendAdVideoListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fallback = TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(fallbackApiKey);
                loaded = !TextUtils.isEmpty(apiKey) || fallback;
                if (listener == null) return;
                if (loaded) listener.onLoaded(NendAdVideo.this);
                else listener.onFailedToLoad(NendAdVideo.this, ERROR_NO_AD);
            }
        });
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            if (listener != null) listener.onFailedToPlay(this);
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onShown(NendAdVideo.this);
                if (!fallback) listener.onStarted(NendAdVideo.this);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!fallback) listener.onCompleted(NendAdVideo.this);
                listener.onClosed(NendAdVideo.this);
            }
        }, SHOW_MS);
    }

    public void releaseAd() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
