/*
 * Forwards the game's SDK calls to one shared GameSdkImpl instance, writing a debug log line
 * first; getUid is the exception and reads the session held by SessionManager instead. The manager
 * is a holder-idiom singleton, and getInstance attaches the implementation on its first call, so
 * every forwarding method relies on the object having come from getInstance. Lifecycle, window and
 * activity-result hooks pass through unchanged. The account and role methods map onto impl methods
 * with other names, and pay first hands the order to InnerOrderInfo. The nested interfaces define
 * how init, payment, avatar and product-detail results come back to the caller.
 */
package com.bradalia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import log.DebugLogger;
import sdk.SessionManager;

public class BradaliaGameManger {
    /**
     * Filled on the first getInstance call and then kept, because the null check skips assignment
     * on later calls.
     */
    private GameSdkImpl impl;

    private BradaliaGameManger() {

    }

    /**
     * The JVM creates INSTANCE when SingletonHolder is first accessed; impl is then attached only
     * while it is still null.
     */
    public static final BradaliaGameManger getInstance() {
        if (SingletonHolder.INSTANCE.impl == null) {
            SingletonHolder.INSTANCE.impl = GameSdkImpl.getInstance();
        }
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final BradaliaGameManger INSTANCE = new BradaliaGameManger();
    }

    /**
     * 初始化
     */
    @SuppressLint("WrongConstant")
    public void init(Activity activity, SDKCallback callback) {
        DebugLogger.log("AldGameManger init() ");
        impl.init(activity, callback);
    }

    /**
     * 登录
     */
    public void login(Activity activity) {
        DebugLogger.log("AldGameManger login() ");
        impl.login(activity);
    }

    /**
     * 重新登录
     */
    public void reLogin(Activity activity) {
        DebugLogger.log("AldGameManger reLogin() ");
        // Re-login opens impl's re-login view instead of calling impl's login directly.
        impl.showReLoginView(activity);
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        DebugLogger.log("AldGameManger switchAccount() ");
        impl.switchAccount(activity);
    }

    /**
     * 登出
     */
    public void logout(Activity activity) {
        DebugLogger.log("AldGameManger logout() ");
        impl.logout(activity);
    }

    public void onAttachedToWindow() {
        DebugLogger.log("AldGameManger onAttachedToWindow() ");
        impl.onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        DebugLogger.log("AldGameManger onDetachedFromWindow() ");
        impl.onDetachedFromWindow();
    }

    public void onStart(Activity activity) {
        DebugLogger.log("AldGameManger onStart() ");
        impl.onStart(activity);
    }

