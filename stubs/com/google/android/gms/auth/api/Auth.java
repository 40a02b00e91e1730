/*
 * Stand-in for Google Play services' Auth entry point (not the real library): only the sign-in
 * API that the Aldelia plugins read sign-in results from.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {}
}
