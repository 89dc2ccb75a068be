/*
 * Handles the reply to AutoLoginPanel.thirdPartyLogin. An empty reply shows a network-error toast
 * and reports failure. Code 0 submits the reply under the channel's mode and, if it is accepted,
 * reports success after 1 s. Any other code switches account, then toasts the message and reports
 * failure unless the code is 302. A reply that is not JSON only switches account.
 */
package app.login;

import android.app.Activity;
import android.text.TextUtils;

import app.util.ToastHelper;
import net.FinishCallback;
import log.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

class ThirdPartyResponse implements FinishCallback {

    final AutoLoginPanel panel;
    final Activity activity;
    final int mode;

            ThirdPartyResponse(AutoLoginPanel panel, Activity activity, int mode) {
        this.panel = panel;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFinish(final String result) {

        // TextUtils.isEmpty covers both null and the empty string.
        if (TextUtils.isEmpty(result)) {
            activity.runOnUiThread(new NetworkErrorToast(this));
            return;
        }
        DebugLogger.log("第三方登录：" + result);
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            int error = json.optInt("code");
            // optInt returns 0 for a missing code, so such a reply takes the success branch.
            if (error == 0) {
                boolean status = panel.submitAccount(mode, true, null, null, result, panel.clickListener);
                if (status) {

                    panel.rootView.postDelayed(new CompleteRunnable(this), 1000);

                }
            } else {
                panel.switchAccount(activity);
                // With code 302 the method ends after switching account, with no toast and no
                // failure callback.
                final int ERROR_CODE_BIND = 302;
                if (json.optInt("code") != ERROR_CODE_BIND) {
                    final String msg = json.optString("msg");
                    activity.runOnUiThread(()->ToastHelper.showToastIn(activity, msg));
                    // Called on the callback's own thread rather than inside runOnUiThread, so it
                    // can run before the toast appears.
                    panel.loginCallback.onLoginFailed(0);
                    return;
                }
            }

        } catch (JSONException e1) {
            // A parse error switches account without calling the login callback.
            panel.switchAccount(activity);
            e1.printStackTrace();
        }
    }



}
