/*
 * Singleton that routes an extended-function request from the game to the matching SDK action by
 * FuncType code; isFunctionSupported reports every code as supported.
 */
package com.bradalia.sdk;

import android.app.Activity;

import sdk.SdkMain;

public class Extend {

    private static Extend extend;

    private Extend() {
    }

    public static Extend getInstance() {
        if (extend == null) {
            extend = new Extend();
        }
        return extend;
    }


    public boolean isFunctionSupported(int fun) {
        boolean isSupport = true;

        return isSupport;
    }

    /**
     * Each FuncType value is checked separately; a code without a branch, such as an ad code, does
     * nothing, and extendCallBack is not called here.
     */
    public void callFunctionWithParamsCallBack(Activity activity,int functype,ExtendCallBack extendCallBack,
                                               Object... params) {

        if (functype == FuncType.SHARE_URL) {
            GameSdkImpl.getInstance().facebookShareUrl(activity,extendCallBack);
        }
        if (functype == FuncType.SHARE_IMG) {
            GameSdkImpl.getInstance().facebookShareImage(activity,extendCallBack);
        }
        if (functype == FuncType.FANSHOME) {
            GameSdkImpl.getInstance().skipCustomerService(activity,extendCallBack);
        }

        if (functype == FuncType.APPSTORE) {
            SdkMain.getInstance().openAppStore(activity,extendCallBack);
        }
    }

}
