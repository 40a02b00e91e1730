/*
 * Stand-in for Google Mobile Ads' banner view. Not the ad service: loadAd reports loaded on the
 * main looper for a usable ad unit id and a load failure for an empty one; nothing is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdSize(AdSize adSize) {}
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                if (TextUtils.isEmpty(adUnitId)) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                else adListener.onAdLoaded();
            }
        });
    }

    public void resume() {}
    public void pause() {}

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
