/*
 * Stand-in for nend's interstitial. Not the ad service: loadAd loads on the main looper when the
 * api key is usable; showAd puts up a plain dialog while an ad is loaded.
 */
package net.nend.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class NendAdInterstitial {

    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS,
        AD_LOAD_INCOMPLETE
    }

    private static boolean loaded;

    private NendAdInterstitial() {}

    public static void loadAd(Context context, final String apiKey, int spotId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(apiKey);
            }
        });
    }

    public static NendAdInterstitialShowResult showAd(Activity activity) {
        if (!loaded) return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("nend");
        dialog.show();
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
