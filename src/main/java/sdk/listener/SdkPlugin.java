/*
 * Contract that each channel plugin implements. It covers init with an SdkListener, login, logout,
 * pay, event reporting and the exit dialog. It also covers the debug switch, version and channel
 * id queries, teardown on destroy and extended data submission.
 */
package sdk.listener;

import android.app.Activity;
import android.content.Context;

import com.bradalia.sdk.ExtendCallBack;
import com.bradalia.sdk.OrderInfo;

/**
 * 渠道接口定义
 */
public interface SdkPlugin {

    void init(Activity activity, SdkListener callback);

    void showLogin(Activity activity);

    void reportEvent(Context context, String eventName, String eventValue, boolean repeatable);

    void logout(Activity activity);

    void pay(Activity activity, OrderInfo payParams);

    boolean showExitDialog(Activity activity);

    void setDebug(boolean debug);

    boolean isInit();

    String getVersion();

    int getChannelId();

    void onDestroy(Activity activity);

    void submitExtendData(Activity activity, ExtendCallBack extendCallBack);
}
