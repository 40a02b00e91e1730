/*
 * Stand-in for AdGeneration's ad view. Not the ad service: start answers on the main looper, with
 * NO_AD for an empty location id, else a native ad (parts response) or a plain one; nothing is
 * drawn. A view handed to setAutomaticallyRemoveOnReload is taken out on the next start.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;

/**
 * Keeps only location id, parts-response flag, listener and auto-remove view; the other setters
 * have no effect, and start answers on the main looper.
 */
public class ADG extends FrameLayout {

    public enum AdFrameSize {
        FREE;

        /**
         * Width and height are ignored; the same constant comes back.
         */
        public AdFrameSize setSize(int width, int height) {
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String locationId;
    private boolean usePartsResponse;
    private ADGListener listener;
    private View autoRemoveView;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) { this.locationId = locationId; }
    public String getLocationId() { return locationId; }
    public void setAdFrameSize(AdFrameSize size) {}
    public void setAdScale(double scale) {}
    public void setReloadWithVisibilityChanged(boolean value) {}
    public void setFillerRetry(boolean value) {}
    public void setUsePartsResponse(boolean value) { usePartsResponse = value; }
    public void setInformationIconViewDefault(boolean value) {}
    public void setEnableTestMode(boolean value) {}
    public void setAdListener(ADGListener listener) { this.listener = listener; }
    public void setAutomaticallyRemoveOnReload(View view) { autoRemoveView = view; }

    public void start() {
        // Cancels any answer still pending, so two quick start calls give one callback.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (autoRemoveView != null && autoRemoveView.getParent() != null) {
                    ((ViewGroup) autoRemoveView.getParent()).removeView(autoRemoveView);
                }
                autoRemoveView = null;
                // With no listener the auto-remove view is still taken out, but nothing is
                // reported.
                if (listener == null) return;
                if (TextUtils.isEmpty(locationId)) listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                else if (usePartsResponse) listener.onReceiveAd(new ADGNativeAd(locationId));
                else listener.onReceiveAd();
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroyAdView() {
        stop();
        listener = null;
    }
}
