/*
 * Stand-in for Google Play services' signed-in account (not the real library): the stand-in's one
 * account, with a fixed server auth code.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public String getServerAuthCode() {
        return "standin-auth-code";
    }
}
