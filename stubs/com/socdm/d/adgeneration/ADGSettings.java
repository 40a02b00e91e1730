/*
 * Stand-in for AdGeneration's global settings.
 */
package com.socdm.d.adgeneration;

public final class ADGSettings {

    private ADGSettings() {}

    public static void setGeolocationEnabled(boolean enabled) {}
}
