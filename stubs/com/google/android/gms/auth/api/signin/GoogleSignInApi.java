/*
 * Stand-in for Google Play services' sign-in API (not the real library): a result intent means the
 * stand-in's account signed in; no intent (the user backed out) means it did not.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data != null ? new GoogleSignInAccount() : null);
    }
}
