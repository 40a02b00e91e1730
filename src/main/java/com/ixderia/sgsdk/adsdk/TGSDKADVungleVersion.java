/*
 * Supplies the version string that the Vungle adapter reports.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADVungleVersion implements ITGSDKAD
{
    @Override
    public String version() {
        return "1.6.6";
    }
}
