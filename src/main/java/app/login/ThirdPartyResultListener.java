/*
 * Receives the plugin's signIn result and is stored as LoginView.thirdPartyCallback. When
 * tryThirdPartyLogin can't use the result, the plugin's msg is toasted.
 */
package app.login;

import app.util.ToastHelper;
import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;

class ThirdPartyResultListener implements ResultCallback {


    final ThirdPartyLoginCallback callback;

    ThirdPartyResultListener(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(ResultInfo response) {
        if (!this.callback.clickListener.owner.tryThirdPartyLogin(this.callback.clickListener.activity, response))
            ToastHelper.showToastIn(this.callback.clickListener.activity, response.msg);
    }
}
