/*
 * Confirm-button handler for the verify step of ForgetPwdView. It rejects an empty code first,
 * then a code entered before any successful send. Only then does it ask the owner to verify, with
 * the reply handled by VerifyCodeCallback.
 */
package app.login;

import android.text.TextUtils;
import android.view.View;

import app.util.ResourceUtil;
import app.util.ToastHelper;

class SendCodeClickListener implements View.OnClickListener {


    final ForgetPwdView owner;

    SendCodeClickListener(ForgetPwdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The empty check comes first, so an empty field gets this message even when no code was
        // sent.
        if (TextUtils.isEmpty(owner.codeEdit.getText().toString())) {
            String msg = owner.activity.getResources().getString(ResourceUtil.getResourceId(owner.activity, "string", "ald_code_not_null_and_try"));
            ToastHelper.showToastIn(owner.activity, msg);
            return;
        }
        if (!owner.codeSent) {
            String msg = owner.activity.getResources().getString(ResourceUtil.getResourceId(owner.activity, "string", "ald_get_code"));
            ToastHelper.showToastIn(owner.activity, msg);
            return;
        }
        owner.verifyCode(owner.activity, new VerifyCodeCallback(this));
    }
}
