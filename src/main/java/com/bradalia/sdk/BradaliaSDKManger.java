/*
 * Offers a second singleton entry point that routes every call through
 * BradaliaGameManger.getInstance(), except the four social and store methods, which go to Extend.
 * Results come back through adapter callbacks that narrow the manager's types: login user data
 * arrives as a String and pay reports only a flag. The Extend methods first ask whether a function
 * is supported and only then call it, turning its onSuccess or onFailed into a true or false
 * BoolCallback result. Role and payment calls build a fresh model object per call, so no state is
 * shared between calls here apart from the singleton itself.
 */
package com.bradalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Flat-parameter facade over BradaliaGameManger: it turns strings into OrderInfo and RoleData
 * objects and model objects into simpler callback values.
 */
public class BradaliaSDKManger {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static BradaliaSDKManger bradaliaSdkManger;

    private BradaliaSDKManger() {

    }

    /**
     * Created on the first call; the same object is returned on every later call.
     */
    public static final BradaliaSDKManger getInstance() {
        if (bradaliaSdkManger == null) {
            bradaliaSdkManger = new BradaliaSDKManger();
        }
        return bradaliaSdkManger;
    }


    /**
     * 初始化
     */
    public void init(Activity activity, SDKCallback callback) {
        // The adapter keeps the caller's callback and converts each manager event to the simpler
        // SDKCallback form; a null callback fails only when the first event is delivered.
        BradaliaGameManger.getInstance().init(activity, new BradaliaGameManger.SDKCallback() {
            @Override
            public void onInitFinished(boolean success) {
                callback.onInitFinished(success);
            }

            @Override
            public void onLoginFinished(boolean success, UserData userData) {
                // userData is serialised with toJsonString() before it is handed to the caller; a
                // failed login has none.
                callback.onLoginFinished(success, userData == null ? null : userData.toJsonString());
            }

            @Override
            public void onLogout() {
                callback.onLogout();
            }

            @Override
            public void onExit(boolean exit) {
                callback.onExit(exit);
            }

            @Override
            public void onPayFinished(boolean success, OrderInfo orderInfo) {
                // The OrderInfo from the manager is dropped; callers learn only whether the
                // payment succeeded.
                callback.onPayFinished(success);
            }
        });
    }

    /**
     * 登录
     */
    public void login(Activity activity) {
        BradaliaGameManger.getInstance().login(activity);
    }

    /**
     * 重新登录
     */
    public void reLogin(Activity activity) {
        BradaliaGameManger.getInstance().reLogin(activity);
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        BradaliaGameManger.getInstance().switchAccount(activity);
    }

    /**
     * 登出
     */
    public void logout(Activity activity) {
        BradaliaGameManger.getInstance().logout(activity);
    }

    public void onAttachedToWindow() {
        BradaliaGameManger.getInstance().onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        BradaliaGameManger.getInstance().onDetachedFromWindow();
    }

    public void onStart(Activity activity) {
        BradaliaGameManger.getInstance().onStart(activity);
    }

