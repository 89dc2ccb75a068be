package sdk.plugin;

import android.app.Activity;

/**
 * 账单支付插件
 */
public interface OrderPlugin extends SdkPlugin {

    /**
     * 曾经登录过，尝试进行登录情况
     */
    public void checkLogin(Activity activity, ResultCallback callback);

    /**
     * Starts the channel's sign-in; its answer comes through onActivityResult.
     */
    public void signIn(Activity activity, ResultCallback callback);
}
