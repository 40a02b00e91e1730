/*
 * Stand-in for nend's full board ad: show reports shown at once and dismissed after SHOW_MS.
 */
package net.nend.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class NendAdFullBoard {

    /** How long a shown board stays up before it is dismissed. */
    public static final long SHOW_MS = 1000;

    public interface FullBoardAdListener {
        void onShowAd(NendAdFullBoard ad);
        void onClickAd(NendAdFullBoard ad);
        void onDismissAd(NendAdFullBoard ad);
    }

    private FullBoardAdListener listener;

    NendAdFullBoard() {}

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onShowAd(NendAdFullBoard.this);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDismissAd(NendAdFullBoard.this);
            }
        }, SHOW_MS);
    }
}
