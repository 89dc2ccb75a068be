/*
 * Callbacks for the init result, logout and exit, plus order creation.
 */
package sdk.listener;

/**
 * SDK 事件回调接口
 */
public interface SdkListener extends OrderCreator {

    void onInitFinished(boolean ok);

    void onLogout();

    void onExit(boolean confirmed);
}
