/*
 * Stand-in for the Glossom ad SDK (com.glossomads.Model): the result of a rewarded video.
 */
package com.glossomads.Model;

public class GlossomAdsAdReward {
    private final boolean success;

    public GlossomAdsAdReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
