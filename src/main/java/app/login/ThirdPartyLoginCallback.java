package app.login;

import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;

/**
 * Handles the result of the plugin's checkLogin. If the result cannot be used for login, it falls
 * back to signIn.
 */
class ThirdPartyLoginCallback implements ResultCallback {


    final ThirdPartyClickListener clickListener;

    ThirdPartyLoginCallback(ThirdPartyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(ResultInfo response) {
        if (!this.clickListener.owner.tryThirdPartyLogin(this.clickListener.activity, response)) {
            // The handler and callback are stored before signIn so that forwardActivityResult
            // can route an activity result started by the plugin.
            this.clickListener.owner.thirdPartyHandler = this.clickListener.plugin;
            ThirdPartyResultListener resultListener = new ThirdPartyResultListener(this);

            this.clickListener.owner.thirdPartyCallback = resultListener;

            this.clickListener.plugin.signIn(this.clickListener.activity, resultListener);
        }
    }
}
