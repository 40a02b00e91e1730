/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): an interstitial ad.
 */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial extends FiveAdFullScreenBase {
    public FiveAdInterstitial(Activity activity, String slotId) {
        super(slotId);
    }
}
