/*
 * Plugin contract that also gets an Application-level initialisation hook.
 */
package sdk.listener;

import android.app.Application;

/** Application 生命周期管理接口 */
public interface ApplicationPlugin extends SdkPlugin {
    void initApplication(Application application);
}
