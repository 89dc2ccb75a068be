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
     * 补单 由渠道特定处理 补单逻辑
     */
    public void queryOrder(Activity activity, ResultCallback callback);
}
