/*
 * Handles the reply to AutoLoginPanel.autoLogin by submitting it as login type 1 with the stored
 * name and password. A rejected submit switches account and reports failure with 0. An accepted
 * one reports success after 1 s through RetryLogin.
 */
package app.login;

import net.FinishCallback;
import sdk.SessionManager;
import log.Logger;

class SilentLoginResponse implements FinishCallback {
    final AutoLoginPanel panel;

    SilentLoginResponse(AutoLoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onFinish(String userInfo) {
        boolean status = panel.submitAccount(1, true, SessionManager.getInstance().session.userName, SessionManager.getInstance().session.password, userInfo, panel.clickListener);
        if (!status) {
            Logger.log("onPostExecute");
            panel.switchAccount(panel.activity);
            panel.loginCallback.onLoginFailed(0);
            return;
        }
        panel.rootView.postDelayed(new RetryLogin(this), 1000);

    }
}
