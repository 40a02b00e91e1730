/*
 * Stand-in for Google Play services' Drive entry point (not the real library): the API and the
 * app-folder scope a client builder is given.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>();
    public static final Scope SCOPE_APPFOLDER = new Scope("drive.appfolder");

    private Drive() {}
}
