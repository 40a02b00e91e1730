/*
 * Stand-in for Google Mobile Ads' reward item (what a rewarded video grants).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
