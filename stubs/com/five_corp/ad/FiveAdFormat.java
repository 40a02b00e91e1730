/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): ad formats.
 */
package com.five_corp.ad;

public enum FiveAdFormat {
    INTERSTITIAL_LANDSCAPE,
    INTERSTITIAL_PORTRAIT,
    CUSTOM_LAYOUT,
}
