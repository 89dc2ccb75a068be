/*
 * Process-wide holder of mutable SDK state: login and account-switch flags, the current role and
 * the current Session, all held in public fields that callers read and write directly. The holder
 * class builds the single instance on the first getInstance call, and the private constructor
 * prevents any other instance.
 */
package com.bradalia.sdk;

/**
 * SDK临时数据
 */

public class TempData {
    public boolean isDebug = false;

    public RoleData roleData;
    public boolean isLogin = false;
    public boolean isSwitchThirdAccount = false;//默认是不切换第三方账号
    public boolean isSwitchAccountLogin = false;//默认为非切换账号登录
    public boolean isSwitchAccountLoginSuccess = false;//默认为非切换账号登录成功
    public boolean isLogout;
    public Session user;
    private TempData() {
    }

    public static TempData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final TempData INSTANCE = new TempData();
    }
}
