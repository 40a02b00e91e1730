/*
 * Stand-in for Fabric (crash reporting start-up): notes the kits it is started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    /** The kits of the last Fabric.with call, or null before one. */
    public static List<Kit> kits;

    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
        return new Fabric();
    }
}
