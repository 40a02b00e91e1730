/*
 * Stand-in for Mobvista's SDK factory.
 */
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

/**
 * Hands out one shared MobVistaSDK for the whole process.
 */
public final class MobVistaSDKFactory {

    private static final MobVistaSDK sdk = new MobVistaSDK();

    private MobVistaSDKFactory() {}

    public static MobVistaSDK getMobVistaSDK() {
        return sdk;
    }
}
