/*
 * Extends the channel plugin contract with Activity lifecycle, activity result, window focus and
 * window attach or detach callbacks, so the host can forward these events to the plugin.
 */
package sdk.listener;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity 生命周期回调接口
 */
public interface ActivityPlugin extends SdkPlugin {
    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onFocusChanged(boolean hasFocus, Activity activity);

    /**
     * 视图附加到窗口
     */
    void onAttachedToWindow();

    void onDetachedFromWindow();
}
