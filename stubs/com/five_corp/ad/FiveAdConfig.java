/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): the configuration handed to FiveAd.initialize.
 */
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {
    public EnumSet<FiveAdFormat> formats;
    public boolean isTest;

    public FiveAdConfig(String appId) {
    }
}
