// Stand-in for the Facebook SDK's access token (no Facebook package is served here): the user id
// and token of a Facebook sign-in, and the current one. setCurrentAccessToken(null) signs out,
// which is also how tests reset it.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
