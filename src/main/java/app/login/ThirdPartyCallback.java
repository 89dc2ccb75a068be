package app.login;

import org.json.JSONException;
import org.json.JSONObject;

import log.DebugLogger;
import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;

/**
 * Handles the channel's result: on success it starts a server login with the returned mode,
 * otherwise it goes back to account choice.
 */
class ThirdPartyCallback implements ResultCallback {

    final LoginRunnable runnable;

    ThirdPartyCallback(LoginRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(ResultInfo info) {
        String personId = "";
        String mode = "";
        String token = "";
        // Missing keys come back as "". Data that is not JSON or a blank or non-numeric mode goes
        // back to account choice, as a failed channel login does.
        if (info.code == 0) {
            JSONObject resValue;
            try {
                // {"mode":"","open_id":"","token":""}
                resValue = new JSONObject(info.data);
                mode = resValue.optString("mode");
                personId = resValue.optString("open_id");
                token = resValue.optString("token");
                DebugLogger.log("登录mode:" + mode + "personId:" + personId);
                runnable.panel.thirdPartyLogin(runnable.activity, Integer.parseInt(mode), personId, token);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                runnable.panel.switchAccount(runnable.activity);
            }
        } else {
            runnable.panel.switchAccount(runnable.activity);
        }

    }

}
