package sdk.plugin;

import android.app.Activity;
import android.app.Application;

/**
 * Application 界面处理插件接口
 */
public interface ApplicationPlugin extends SdkPlugin, OrderPlugin {

    /**
     * Shares content (a link or an image) with its text.
     */
    public void share(Activity activity, Object content, String text, ResultCallback callback);

    /**
     * url is typed Object, like content in share. The outcome goes to callback.
     */
    public void openPage(Activity activity, Object url, ResultCallback callback);

    /**
     * Takes the Application rather than an Activity, unlike initialize.
     */
    void initApplication(Application application);
}
