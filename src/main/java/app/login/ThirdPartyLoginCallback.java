package app.login;

import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;

/**
 * Handles the result of the plugin's checkLogin. If the result cannot be used for login, it falls
 * back to queryOrder.
 */
class ThirdPartyLoginCallback implements ResultCallback {


    final ThirdPartyClickListener clickListener;

    ThirdPartyLoginCallback(ThirdPartyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(ResultInfo response) {
        if (!this.clickListener.owner.tryThirdPartyLogin(this.clickListener.activity, response)) {
            ThirdPartyClickListener clickListener = this.clickListener;
            // The handler and callback are stored before queryOrder so that forwardActivityResult
            // can route an activity result started by the plugin.
            clickListener.owner.thirdPartyHandler = clickListener.plugin;
            ThirdPartyResultListener resultListener = new ThirdPartyResultListener(this);

            ThirdPartyClickListener clickListener1 = this.clickListener;
            clickListener1.owner.thirdPartyCallback = resultListener;

            clickListener1.plugin.queryOrder(clickListener1.activity, resultListener);
        }
    }
}
