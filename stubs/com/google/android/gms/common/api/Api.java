/*
 * Stand-in for Google Play services' Api token (not the real library): names an API for a client
 * builder.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {}
    }
}
