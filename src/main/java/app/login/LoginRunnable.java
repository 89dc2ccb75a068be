/*
 * Delayed start of the automatic login, posted by AutoLoginPanel 2 s after construction. It does
 * nothing if the panel was cancelled or there is no session. Otherwise a third-party login type
 * goes to the channel check with a ThirdPartyCallback, the guest type goes to guestLogin, and any
 * other type goes to autoLogin.
 */
package app.login;

import android.app.Activity;

import sdk.SdkMain;
import sdk.SessionManager;
import sdk.model.ResultCodes;

class LoginRunnable implements Runnable {

    final AutoLoginPanel panel;
    final Activity activity;

            LoginRunnable(AutoLoginPanel panel, Activity activity) {
        this.panel = panel;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!panel.cancelled && SessionManager.getInstance().session != null) {
            if (ResultCodes.getInstance().isThirdPartyLoginType(SessionManager.getInstance().session.loginType)) {
                SdkMain.getInstance().channels.checkLogin(activity, SessionManager.getInstance().session.loginType, new ThirdPartyCallback(this));
            } else {
                if (SessionManager.getInstance().session.loginType == ResultCodes.getInstance().loginTypeGuest) {

                    panel.guestLogin(activity);
                } else {
                    panel.autoLogin();
                }
            }
        }
    }


}