    /**
     * Kept for older callers; it forwards a null activity, so impl gets no activity for this
     * event.
     */
    @Deprecated
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLogger.log("AldGameManger onWindowFocusChanged() " + hasFocus);
        impl.onWindowFocusChanged(hasFocus, null);
    }

    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        DebugLogger.log("AldGameManger onWindowFocusChanged() " + hasFocus);
        impl.onWindowFocusChanged(hasFocus, activity);
    }

    public void onResume(Activity activity) {
        DebugLogger.log("AldGameManger onResume() ");
        impl.onResume(activity);
    }

    public void onPause(Activity activity) {
        DebugLogger.log("AldGameManger onPause() ");
        impl.onPause(activity);
    }

    public void onStop(Activity activity) {
        DebugLogger.log("AldGameManger onStop() ");
        impl.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        DebugLogger.log("AldGameManger onDestroy() ");
        impl.onDestroy(activity);
    }

    /**
     * 支付
     */
    public void pay(Activity activity, OrderInfo info) {
        // info.toString() runs first, so a null info throws NullPointerException before any order
        // is stored or any view is shown.
        DebugLogger.log("AldGameManger pay() " + info.toString());
        // Each pay call hands its order to the shared InnerOrderInfo instance before the pay view
        // opens.
        InnerOrderInfo.getInstance().setOrderInfo(info);
        // This overload supplies a callback that only logs the result, so the caller gets no
        // success or failure signal; the three-argument pay delivers one.
        impl.showPayView(activity, info, new AldPayCallback() {
            @Override
            public void payResult(boolean isSuc) {
                DebugLogger.log("pay result:" + isSuc);
            }
        });
    }

    /**
     * 支付
     */
    public void pay(Activity activity, OrderInfo info, AldPayCallback callback) {
        DebugLogger.log("AldGameManger pay() " + info.toString());
        InnerOrderInfo.getInstance().setOrderInfo(info);
        // The caller's callback goes to impl unchanged.
        impl.showPayView(activity, info, callback);
    }

    /**
     * 退出
     */
    public void exit(Activity activity) {
        DebugLogger.log("AldGameManger exit() ");
        impl.showExitView(activity);
    }

    /**
     * get uid
     */
    public String getUid() {
        // With no session, the uid is the empty string rather than null, so callers need not
        // null-check.
        if (SessionManager.getInstance().session == null) {
            return "";
        }
        // Concatenating with an empty string turns sessionId into text whatever its type; a null
        // reference would come out as the text null.
        return SessionManager.getInstance().session.sessionId + "";
    }

    /**
     * 用户信息登录
     *
     * @param activity context
     * @param info     user data
     */
    public void roleLogin(Activity activity, RoleData info) {
        DebugLogger.log("AldGameManger roleLogin() ");
        // The four role methods map onto impl methods with different names
        // (submitExtendDataRoleLogin, sendExtendDataRoleCreate, sendExtendDataRoleLogout,
        // roleLevelUp); keep this pairing when changing either side.
        impl.submitExtendDataRoleLogin(activity, info);
    }

    /**
     * 用户信息创建
     *
     * @param activity context
     * @param info     user data
     */
    public void roleCreate(Activity activity, RoleData info) {
        DebugLogger.log("AldGameManger roleCreate() ");
        impl.sendExtendDataRoleCreate(activity, info);
    }

    /**
     * 用户信息登出
     *
     * @param activity context
     * @param info     user data
     */
    public void roleLogout(Activity activity, RoleData info) {
        DebugLogger.log("AldGameManger roleLogout() ");
        impl.sendExtendDataRoleLogout(activity, info);
    }

    /**
     * 用户信息升级
     *
     * @param activity context
     * @param info     user data
     */
    public void roleLevelUp(Activity activity, RoleData info) {
        DebugLogger.log("AldGameManger roleLevelUp() ");
        impl.roleLevelUp(activity, info);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLogger.log("AldGameManger onActivityResult() ");
        impl.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLogger.log("AldGameManger onRequestPermissionsResult() ");
    }

    /**
     * Called from BradaliaApplication.onCreate, ahead of init() from an activity.
     */
    public void applicationOnCreate(Application application) {
        DebugLogger.log("AldGameManger applicationOnCreate() ");
        impl.applicationOnCreate(application);
    }

    /**
     * Result callbacks handed to impl through init; each method reports one operation,
     * onLoginFinished carries UserData and onPayFinished carries an OrderInfo.
     */
    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(boolean success, UserData userData);

        void onLogout();

        void onExit(boolean exit);

        void onPayFinished(boolean success, OrderInfo orderInfo);
    }

    /**
     * Per-payment result callback given to pay, reduced to a single success flag.
     */
    public interface AldPayCallback {
        /**
         * 支付完成
         *
         * @param isSuc 成功与否
         */
        void payResult(boolean isSuc);
    }

    /**
     * 事件追踪
     */
    @Deprecated
    public void trackEvent(Context context, String description, String record) {
        DebugLogger.log("AldGameManger trackEvent() ");
        // The deprecated overload always passes isRepeatReport as true.
        impl.trackEvent(context, description, record, true);
    }

    /**
     * Receives the player's avatar as a Uri.
     */
    public interface headPortraitCallback {
        void result(Uri uri);
    }

    /**
     * 获取玩家头像
     */
    public void headPortrait(headPortraitCallback headPortraitCallback) {
        DebugLogger.log("AldGameManger headPortrait() ");
        impl.headPortrait(headPortraitCallback);
    }


    /**
     * google ReviewFlow
     */
    public void launchReviewFlow(Activity activity) {
        DebugLogger.log("AldGameManger launchReviewFlow() ");
        impl.launchReviewFlow(activity);
    }


    /**
     * Reports either success with a list of ProductDetails or failure with an error code and
     * message.
     */
    public interface ProductDetailsCallback {
        void success(List<ProductDetails> productDetails);

        void failure(int errorCode, String errorMsg);
    }

    /**
     * get Regional ProductDetails
     */
    public void productDetails(ProductDetailsCallback productDetailsCallback) {
        // The log text says getRegionalProductPriceInfo although the method is productDetails;
        // search logs under that text.
        DebugLogger.log("AldGameManger getRegionalProductPriceInfo() ");
        impl.productDetails(productDetailsCallback);
    }


    /**
     * 事件追踪
     */
    public void trackEvent(Context context, String description, String record, boolean isRepeatReport) {
        // isRepeatReport is logged and passed to impl unchanged.
        DebugLogger.log("AldGameManger trackEvent() " + "isRepeatReport:" + isRepeatReport);
        impl.trackEvent(context, description, record, isRepeatReport);
    }

    /**
     * 绑定账号
     */
    @Deprecated
    public void bindAccount() {
        DebugLogger.log("AldGameManger bindAccount() ");
        impl.bindAccount();
    }
}
