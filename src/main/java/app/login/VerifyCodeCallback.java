/*
 * Handles the server reply to ForgetPwdView.verifyCode. Empty replies are ignored, and non-zero
 * codes toast the server's message. Code 0 opens the update-password step and hides the verify
 * step.
 */
package app.login;

import android.text.TextUtils;
import android.view.View;

import app.util.ToastHelper;
import net.FinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeCallback implements FinishCallback {


    final SendCodeClickListener listener;

    VerifyCodeCallback(SendCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(String response) {
        JSONObject jsonObject;
        if (!TextUtils.isEmpty(response)) {
            try {
                jsonObject = new JSONObject(response);

                if (jsonObject.optInt("code") != 0) {
                    ToastHelper.showToastIn(listener.owner.activity, jsonObject.optString("msg"));
                } else {
                    // The new step is set up before the verify step is hidden. On a repeat visit,
                    // setupUpdatePwdStep only shows it again and clears both password fields.
                    listener.owner.setupUpdatePwdStep();
                    listener.owner.verifyStub.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
