/*
 * Stand-in for the Glossom ad SDK (com.glossomads.Listener): the reward event.
 */
package com.glossomads.Listener;

import com.glossomads.Model.GlossomAdsAdReward;

public interface GlossomAdsAdRewardListener {
    void onGlossomAdsAdReward(GlossomAdsAdReward reward);
}
