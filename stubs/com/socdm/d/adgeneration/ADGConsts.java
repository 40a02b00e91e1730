/*
 * Stand-in for AdGeneration's constants: the load error codes.
 */
package com.socdm.d.adgeneration;

public final class ADGConsts {

    public enum ADGErrorCode {
        NO_AD,
        NEED_CONNECTION,
        EXCEED_LIMIT,
        UNKNOWN
    }

    private ADGConsts() {}
}
