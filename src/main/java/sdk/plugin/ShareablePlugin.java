package sdk.plugin;

import android.app.Activity;

/**
 * 分享 界面处理插件接口
 */
public interface ShareablePlugin extends SdkPlugin, OrderPlugin {

    /**
     * 该接口处理是特定渠道的分享行为
     */
    public void share(Activity activity, String data);

    /**
     * activity 切换时调用
     *
     * @param isForeground 是否进入前台
     */
    void onActivityChanged(boolean isForeground, Activity activity);

    void onActivityAttach(Activity activity);

}
