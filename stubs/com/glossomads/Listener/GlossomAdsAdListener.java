/*
 * Stand-in for the Glossom ad SDK (com.glossomads.Listener): video events.
 */
package com.glossomads.Listener;

public interface GlossomAdsAdListener {
    void onGlossomAdsVideoStart(String zoneId);

    void onGlossomAdsVideoFinish(String zoneId, boolean shown);

    void onGlossomAdsVideoClose(String zoneId);

    void onGlossomAdsVideoPause(String zoneId);

    void onGlossomAdsVideoResume(String zoneId);

    void onGlossomAdsVideoSkip(String zoneId);
}
