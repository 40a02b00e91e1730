/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): what the listener is told about an ad.
 */
package com.five_corp.ad;

public interface FiveAdInterface {
    String getSlotId();
}
