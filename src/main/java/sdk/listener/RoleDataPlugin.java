/*
 * Plugin contract that also receives a role's data on entering the game, on role creation and on
 * level-up.
 */
package sdk.listener;

import android.app.Activity;

import com.bradalia.sdk.RoleData;

/**
 * 角色相关事件回调
 */
public interface RoleDataPlugin extends SdkPlugin {
    void onEnterGame(Activity activity, RoleData data);

    void onCreateRole(Activity activity, RoleData data);

    void onRoleLevelUp(Activity activity, RoleData data);
}
