/*
 * Stand-in for Google Mobile Ads' entry point: one rewarded video instance per context.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.StandInRewardedVideoAd;

import java.util.WeakHashMap;

public final class MobileAds {

    private static final WeakHashMap<Context, RewardedVideoAd> rewardedAds = new WeakHashMap<>();

    private MobileAds() {}

    /**
     * Does nothing here; the library's initialize starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {}

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = rewardedAds.get(context);
        if (ad == null) {
            ad = new StandInRewardedVideoAd();
            rewardedAds.put(context, ad);
        }
        return ad;
    }
}
