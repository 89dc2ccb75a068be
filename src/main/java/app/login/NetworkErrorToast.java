/*
 * Run on the UI thread when a channel login reply is empty; it shows a fixed network-error message
 * and reports failure with 0.
 */
package app.login;

import app.util.ToastHelper;

class NetworkErrorToast implements Runnable {

    final ThirdPartyResponse response;

            NetworkErrorToast(ThirdPartyResponse response) {
        this.response = response;
    }

    @Override
    public void run() {

        ToastHelper.showToastIn(response.activity, "網絡異常，請檢查");
        response.panel.loginCallback.onLoginFailed(0);
    }
}