    /**
     * Only the overload that takes an activity is exposed here; the deprecated form that passes a
     * null activity is not.
     */
    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        BradaliaGameManger.getInstance().onWindowFocusChanged(hasFocus, activity);
    }

    public void onResume(Activity activity) {
        BradaliaGameManger.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        BradaliaGameManger.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        BradaliaGameManger.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        BradaliaGameManger.getInstance().onDestroy(activity);
    }


    /**
     * 支付
     */
    public void pay(Activity activity, String game_server_id, String game_server_name, String game_role_id, String game_role_name, String game_role_level, String product_des, String product_id, String custom_callback_url, String custom_callback_info, double amount, String local_order_id, String product_name, BoolCallback callback) {
        // A fresh OrderInfo per call; each flat argument is copied to its matching field, with
        // local_order_id becoming the cp order id and product_id going through setProducId.
        OrderInfo info = new OrderInfo();
        info.setServerId(game_server_id);
        info.setServerName(game_server_name);
        info.setRoleId(game_role_id);
        info.setRoleName(game_role_name);
        info.setRoleLevel(game_role_level);
        info.setProductDesc(product_des);
        info.setProducId(product_id);
        info.setCallbackURL(custom_callback_url);
        info.setCallbackInfo(custom_callback_info);
        // amount stays a double, so 4.99 is passed on as 4.99 with no rounding or unit conversion
        // here.
        info.setAmount(amount);
        info.setCpOrderId(local_order_id);
        info.setProductName(product_name);
        // Uses the three-argument pay, so the order is also stored in InnerOrderInfo and the
        // result reaches the caller's BoolCallback; a null callback fails only when the result
        // arrives.
        BradaliaGameManger.getInstance().pay(activity, info, new BradaliaGameManger.AldPayCallback() {
            @Override
            public void payResult(boolean isSuc) {
                callback.result(isSuc);
            }
        });
    }

    /**
     * 退出
     */
    public void exit(Activity activity) {
        BradaliaGameManger.getInstance().exit(activity);
    }

    /**
     * get uid
     */
    public String getUid() {
        return BradaliaGameManger.getInstance().getUid();
    }

    /**
     * １、登陆
     *
     * @param roleId    角色ID
     * @param roleName  角色名称
     * @param roleLevel 游戏等级
     * @param balance   余额
     * @param vipLevel  vip等级
     */
    public void roleLogin(Activity activity, String roleId, String roleName, String roleLevel, String areaId, String areaName, String balance, String vipLevel) {
        // Argument-to-field mapping shared by all four role methods: balance goes to balance and
        // vipLevel goes to VIP level, as the parameter docs say; swapping them would swap the
        // reported values.
        RoleData info = new RoleData();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        // areaId and areaName land in the server id and server name fields; the other three role
        // methods copy in the same way.
        info.setServerId(areaId);
        info.setServerName(areaName);
        info.setBalance(balance);
        info.setVipLevel(vipLevel);
        BradaliaGameManger.getInstance().roleLogin(activity, info);
    }

    /**
     * ２、创建角色
     *
     * @param roleId    角色ID
     * @param roleName  角色名称
     * @param roleLevel 游戏等级
     * @param balance   余额
     * @param vipLevel  vip等级
     */
    public void roleCreate(Activity activity, String roleId, String roleName, String roleLevel, String areaId, String areaName, String balance, String vipLevel) {
        // Same field mapping as roleLogin; only the manager method called differs.
        RoleData info = new RoleData();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setServerId(areaId);
        info.setServerName(areaName);
        info.setBalance(balance);
        info.setVipLevel(vipLevel);
        BradaliaGameManger.getInstance().roleCreate(activity, info);
    }

    /**
     * ３、登出
     *
     * @param roleId    角色ID
     * @param roleName  角色名称
     * @param roleLevel 游戏等级
     * @param balance   余额
     * @param vipLevel  vip等级
     */
    public void roleLogout(Activity activity, String roleId, String roleName, String roleLevel, String areaId, String areaName, String balance, String vipLevel) {
        // Same mapping again, ending in the manager's roleLogout.
        RoleData info = new RoleData();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setServerId(areaId);
        info.setServerName(areaName);
        info.setBalance(balance);
        info.setVipLevel(vipLevel);
        BradaliaGameManger.getInstance().roleLogout(activity, info);
    }

    /**
     * 4、升级
     *
     * @param roleId    角色ID
     * @param roleName  角色名称
     * @param roleLevel 游戏等级
     * @param balance   余额
     * @param vipLevel  vip等级
     */
    public void roleLevelUp(Activity activity, String roleId, String roleName, String roleLevel, String areaId, String areaName, String balance, String vipLevel) {
        // Same mapping again, ending in the manager's roleLevelUp.
        RoleData info = new RoleData();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setServerId(areaId);
        info.setServerName(areaName);
        info.setBalance(balance);
        info.setVipLevel(vipLevel);
        BradaliaGameManger.getInstance().roleLevelUp(activity, info);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BradaliaGameManger.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void applicationOnCreate(Application application) {
        BradaliaGameManger.getInstance().applicationOnCreate(application);
    }

    /**
     * Simplified counterpart of BradaliaGameManger.SDKCallback; it is a separate type, so the game
     * implements this one and never the manager's.
     */
    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(boolean success, String userJson);

        void onLogout();

        void onExit(boolean exit);

        void onPayFinished(boolean success);
    }

    /**
     * Single true or false result, used by pay and by the four Extend-based methods.
     */
    public interface BoolCallback {
        void result(boolean isSuc);
    }

    /**
     * 事件追踪
     */
    @Deprecated
    public void trackEvent(Context context, final String description, final String record) {
        // Goes to the manager's deprecated overload, which reports with isRepeatReport set to
        // true.
        BradaliaGameManger.getInstance().trackEvent(context, description, record);
    }

    public interface headPortraitCallback {
        void result(Uri headPortraitPath);
    }

    /**
     * 获取玩家头像
     */
    public void headPortrait(headPortraitCallback headPortraitCallback) {
        // Wraps the caller's callback in the manager's callback type; the Uri is passed on
        // unchanged.
        BradaliaGameManger.getInstance().headPortrait(new BradaliaGameManger.headPortraitCallback() {
            @Override
            public void result(Uri headPortraitPath) {
                headPortraitCallback.result(headPortraitPath);
            }
        });
    }

    /**
     * 应用内好评 打开评论框
     */
    public void launchReviewFlow(Activity activity) {
        BradaliaGameManger.getInstance().launchReviewFlow(activity);
    }

    /**
     * Same shape as the manager's ProductDetailsCallback but a separate type, so the two are not
     * interchangeable.
     */
    public interface ProductDetailsCallback {
        void success(List<ProductDetails> productDetails);

        void failure(int errorCode, String errorMsg);
    }


    public void facebookShareUrl(Activity activity, BoolCallback boolCallback) {
        // The extended function is called only when Extend reports id 101 as supported; otherwise
        // the method only logs. Success and failure are logged and reported to boolCallback.
        if (Extend.getInstance().isFunctionSupported(FuncType.SHARE_URL)) {
            Extend.getInstance().callFunctionWithParamsCallBack(activity, FuncType.SHARE_URL, new ExtendCallBack() {

                @Override
                public void onSuccess() {
                    Log.d("main", "facebookShare onSuccess:");
                    boolCallback.result(true);


                }

                @Override
                public void onFailed() {
                    Log.d("main", "facebookShare onFailed:");
                    boolCallback.result(false);
                }
            });
        } else {
            // In the unsupported case boolCallback is never called, so a caller waiting for a
            // result gets none.
            Log.d("main", "==========暂不支持功能");
        }

    }

    /**
     * Same check-then-call pattern as facebookShareUrl, for the image-share function.
     */
    public void facebookShareImage(Activity activity, BoolCallback boolCallback) {
        if (Extend.getInstance().isFunctionSupported(FuncType.SHARE_IMG)) {
            Extend.getInstance().callFunctionWithParamsCallBack(activity, FuncType.SHARE_IMG, new ExtendCallBack() {

                @Override
                public void onSuccess() {
                    Log.d("main", "facebookShareImg onSuccess:");
                    boolCallback.result(true);

                }

                @Override
                public void onFailed() {
                    Log.d("main", "facebookShareImg onFailed:");
                    boolCallback.result(false);
                }
            });
        } else {
            Log.d("main", "==========暂不支持功能");
        }

    }

    /**
     * Same pattern again, for the fans-home function; a failed call reports false, while an
     * unsupported function reports nothing.
     */
    public void skipFansHome(Activity activity, BoolCallback boolCallback) {
        if (Extend.getInstance().isFunctionSupported(FuncType.FANSHOME)) {
            Extend.getInstance().callFunctionWithParamsCallBack(activity, FuncType.FANSHOME, new ExtendCallBack() {

                @Override
                public void onSuccess() {
                    Log.d("main", "facebookFansHome onSuccess:");
                    boolCallback.result(true);

                }

                @Override
                public void onFailed() {
                    Log.d("main", "facebookFansHome onFailed:");
                    boolCallback.result(false);
                }
            });
        } else {
            Log.d("main", "==========暂不支持功能");
        }

    }

    public void transferToAppStore(Activity activity, BoolCallback boolCallback) {
        // Same pattern as facebookShareUrl, using function id 105.
        if (Extend.getInstance().isFunctionSupported(FuncType.APPSTORE)) {

            // These callbacks log under the ald_test tag, not main like the other Extend
            // callbacks, so filter on both tags when tracing.
            Extend.getInstance().callFunctionWithParamsCallBack(activity, FuncType.APPSTORE, new ExtendCallBack() {

                @Override
                public void onSuccess() {
                    //跳转成功
                    Log.d("ald_test", "跳转到appstore-成功");
                    boolCallback.result(true);
                }

                @Override
                public void onFailed() {
                    //跳转失败
                    Log.d("ald_test", "跳转到appstore-失败");
                    boolCallback.result(false);

                }
            });
        } else {
            Log.d("main", "==========暂不支持功能");
        }

    }

    /**
     * repeatReport is passed through unchanged, unlike the three-argument overload, which fixes it
     * to true.
     */
    public void trackEvent(Context context, final String description, final String record, boolean repeatReport) {
        BradaliaGameManger.getInstance().trackEvent(context, description, record, repeatReport);
    }

}
