/*
 * Keeps an application Context in a static field that each init call overwrites. The nested holder
 * class creates the single instance on the first getInstance call.
 */
package sdk.context;

import android.content.Context;

/** 全局应用 Context 管理器 */
public class AppContextHolder {
    public static Context appContext;

    private static class InstanceHolder {
        private static AppContextHolder instance = new AppContextHolder();
    }

    public static AppContextHolder getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        appContext = context;
    }

    private boolean initialized = false;
}
