package sdk.plugin;

import android.app.Activity;

/**
 * Activity 界面处理插件接口
 */
public interface ActivityPlugin extends SdkPlugin, OrderPlugin {

    /**
     * Asks for a review of the app.
     *
     * @param now shows the request at once; otherwise only when it is due
     */
    void requestReview(boolean now, Activity activity);

    /**
     * Declared again in ShareablePlugin with the same signature.
     */
    void openStorePage(Activity activity);

}
