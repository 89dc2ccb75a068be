/*
 * Keeps at most one floating window for the process behind a lazily created singleton. show builds
 * a FloatWindow bound to the given activity and docked right, but only when none exists. dismiss
 * destroys it and clears the reference so the next show builds a new one. The hide and show calls
 * forward to it only while it exists.
 */
package floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bradalia.sdk.GameSdkImpl;

public class FloatWindowManager {


    private FloatWindow floatWindow;

    /**
     * The holder class loads on the first getInstance, so the instance is created lazily and only
     * once, under class initialization.
     */
    private static class SingletonHolder {
        private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    }

    public static FloatWindowManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void show(Activity activity, View.OnClickListener listener) {
        if (floatWindow == null) {
            // Later show calls keep this first activity until dismiss; drawable lookups go through
            // the application context.
            floatWindow = new FloatWindow() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public Context getContext() {
                    return GameSdkImpl.getInstance().mApplicationContext;
                }
            };
            floatWindow.show(false);
        }
    }

    public void dismiss() {
        if (floatWindow != null) {
            floatWindow.destroy();
        }
        floatWindow = null;
    }

    public void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.hideFloatView();
        }
    }

    public void showFloatWindow() {
        if (floatWindow != null) {
            floatWindow.showFloatView();
        }
    }


}
