/*
 * Stand-in for nend's interstitial video: a video ad with an optional full board to show when no
 * video is there (see NendAdVideo).
 */
package net.nend.android;

import android.content.Context;

public final class NendAdInterstitialVideo extends NendAdVideo {

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void addFallbackFullboard(int spotId, String apiKey) {
        fallbackApiKey = apiKey;
    }
}
