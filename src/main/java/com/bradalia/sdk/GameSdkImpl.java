/*
 * Acts as the single entry point the game calls into. It keeps the game's activity, its callbacks
 * and the callback for the current payment, and forwards login, lifecycle, payment and role events
 * to the SdkPlugin held in mImpl. applicationOnCreate must run first, since it sets mImpl and
 * mApplicationContext, which most other methods read. init must run before any payment, since pay
 * failures are reported through mSdkCallback. A payment goes from showPayView to orderCreate on
 * the server, then to mImpl.pay, and ends in answerPay through onPayCallBack or a failure path.
 */
package com.bradalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.callback.Callback;
import app.device.DeviceIds;
import log.DebugLogger;
import app.util.AssetConfig;
import app.util.PrefsHelper;
import app.util.ToastHelper;

import net.FinishCallback;

import sdk.SdkMain;
import sdk.SessionManager;
import sdk.activation.AldActivator;
import sdk.advert.AdvertManager;
import sdk.advert.AdvertReportDispatcher;
import sdk.context.AppContextHolder;
import sdk.listener.ActivityPlugin;
import sdk.listener.ApplicationPlugin;
import sdk.listener.RoleDataPlugin;
import sdk.listener.SdkPlugin;
import sdk.model.ResultCodes;
import sdk.order.OrderCreateAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkImpl {
    public BradaliaGameManger.SDKCallback mSdkCallback;
    /**
     * Requested orientation of the activity captured in init; it stays -1 until init runs.
     */
    public int screenOrientation = -1;
    /**
     * Last order given to showPayView; onPayCallBack reports the order it receives, not this
     * field.
     */
    public OrderInfo mOrderInfo;
    /**
     * Game callback for the payment in progress; answerPay clears it, so it fires at most once per
     * payment.
     */
    public BradaliaGameManger.AldPayCallback mPayCallback;
    public Activity mActivity;
    public Context mApplicationContext;
    /**
     * Platform implementation assigned in applicationOnCreate; until then it is null, and any
     * method that calls through it throws NullPointerException.
     */
    SdkPlugin mImpl;

    public static GameSdkImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置是开启调试日志
     */
    public void setDebuggable(boolean isDebug) {
        // Needs applicationOnCreate to have run, since it calls through mImpl.
        mImpl.setDebug(isDebug);
    }

    /**
     * Records the activity and callback, reports the start of initialization and takes a screen
     * wake lock. It then polls for the stored Google id before initializing the plugin.
     */
    public void init(Activity activity, final BradaliaGameManger.SDKCallback sdkCallback) {
        mActivity = activity;
        mSdkCallback = sdkCallback;
        screenOrientation = mActivity.getRequestedOrientation();
        AdvertManager.getInstance().report(mActivity, AdvertStatusEnum.SDK_INITIALIZATION_START, null);
        // The wake lock is acquired with no timeout; it is released while the game is paused and
        // taken again when it resumes.
        mWakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, activity.getPackageName());
        mWakeLock.acquire();

        // A single dispatcher is created per init call and handed to the OrderCreateAdapter once
        // the id shows up.
        final AdvertReportDispatcher advertDispatcher = new AdvertReportDispatcher();

        // A no-argument Handler binds to the calling thread's looper, so init must run on a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        // 每秒检查一次，直到本地保存的ID可用
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the id saved under DeviceIds.googleIdKey; while it is empty the runnable
                // re-posts itself every 1000 ms with no limit on attempts.
                String googleId = PrefsHelper.getString(activity, DeviceIds.googleIdKey);
                if (TextUtils.isEmpty(googleId)) {
                    handler.postDelayed(this, 1000);
                } else {
                    // Drops any queued copy of this runnable, so polling ends once the id is
                    // found.
                    handler.removeCallbacks(this);
                    // 优先执行初始化请求
                    ApiSpace.getInstance().getInitData(activity, new Callback() {
                        @Override
                        public void callBack() {
                            // The plugin is initialized only from the init-data callback, so
                            // mImpl.init waits for that request to answer.
                            mImpl.init(activity, new OrderCreateAdapter(activity, sdkCallback, mImpl, advertDispatcher));
                        }
                    });
                }
            }
        });
       // Runs right after the poll is scheduled, so activation is checked before the plugin is
       // initialized, not after it.
       AldActivator.getInstance(mActivity).checkActivation();
        // 投放方上报sdk初始化
        AdvertManager.getInstance().report(mActivity, AdvertStatusEnum.SDK_INIT, null);
    }

    PowerManager.WakeLock mWakeLock;

    public void login(Activity activity) {
        mImpl.showLogin(activity);
    }

    public void logout(Activity activity) {
        mImpl.logout(activity);
    }

    /**
     * switchAccount and showReLoginView open the same login view as login.
     */
    public void switchAccount(Activity activity) {
        mImpl.showLogin(activity);
    }

    public void showReLoginView(Activity activity) {
        mImpl.showLogin(activity);
    }

    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onFocusChanged(hasFocus, activity);
        }
    }

    public void onDestroy(Activity activity) {
        mImpl.onDestroy(activity);
    }

    public void onStart(Activity activity) {
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onStop(activity);
        }
    }

    public void onPause(Activity activity) {
        // Wake locks count references by default, so the isHeld checks here and in onResume keep
        // acquire and release paired across repeated pause and resume calls.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onPause(activity);
        }

    }

    public void onResume(Activity activity) {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onResume(activity);
        }
    }

    public void onAttachedToWindow() {
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onDetachedFromWindow();
        }
    }

    public void showExitView(Activity context) {
        mImpl.showExitDialog(context);
    }

    public void bindAccount() {
        SdkMain.getInstance().openAccountBind(mActivity);
    }

    /**
     * When the plugin version is "ald", it pays directly with the game's order. Otherwise it first
     * creates the order on the server, copies the returned order id, channel product id and amount
     * onto the order, and then pays. A non-zero code or a parse failure is reported as a failed
     * payment to both mSdkCallback and the game's pay callback.
     */
    public void showPayView(final Activity activity, final OrderInfo order, final BradaliaGameManger.AldPayCallback callback) {
        mOrderInfo = order;
        mPayCallback = callback;
        if (mImpl.getVersion().equals("ald")) {
            mImpl.pay(activity, order);
        } else {
            orderCreate(order, null, new FinishCallback() {
                @Override
                public void onFinish(String data) {
                    try {


                        JSONObject json = new JSONObject(data);

                        // Example: a response with code 1 shows its msg as a toast and ends as a
                        // failed payment, without calling mImpl.pay.
                        if (json.optInt("code") != 0) {
                            ToastHelper.showToastIn(mActivity, json.optString("msg"));
                            mSdkCallback.onPayFinished(false, null);
                            answerPay(false);
                            return;
                        }
                        String realData = json.optString("data");
                        // If "data" is not a JSON object string, this throws JSONException, and
                        // the catch below reports a failed payment.
                        JSONObject jsonTemp = new JSONObject(realData);

                        // A non-empty d field marks the payload as encrypted; the whole response
                        // string is then decrypted to get the order JSON.
                        if (!TextUtils.isEmpty(jsonTemp.optString("d"))) {
                            realData = ApiClient.getInstance().decryptResponse(data);
                        }

                        JSONObject orderData = new JSONObject(realData);
                        order.setAldOrderId(orderData.optString("order_id"));
                        order.setChannelProductId(orderData.optString("channel_product_id"));
                        // Throws NumberFormatException when amount_pay is missing or not numeric,
                        // for example "", and the catch below reports a failed payment.
                        order.setAmount(Double.parseDouble(orderData.optString("amount_pay")));
                        // Stores a copy of the filled order in the shared InnerOrderInfo, so the
                        // later pay result can be reported with it.
                        InnerOrderInfo.getInstance().setOrderInfo(order);
                        // Both branches pay; only when isInit is true is the server's ext copied
                        // onto the order first.
                        if (mImpl.isInit()) {
                            DebugLogger.log("本渠道开启充值前验签");
                            order.setExt(orderData.optString("ext"));
                            mImpl.pay(mActivity, order);
                        } else {
                            mImpl.pay(mActivity, order);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        mSdkCallback.onPayFinished(false, null);
                        answerPay(false);
                    }
                }
            });
        }
    }

    /**
     * Receives the pay result; it converts the inner order to a new OrderInfo for the game, then
     * answers the pending pay callback.
     */
    public void onPayCallBack(boolean success, InnerOrderInfo order) {
        OrderInfo orderInfo = order.toOrderInfo();
        mSdkCallback.onPayFinished(success, orderInfo);
        answerPay(success);
    }

    /** Answers the game's callback of the current pay once; a purchase restored later does not reach it. */
    public void answerPay(boolean success) {
        // Example: a first answerPay(true) calls payResult(true) and clears the field; a second
        // call then finds null and does nothing.
        BradaliaGameManger.AldPayCallback callback = mPayCallback;
        mPayCallback = null;
        if (callback != null) {
            callback.payResult(success);
        }
    }

    public void orderCreate(OrderInfo order, String version, FinishCallback callback) {
        // For channel id 14 the plugin's version is sent instead of the version argument;
        // showPayView passes null, so other channels send null here.
        if (mImpl.getChannelId() == 14) {
            ApiClient.getInstance().createOrder(UserData.getInstance().getUserId(), order, mImpl.getVersion(), callback);
        } else {
            ApiClient.getInstance().createOrder(UserData.getInstance().getUserId(), order, version, callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImpl instanceof ActivityPlugin) {
            ((ActivityPlugin) mImpl).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void headPortrait(BradaliaGameManger.headPortraitCallback callback) {
        // Only a Google login's session has the Google account's photo.
        Session session = SessionManager.getInstance().session;
        // Passes null to the callback when there is no session, the login type isn't Google, or no
        // account is signed in.
        GoogleSignInAccount account = session == null || session.loginType != ResultCodes.getInstance().loginTypeGoogle
                ? null : GoogleSignIn.getLastSignedInAccount(mApplicationContext);
        callback.result(account == null ? null : account.getPhotoUrl());
    }

    public void productDetails(BradaliaGameManger.ProductDetailsCallback callback) {
    }

    /**
     * Reports the level to ApiClient, then forwards it to the plugin if the plugin implements
     * RoleDataPlugin; role login and role creation below follow the same pattern.
     */
    public void roleLevelUp(Activity activity, RoleData roleData) {
        DebugLogger.log("****角色升級统计**");
        ApiClient.getInstance().roleLevel(UserData.getInstance().getUserId(), roleData);
        if (mImpl instanceof RoleDataPlugin) {
            ((RoleDataPlugin) mImpl).onRoleLevelUp(activity, roleData);
        }
    }

    public void submitExtendDataRoleLogin(final Activity activity, RoleData roleData) {
        DebugLogger.log("****角色登录统计**");
        ApiClient.getInstance().loginRoleDelayed(UserData.getInstance().getUserId(), roleData);
        if (mImpl instanceof RoleDataPlugin) {
            ((RoleDataPlugin) mImpl).onEnterGame(activity, roleData);
        }
    }

    public void sendExtendDataRoleCreate(final Activity activity, RoleData roleData) {
        DebugLogger.log("****角色创建统计**");
        ApiClient.getInstance().createRole(UserData.getInstance().getUserId(), roleData);
        if (mImpl instanceof RoleDataPlugin) {
            ((RoleDataPlugin) mImpl).onCreateRole(activity, roleData);
        }
    }

    public void sendExtendDataRoleLogout(final Activity activity, RoleData roleData) {
        DebugLogger.log("****角色登出统计**");
        // Role logout only sends an advert report with the role id; it reaches neither ApiClient
        // nor the plugin.
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_LOGOUT_ROLE, roleData.getRoleId());
    }

    public void launchReviewFlow(Activity activity) {
        SdkMain.getInstance().launchReview(activity);
    }

    /**
     * Must run from Application.onCreate before the other methods here, since it sets mImpl and
     * mApplicationContext.
     */
    public void applicationOnCreate(Application context) {
        mApplicationContext = context;
        ToastHelper.setAppContext(context);

        // parseBoolean gives true only for "true" in any letter case; a missing key falls back to
        // "false", which keeps logging off.
        boolean isLog = Boolean.parseBoolean(AssetConfig.getConfig(context, "SDK_LOG_SWITCH", "false"));
        DebugLogger.setLogEnabled(isLog);

        AppContextHolder.getInstance().init(context);

        DeviceIds.initAdvertisingId(context);

        mImpl = SdkMain.getInstance();
        if (mImpl instanceof ApplicationPlugin) {
            ((ApplicationPlugin) mImpl).initApplication(context);
        }
    }

    public void trackEvent(Context context, String event, String record, boolean isRepeatReport) {
        DebugLogger.log("AldGameManger trackEvent() isRepeatReport:" + isRepeatReport);
        mImpl.reportEvent(context, event, record, isRepeatReport);
    }

    public void facebookShareUrl(Activity activity, ExtendCallBack callback) {
        // When the plugin is an SdkMain, sharing goes through the SdkMain singleton; any other
        // plugin receives the request through submitExtendData.
        if (mImpl instanceof SdkMain) {
            SdkMain.getInstance().shareUrl(activity, callback);
        } else {
            mImpl.submitExtendData(activity, callback);
        }
    }

    public void facebookShareImage(Activity activity, ExtendCallBack callback) {
        if (mImpl instanceof SdkMain) {
            SdkMain.getInstance().shareImage(activity, callback);
        } else {
            mImpl.submitExtendData(activity, callback);
        }
    }

    public void skipCustomerService(Activity activity, ExtendCallBack callback) {
        mImpl.submitExtendData(activity, callback);
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that happen only once.
     */
    private static class SingletonHolder {
        private static final GameSdkImpl INSTANCE = new GameSdkImpl();
    }
}
