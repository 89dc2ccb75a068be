/*
 * Handles the reply to the bind-list query that GuestLoginCallback starts once a guest login has
 * been accepted.
 */
package app.login;

import android.app.Activity;

import com.bradalia.api.ApiClient;

import app.util.ToastHelper;
import net.FinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountCallback implements FinishCallback {


    final GuestLoginCallback callback;

    BindAccountCallback(GuestLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinish(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // A non-zero code toasts the server's msg on the UI thread. The activity comes from
            // the GuestLoginClickListener that started the guest login.
            if (jsonObject.optInt("code") != 0) {
                Activity activity = this.callback.clickListener.activity;
                activity.runOnUiThread(() ->
                        ToastHelper.showToast(jsonObject.optString("msg"))
                );
            } else {
                // The reply is decrypted through ApiClient and its bind_arr array is turned into a
                // string. A JSONException from this parse lands in the catch below and is only
                // printed.
                String data = (new JSONObject(ApiClient.getInstance().decryptResponse(response))).getJSONArray("bind_arr").toString();
                if (data.contains(String.valueOf(3)) && data.contains(String.valueOf(4))) {
                    if (!data.contains(String.valueOf(2))) ;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
