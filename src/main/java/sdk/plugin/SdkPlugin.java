/*
 * Common contract for channel plugins. Payment and activity results are returned through a
 * ResultCallback, since these methods return nothing.
 */
package sdk.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * sdk 插件 接口
 */
public interface SdkPlugin {

    /**
     * 判断是否支持
     */
    boolean isSupported();

    /**
     * 初始化
     */
    public void initialize(Activity activity);

    public void startPayment(Activity activity, String sdkName, String orderJson, ResultCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback);

    /**
     * 插件 特定的 名称
     */
    String getChannelName();
}
