/*
 * Stand-in for nend's full board loader. Not the ad service: loadAd answers on the main looper,
 * with a board for a usable api key and a failure for an empty one.
 */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class NendAdFullBoardLoader {

    public enum FullBoardAdError {
        FAILED_AD_REQUEST
    }

    public interface Callback {
        void onSuccess(NendAdFullBoard ad);
        void onFailure(FullBoardAdError error);
    }

    private final String apiKey;

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.apiKey = apiKey;
    }

    public void loadAd(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(apiKey)) callback.onFailure(FullBoardAdError.FAILED_AD_REQUEST);
                else callback.onSuccess(new NendAdFullBoard());
            }
        });
    }
}
