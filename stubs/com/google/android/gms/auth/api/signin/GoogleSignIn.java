// Stand-in for Google sign-in's GoogleSignIn: no account until a sign-in result carrying one is
// read with getSignedInAccountFromIntent; that account is then the last signed-in one (static,
// per process).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    // Action of the sign-in Intent.
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";
    // Extras of the sign-in result: account id and id token (String), photo (Uri).
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.stub.ACCOUNT_ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.stub.ID_TOKEN";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.stub.PHOTO_URL";

    // Status code of a canceled sign-in.
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Only this process's last sign-in; Google sign-in keeps the account across restarts.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    // Succeeds with the account in the result's extras, or fails with ApiException 12501 when the
    // result carries no account id.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in canceled")));
        }
        Uri photoUrl = data.getParcelableExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN), photoUrl);
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return Tasks.forResult(account);
    }

    // Test hook: signs out, so there is no last signed-in account.
    public static synchronized void reset() {
        lastAccount = null;
    }
}
