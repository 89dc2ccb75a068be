/*
 * Handles the server reply to a guest login started by GuestLoginClickListener. A non-zero code or
 * an unparsable reply goes to ShowErrorRunnable on the UI thread, which toasts it and reports
 * failure. Code 0 submits the account as a guest login, reports success, then queries the
 * account's binds with BindAccountCallback.
 */
package app.login;

import android.app.Dialog;

import com.bradalia.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ResourceUtil;
import net.FinishCallback;
import sdk.model.ResultCodes;

/**
 * Reply to guest login. The dialog is dismissed before parsing, so it closes even when the reply
 * is not valid JSON; that reply is shown as a network error and reported as a failure.
 */
class GuestLoginCallback implements FinishCallback {


    final GuestLoginClickListener clickListener;
    final Dialog dialog;

    GuestLoginCallback(GuestLoginClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onFinish(String response) {
        JSONObject jsonObject;
        this.dialog.dismiss();
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 0) {
                String msg = jsonObject.optString("msg");
                this.clickListener.activity.runOnUiThread(new ShowErrorRunnable(this, msg));
            } else {
                BasePanel panel = this.clickListener.owner;
                // If submitAccount returns false, the method ends here: no success is reported and
                // no bind query is made.
                if (!panel.submitAccount(ResultCodes.getInstance().loginTypeGuest, true, null,
                        null, response, this.clickListener.listener))
                    return;
                this.clickListener.owner.loginCallback.onLoginSuccess();
                // A JSONException from this parse reaches the catch below. That catch toasts the
                // network error and calls onLoginFailed(0), even though onLoginSuccess has already
                // run.
                String user_id = (new JSONObject(ApiClient.getInstance().decryptResponse(response))).optString("user_id");
                ApiClient.getInstance().getBinds(user_id, new BindAccountCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.clickListener.activity.runOnUiThread(new ShowErrorRunnable(this,
                    ResourceUtil.getString(this.clickListener.activity, "ald_network_error")));
        }
    }
}
