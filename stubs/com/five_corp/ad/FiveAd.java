/*
 * Stand-in for the Five ad SDK (com.five_corp.ad), not the real SDK: only the members the project
 * calls. FiveAd is the SDK's process-wide entry point.
 */
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAd singleton;

    boolean loadingEnabled;

    private FiveAd() {}

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (singleton == null) singleton = new FiveAd();
    }

    public static synchronized FiveAd getSingleton() {
        return singleton;
    }

    public void enableLoading(boolean enabled) {
        loadingEnabled = enabled;
    }
}
