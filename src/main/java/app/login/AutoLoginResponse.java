/*
 * Handles the reply to AutoLoginPanel.guestLogin. A non-zero code toasts the server message and
 * reports failure on the UI thread. Code 0 submits the raw reply as login type 9; if it is
 * accepted, success is reported after 1 s and the account's bindings are requested. A rejected
 * submit or an unparseable reply switches account and reports failure with 0.
 */
package app.login;

import android.app.Activity;

import com.bradalia.api.ApiClient;

import net.FinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginResponse implements FinishCallback {

    final AutoLoginPanel panel;
    final Activity activity;
    AutoLoginResponse(AutoLoginPanel panel, Activity activity){
        this.panel = panel;
        this.activity = activity;
    }
    @Override
    public void onFinish(String result) {
        JSONObject json = null;
        try {
            int code = -1;
            String message = "";
            json = new JSONObject(result);
            // optInt gives 0 when code is missing, so a reply without a code takes the success
            // path.
            code = json.optInt("code");
            if (code != 0) {
                message = json.optString("msg");
                activity.runOnUiThread(new ShowErrorMessage(this,message));

                return;
            }

            int loginType = 9;
            boolean status;
            // The name and password go in as null, so submitAccount has only the reply string to
            // work from.
            status = panel.submitAccount(loginType, true, null, null, result, panel.clickListener);

            if (status) {
                panel.rootView.postDelayed(new DismissAfterDelay(this),1000);
                // The code check reads the outer JSON, while user_id is read from the decrypted
                // payload.
                JSONObject userInfoJson = new JSONObject(ApiClient.getInstance().decryptResponse(result));
                String userId = userInfoJson.optString("user_id");
                ApiClient.getInstance().getBinds(userId,new BindArrayCheck(this));
            } else {
                // The account switch comes before the failure callback, so the switch is requested
                // first.
                panel.switchAccount(panel.activity);
                panel.loginCallback.onLoginFailed(0);
            }
        } catch (JSONException e) {
            // A reply that is not JSON switches account and reports failure, as a refused one does.
            panel.switchAccount(panel.activity);
            panel.loginCallback.onLoginFailed(0);
            e.printStackTrace();
        }
    }
}
