/*
 * Guest-login button handler for LoginView. Once the privacy box is checked, it shows a progress
 * dialog and starts the guest login, passing itself and the dialog to GuestLoginCallback.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;

import app.util.ResourceUtil;
import app.util.ToastHelper;
import ui.DialogFactory;
import sdk.advert.AdvertManager;

class GuestLoginClickListener implements View.OnClickListener {


    /**
     * owner, activity and listener are read later by GuestLoginCallback and ShowErrorRunnable.
     */
    final LoginView owner;
    final Activity activity;
    final View.OnClickListener listener;

    GuestLoginClickListener(LoginView owner, Activity activity, View.OnClickListener listener) {
        this.owner = owner;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // The event is reported before the privacy check, so taps that the check blocks are
        // counted too.
        AdvertManager.getInstance().report(AdvertStatusEnum.SDK_Guest_LOGIN,null);

        if (!this.owner.privacyCheckBox.isChecked()) {
            String pleaseCheck = this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity.getApplicationContext(), "string", "lp_pleas_check"));
            String policyName = this.activity.getResources().getString(ResourceUtil.getResourceId(this.activity.getApplicationContext(), "string", "lp_privacy_policy"));

            // The two strings are joined with nothing between them.
            String message = pleaseCheck + policyName;

            ToastHelper.showToastIn(this.activity.getApplicationContext(), message);
            return;
        }
        // The dialog is shown before the request and dismissed by GuestLoginCallback when the
        // reply arrives.
        Dialog dialog = DialogFactory.createDialog(this.activity, "", false);
        dialog.show();
        ApiClient.getInstance().guestLogin("", "",
                "", new GuestLoginCallback(this, dialog));
    }
}
