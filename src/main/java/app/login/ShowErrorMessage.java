/*
 * Run on the UI thread when the guest-login reply carries a non-zero code; it toasts the server
 * message, then reports failure with 0.
 */
package app.login;

import app.util.ToastHelper;

class ShowErrorMessage implements Runnable {

    final AutoLoginResponse response;
    final String message;

            ShowErrorMessage(AutoLoginResponse response, String message) {
        this.response = response;
        this.message = message;
    }

    @Override
    public void run() {

        ToastHelper.showToastIn(response.activity, message);
        response.panel.loginCallback.onLoginFailed(0);


    }
}
