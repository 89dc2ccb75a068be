/*
 * Click handler for one third-party login button. It reports the plugin's advert event and blocks
 * the login with a toast while the privacy box is unchecked. Otherwise it calls the plugin's
 * checkLogin with a ThirdPartyLoginCallback.
 */
package app.login;

import android.app.Activity;
import android.view.View;

import app.util.ResourceUtil;
import app.util.ToastHelper;
import sdk.plugin.OrderPlugin;

class ThirdPartyClickListener implements View.OnClickListener {


    final LoginView owner;
    final OrderPlugin plugin;
    final Activity activity;

    ThirdPartyClickListener(LoginView owner, OrderPlugin thirdPartyImpl, Activity activity) {
        this.owner = owner;
        this.plugin = thirdPartyImpl;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Reported before the privacy check, so taps that the check blocks are counted too.
        owner.reportLoginAdvert(plugin);

        if (!owner.privacyCheckBox.isChecked()) {
            String pleaseCheck = activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_pleas_check"));
            String policyName = activity.getResources().getString(ResourceUtil.getResourceId(activity.getApplicationContext(), "string", "lp_privacy_policy"));

            String message = pleaseCheck + policyName;

            ToastHelper.showToastIn(activity.getApplicationContext(), message);
            return;
        }

        plugin.checkLogin(activity, new ThirdPartyLoginCallback(this));
    }
}
