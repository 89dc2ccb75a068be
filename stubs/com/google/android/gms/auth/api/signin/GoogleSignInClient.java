// Stand-in for Google sign-in's GoogleSignInClient: gives the Intent that opens sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    // No activity answers this action; a test answers the request with a result Intent whose
    // extras are named by GoogleSignIn.EXTRA_*.
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
