/*
 * Handles the reply to the bindings request that follows an accepted guest login. A non-zero code
 * shows the server message as a toast on the UI thread. Otherwise the reply is decrypted, bind_arr
 * is read, and flags are set according to whether its text contains 3, 4 or 2.
 */
package app.login;

import com.bradalia.api.ApiClient;

import app.util.ToastHelper;
import net.FinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BindArrayCheck implements FinishCallback {
    final AutoLoginResponse response;

    BindArrayCheck(AutoLoginResponse response) {
        this.response = response;
    }

    @Override
    public void onFinish(String result) {
        JSONObject bindStateJson = null;
        try {
            bindStateJson = new JSONObject(result);
            int code = bindStateJson.optInt("code");
            if (code != 0) {
                final String msg = bindStateJson.optString("msg");
                // runOnUiThread posts the toast to the UI thread, or runs it at once if the
                // callback is already on that thread.
                response.activity.runOnUiThread(()->ToastHelper.showToastIn(response.activity, msg));
                return;
            }
            // The outer reply is parsed only for its code; getJSONArray throws if bind_arr is
            // absent from the decrypted payload, which ends in the catch.
            bindStateJson = new JSONObject(ApiClient.getInstance().decryptResponse(result));
            String bindArrays = bindStateJson.getJSONArray("bind_arr").toString();
            boolean hasPhone = false;
            boolean hasEmail = false;
            boolean hasCard = false;
            // Matching is done on the array's JSON text; for example, [3,4] sets hasPhone and
            // hasEmail but not hasCard.
            if (bindArrays.contains(String.valueOf(3))) {
                hasPhone = true;
            }
            if (bindArrays.contains(String.valueOf(4))) {
                hasEmail = true;
            }
            if (bindArrays.contains(String.valueOf(2))) {
                hasCard = true;
            }
        } catch (JSONException e1) {
            // JSON errors are only printed; no toast or callback follows.
            e1.printStackTrace();
        }
    }
}
