/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): what its full-screen and interstitial ads share.
 * Loads on the main looper: loaded for a slot id, an error for an empty one (or while loading is
 * off). show reports start, view-through and close.
 */
package com.five_corp.ad;

import android.os.Handler;
import android.os.Looper;

abstract class FiveAdFullScreenBase implements FiveAdInterface {
    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FiveAdFullScreenBase(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public FiveAdState getState() {
        return state;
    }

    public void enableSound(boolean enabled) {}

    public void loadAd() {
        state = FiveAdState.LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                FiveAd five = FiveAd.getSingleton();
                if (slotId == null || slotId.isEmpty() || five == null || !five.loadingEnabled) {
                    state = FiveAdState.ERROR;
                    if (listener != null) listener.onFiveAdError(FiveAdFullScreenBase.this, FiveAdListener.ErrorCode.NO_AD);
                } else {
                    state = FiveAdState.LOADED;
                    if (listener != null) listener.onFiveAdLoad(FiveAdFullScreenBase.this);
                }
            }
        });
    }

    public boolean show() {
        if (state != FiveAdState.LOADED) return false;
        state = FiveAdState.SHOWING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFiveAdStart(FiveAdFullScreenBase.this);
                    listener.onFiveAdViewThrough(FiveAdFullScreenBase.this);
                }
                state = FiveAdState.CLOSED;
                if (listener != null) listener.onFiveAdClose(FiveAdFullScreenBase.this);
            }
        });
        return true;
    }
}
