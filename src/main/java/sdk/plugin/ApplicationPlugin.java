package sdk.plugin;

import android.app.Activity;
import android.app.Application;

/**
 * Application 界面处理插件接口
 */
public interface ApplicationPlugin extends SdkPlugin, OrderPlugin {

    /**
     * 登录
     *
     * @param openName   渠道第三方 登录有openName区分登录行为
     */
    public void startLogin(Activity activity, Object loginParam, String openName, ResultCallback callback);

    public void startLogout(Activity activity, Object logoutParam, ResultCallback callback);

    void initApplication(Application application);
}
