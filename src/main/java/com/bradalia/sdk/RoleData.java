/*
 * Role details the game passes with role creation, login, level-up and logout events. GameSdkImpl
 * hands them to ApiClient and to the plugin, and toString renders them as JSON. Every string field
 * except uid starts as an empty string.
 */
package com.bradalia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展接口上传角色信息
 */

public class RoleData {
    private String uid;
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";// 角色等级
    private String serverName = "";// 所在服务器名称
    private String serverId = ""; //服务区ID
    private String userMoney = "";// 玩家拥有的金额
    private String vipLevel = "";//玩家vip对应的等级

    /**
     * Reads the uid from BradaliaGameManger instead of the uid field, which has no setter.
     */
    public String getUid() {
        return BradaliaGameManger.getInstance().getUid();
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Returns the same serverName field as getServerName.
     */
    public String getServceName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserMoney() {
        return userMoney;
    }

    /**
     * Sets userMoney, which getUserMoney and the userMoney JSON key expose.
     */
    public void setBalance(String userMoney) {
        this.userMoney = userMoney;
    }

    @Override
    public String toString() {
        // uid is written through getUid, so it reflects the manager's uid at the moment toString
        // is called. A JSONException stops the filling partway, and the partial object is still
        // returned as text.
        JSONObject json = new JSONObject();
        try {
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("serverName", serverName);
            json.put("serverId", serverId);
            json.put("userMoney", userMoney);
            json.put("vipLevel", vipLevel);
            json.put("uid", getUid());
            json.put("roleLevel", roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerName() {
        return serverName;
    }
}
