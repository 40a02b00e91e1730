/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): a full-screen video ad.
 */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdFullScreen extends FiveAdFullScreenBase {
    public FiveAdFullScreen(Activity activity, String slotId) {
        super(slotId);
    }
}
