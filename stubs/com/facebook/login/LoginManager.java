// Stand-in for Facebook Login (no Facebook package is served here): the sign-in screen is an
// Intent with a private action, answered through onActivityResult with setResult(RESULT_OK, data)
// whose extras EXTRA_USER_ID and EXTRA_TOKEN carry the account. A good answer becomes the current
// AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

public class LoginManager {

    public static final String ACTION_SIGN_IN = "com.facebook.stub.action.SIGN_IN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Returns the signed-in token, or null when the sign-in was canceled or the answer lacks the
     * user id or token.
     */
    public AccessToken onActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra(EXTRA_USER_ID) == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            return null;
        }
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }
}
