package sdk.plugin;

import android.app.Activity;

/**
 * Activity 界面处理插件接口
 */
public interface ActivityPlugin extends SdkPlugin, OrderPlugin {

    /**
     * activity 切换时调用
     *
     * @param isForeground 是否进入前台
     */
    void onActivityChanged(boolean isForeground, Activity activity);

    void onActivityAttach(Activity activity);

}
