/*
 * Stand-in for Google Mobile Ads' AdRequest: carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code that a load of an unusable ad unit reports. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
