package sdk.plugin;

import android.app.Activity;

/**
 * 分享 界面处理插件接口
 */
public interface ShareablePlugin extends SdkPlugin, OrderPlugin {

    /**
     * Sets up the channel's sign-in; webClientId asks for an ID token.
     */
    public void setUp(Activity activity, String webClientId);

    /**
     * Asks for a review of the app.
     *
     * @param now shows the request at once; otherwise only when it is due
     */
    void requestReview(boolean now, Activity activity);

    /**
     * Same signature as in ActivityPlugin, so one class can implement both interfaces.
     */
    void openStorePage(Activity activity);

}
