/*
 * Runnable that GuestLoginCallback posts with runOnUiThread. It toasts an error message, then
 * reports onLoginFailed(0) to the owning LoginView's login callback.
 */
package app.login;

import app.util.ToastHelper;

class ShowErrorRunnable implements Runnable {


    final GuestLoginCallback callback;
    final String message;

    ShowErrorRunnable(GuestLoginCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        ToastHelper.showToastIn(this.callback.clickListener.activity,this.message);
        this.callback.clickListener.owner.loginCallback.onLoginFailed(0);
    }
}
