/*
 * Acts as the single entry point the game calls for initialization, login, logout, payment,
 * sharing, review and lifecycle events. It coordinates the ChannelDispatcher slots, the session in
 * SessionManager and the flags in TempData. initApplication must run first so the slots exist
 * before init calls channels.onCreate. Login branches on TempData flags, either reporting the
 * stored session through notifyLoginFinished or opening LoginActivity. Payment creates an order
 * through the listener, decrypts the reply, records the amount per product and hands the order to
 * the primary slot, while lifecycle hooks show, hide or dismiss the float window.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.ApiSpace;
import com.bradalia.sdk.ExtendCallBack;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.OrderInfo;
import com.bradalia.sdk.RoleData;
import com.bradalia.sdk.TempData;
import com.bradalia.sdk.UserData;
import com.bradalia.user.view.activity.AccountBindActivity;
import com.bradalia.user.view.activity.LoginActivity;

import java.io.IOException;

import net.FinishCallback;

import log.DebugLogger;
import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AssetConfig;
import app.util.PrefsHelper;
import app.util.ResourceUtil;
import app.util.ToastHelper;

import concurrent.BackgroundExecutor;

import ui.DialogFactory;

import sdk.advert.AdvertManager;
import sdk.listener.ActivityPlugin;
import sdk.listener.ApplicationPlugin;
import sdk.listener.RoleDataPlugin;
import sdk.listener.SdkListener;
import sdk.listener.SdkPlugin;
import sdk.model.GlobalConfig;
import sdk.model.ResultCodes;
import sdk.model.ResultInfo;
import sdk.order2.OrderManager;
import sdk.plugin.ResultCallback;

import ui.dialog.TipDialog;

import floatwindow.FloatWindowManager;

public class SdkMain implements SdkPlugin, ActivityPlugin, ApplicationPlugin, RoleDataPlugin {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static SdkMain instance = null;
    /**
     * Its slots stay empty until initApplication calls channels.init.
     */
    public ChannelDispatcher channels = new ChannelDispatcher();
    /**
     * Waiting dialog that showLogin shows while ApiSpace is not yet initialized. It is set to null
     * after being dismissed on the ready path.
     */
    private Dialog loginDialog;
    /**
     * Game listener set by init. logout, pay and showExitDialog dereference it, so init must run
     * before them.
     */
    public SdkListener callback;

    private SdkMain() {

    }

    public static SdkMain getInstance() {
        if (instance == null) {
            instance = new SdkMain();
        }
        return instance;
    }

    @Override
    public void init(final Activity activity, SdkListener callback) {
        // Needs initApplication to have run, since channels.onCreate dereferences every slot.
        // Pending orders are queried before the listener hears that init succeeded, and it always
        // hears true.
        this.callback = callback;
        channels.onCreate(activity);
        OrderManager.queryPendingOrders(activity);
        callback.onInitFinished(true);
    }

    /**
     * Each supported slot is asked for a review. The alternate slot is always a NullChannel, so
     * only the primary slot can be asked.
     */
    public void launchReview(Activity activity) {
        Logger.log("launchReviewFlow---");
        // show_appraise picks the flag: 0 passes true, any other value passes false.
        if (channels.primaryChannel.isSupported()) {
            if (GlobalConfig.getInstance().showAppraise == 0) {
                Logger.log("launchReviewFlow---1");
                channels.primaryChannel.requestReview(true, activity);
            } else {
                Logger.log("launchReviewFlow---2");
                channels.primaryChannel.requestReview(false, activity);
            }
        }
        if (channels.alternateChannel.isSupported()) {
            if (GlobalConfig.getInstance().showAppraise == 0) {
                channels.alternateChannel.requestReview(true, activity);
            } else {
                channels.alternateChannel.requestReview(false, activity);
            }
        }
    }

    /**
     * 进入登录或登录界面
     */
    @Override
    public void showLogin(final Activity activity) {

        // Flags are checked in a fixed order: third-account switch, account switch, logout, then
        // normal login, and the first match returns. A handled flag is cleared, except that a
        // pending account switch keeps reopening the account login view until
        // isSwitchAccountLoginSuccess is set.
        if (TempData.getInstance().isSwitchThirdAccount) {
            notifyLoginFinished(activity);
            FloatWindowManager.getInstance().showFloatWindow();
            TempData.getInstance().isSwitchThirdAccount = false;
            return;
        }
        //是否切换账号
        if (TempData.getInstance().isSwitchAccountLogin) {
            if (TempData.getInstance().isSwitchAccountLoginSuccess) {
                notifyLoginFinished(activity);
                FloatWindowManager.getInstance().showFloatWindow();
                TempData.getInstance().isSwitchAccountLoginSuccess = false;
                TempData.getInstance().isSwitchAccountLogin = false;
            } else {
                // The switch has not succeeded yet, so LoginActivity reopens on the account login
                // view and both switch flags stay set.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("type", LoginActivity.LoginViewEnum.ACCOUNT_LOGIN_VIEW.toString());
                activity.startActivity(intent);
            }
            return;
        }
        //是否退出登录
        if (TempData.getInstance().isLogout) {
            // Reloads the name, password and login type from preferences only if no session is
            // held, before the main login view opens.
            SessionManager.getInstance().restoreSession(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("type", LoginActivity.LoginViewEnum.MAIN_LOGIN_VIEW.toString());
            activity.startActivity(intent);
            TempData.getInstance().isLogout = false;
            return;
        }

        if (!ApiSpace.getInstance().isInit) {
            // Until ApiSpace reports init, showLogin retries every second. The first retry creates
            // and shows the waiting dialog, and later retries reuse it.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginDialog == null) {
                        loginDialog = new DialogFactory().createDialog(activity, "", false);
                        loginDialog.show();
                    }
                    SdkMain.this.showLogin(activity);
                }
            }, 1000L);
        } else {

            TempData.getInstance().isLogin = false;
            // Dismisses the waiting dialog left by the retry path and drops it, so a later wait
            // creates a fresh one.
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
                loginDialog = null;
            }
            // The login popup is reported before LoginActivity opens, with no view-type extra.
            AdvertManager.getInstance().report(AdvertStatusEnum.SDK_POPUP_LOGIN, null);
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * 非重复事件只上报一次
     */
    @Override
    public void reportEvent(Context context, String eventName, String eventValue, boolean repeatable) {
        if (!repeatable) {
            // The event name is itself the preference key, so a one-time event stays suppressed
            // across launches. For example, reporting event X twice with repeatable false sends it
            // once and stores X=true.
            if (!PrefsHelper.getBoolean(context, eventName)) {
                AdvertManager.getInstance().reportExtra(context, eventName, eventValue);
                PrefsHelper.putBoolean(context, eventName, Boolean.TRUE);
            }
        } else {
            AdvertManager.getInstance().reportExtra(context, eventName, eventValue);
        }
    }

    /**
     * Does nothing when no session is held. Otherwise it copies the session fields into the shared
     * UserData as strings, so a null field becomes the text null, marks the user logged in and
     * reports success to onLoginFinished.
     */
    private void notifyLoginFinished(Context c) {
        if (SessionManager.getInstance().session != null) {
            UserData userData = UserData.getInstance();
            userData.setSign(SessionManager.getInstance().session.sign + "");
            userData.setTimestamp(SessionManager.getInstance().session.timestamp + "");
            userData.setUserId(SessionManager.getInstance().session.sessionId + "");
            userData.setUserName(SessionManager.getInstance().session.userName + "");
            userData.setCpUserId(SessionManager.getInstance().session.cpUserId + "");
            // Only third-party login types are passed through; every other type is reported as open
            // type 0.
            if (ResultCodes.getInstance().isThirdPartyLoginType(SessionManager.getInstance().session.loginType)) {
                userData.setOpenType(SessionManager.getInstance().session.loginType);
            } else {
                userData.setOpenType(0);
            }
            TempData.getInstance().isLogin = true;
            GameSdkImpl.getInstance().mSdkCallback.onLoginFinished(true, userData);
        }
    }

    /**
     * Logs out: clears the session, hides the float window and tells the
     * listener.
     */
    @Override
    public void logout(final Activity activity) {
        TempData.getInstance().isLogin = false;
        SessionManager.getInstance().session = null;
        // isLogout makes the next showLogin restore the saved session and open the main login
        // view.
        TempData.getInstance().isLogout = true;
        FloatWindowManager.getInstance().hideFloatWindow();
        // The session was just cleared, so this call returns at its first check and only logs.
        updateFloatWindow(activity, false);
        callback.onLogout();
    }


    /**
     * 支付接口
     */
    @Override
    public void pay(final Activity activity, OrderInfo orderInfo) {
        // An empty product id stops the call with a toast and no listener callback.
        if (TextUtils.isEmpty(orderInfo.getProducId())) {
            ToastHelper.showToastIn(activity, "product id is null");
            return;
        }

        // Pending orders are queried on every pay attempt, before the new order is created.
        OrderManager.queryPendingOrders(activity);
        // An order is created only while cut_pay is off. Otherwise the call silently
        // does nothing.
        if (!ApiSpace.getInstance().initResultInfo.cutPay) {
            // The channel name comes from the alternate slot when it is supported, otherwise from
            // the primary slot, otherwise it stays empty.
            String channel = "";
            if (channels.primaryChannel.isSupported()) {
                channel = channels.primaryChannel.getChannelName();
            }
            if (channels.alternateChannel.isSupported()) {
                channel = channels.alternateChannel.getChannelName();
            }
            final String payChannel = channel;
            // getInstance returns this same object, so this uses the listener set by init.
            getInstance().callback.createOrder(orderInfo, channel, new FinishCallback() {
                @Override
                public void onFinish(String response) {
                    DebugLogger.log("订单创建返回：" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Code 1 in the plain reply means failure and shows its msg. Any other
                        // code goes on to decrypt the payload.
                        if (json.optInt("code") == 1) {
                            ToastHelper.showToastIn(activity, json.optString("msg"));
                        } else {
                            AdvertManager.getInstance().report(activity, AdvertStatusEnum.SDK_CREATE_ORDER, json);
                            // The order fields are read from the decrypted reply, not from the raw
                            // JSON checked above.
                            String decryptedResponse = ApiClient.getInstance().decryptResponse(response);
                            JSONObject jsonObj = new JSONObject(decryptedResponse);
                            jsonObj.optString("order_id");
                            String payAmount = jsonObj.optString("amount_pay");
                            String productId = jsonObj.optString("channel_product_id");
                            //保存当前商品id 和商品 金额
                            PrefsHelper.putString(GameSdkImpl.getInstance().mApplicationContext, productId, payAmount);
                            // The whole decrypted JSON is passed on as the order.
                            payGoogle(activity, payChannel, jsonObj.toString());
                        }

                    } catch (JSONException e) {
                        // A parse failure in either reply dismisses the dialog if one exists and
                        // otherwise only prints the error.
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        e.printStackTrace();
                    }


                }
            });
        }

    }

    private void payGoogle(final Activity activity, String channel, String jsonString) {
        // Does nothing on channel 336. On other channels the primary slot starts payment under the
        // name googleSDK, the result is logged as an event, and a non-zero code shows its message
        // as a toast when there is one.
        if (!AssetConfig.getChannelId(activity).equals("336")) {
            channels.primaryChannel.startPayment(activity, "googleSDK", jsonString, (info) -> {
                try {
                    ApiClient.getInstance().logEvent("oversea_sdk_google", "googleSDK.pay.result", String.valueOf(info), "pay", new FinishCallback() {
                        @Override
                        public void onFinish(String results) {
                            Log.d("google---result", results);
                        }
                    });

                } catch (IOException e) {
                    // An IOException from logEvent is only printed, and the result check below
                    // still runs.
                    e.printStackTrace();
                }
                if (info.code != 0) {
                    if (!TextUtils.isEmpty(info.msg)) {
                        ToastHelper.showToast(info.msg);
                    }
                    return;
                }
            });
        }
    }

    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public boolean showExitDialog(Activity activity) {
        // Shows the exit confirmation and always returns true. The listener
        // receives the user's choice.
        TipDialog tipDialog = DialogFactory.createTipDialog(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_exit_game_prompt"))
                , activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_you_sure_quit_game_now"))
                , activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_get_out_immediately"))
                , activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_for_the_time_being")));
        // 设置确认按钮点击监听器
        tipDialog.setConfirmListener(() -> {
            callback.onExit(true);
        });
        // 设置取消按钮点击监听器
        tipDialog.setCancelListener(() -> {
            callback.onExit(false);
        });
        // 返回 true 代表应用已经处理了退出逻辑
        return true;
    }

    @Override
    public String getVersion() {
        return "ald";
    }

    @Override
    public int getChannelId() {
        return 0;
    }

    /**
     * Ends the session when the game's activity is destroyed.
     */
    @Override
    public void onDestroy(Activity activity) {
        TempData.getInstance().isLogin = false;
        SessionManager.getInstance().session = null;
        FloatWindowManager.getInstance().dismiss();
        // Adds one to the integer stored under ald_sdk_first_open each time onDestroy runs, so 2
        // becomes 3.
        PrefsHelper.putInt(GameSdkImpl.getInstance().mApplicationContext, "ald_sdk_first_open", PrefsHelper.getInt(GameSdkImpl.getInstance().mApplicationContext, "ald_sdk_first_open") + 1);
    }

    @Override
    public void submitExtendData(Activity activity, ExtendCallBack extendCallBack) {
        // Without a configured fans URL the user sees a toast and the ExtendCallBack is never
        // called.
        if (TextUtils.isEmpty(GlobalConfig.getInstance().fansUrl)) {
            ToastHelper.showToastIn(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        // Opens the URL through the secondary slot. Code 0 maps to onSuccess and any other code to
        // onFailed.
        channels.secondaryChannel.openPage(activity, GlobalConfig.getInstance().fansUrl, new ResultCallback() {
            @Override
            public void onResult(ResultInfo info) {
                if (info.code == 0) {
                    extendCallBack.onSuccess();
                } else {
                    extendCallBack.onFailed();
                }
            }
        });
    }

    public void shareUrl(Activity activity, ExtendCallBack extendCallBack) {
        if (TextUtils.isEmpty(GlobalConfig.getInstance().shareUrl)) {
            ToastHelper.showToastIn(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        // Shares the URL with the title and invitation joined by a newline, using the same result
        // mapping as submitExtendData.
        channels.secondaryChannel.share(activity, GlobalConfig.getInstance().shareUrl, GlobalConfig.getInstance().shareTitle+"\n"+GlobalConfig.getInstance().invitation,new ResultCallback() {
            @Override
            public void onResult(ResultInfo info) {
                if (info.code == 0) {
                    extendCallBack.onSuccess();
                } else {
                    extendCallBack.onFailed();
                }
            }
        });
    }


    public void shareImage(Activity activity, ExtendCallBack extendCallBack){
        if (TextUtils.isEmpty(GlobalConfig.getInstance().shareImage)) {
            ToastHelper.showToastIn(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        // The image is fetched on the background executor, and ImageLoadCallback handles both a
        // null result and the share.
        BackgroundExecutor.getInstance().execute(()->
                ApiClient.getInstance().loadImage(GlobalConfig.getInstance().shareImage, new ImageLoadCallback(this, activity, extendCallBack)));
    }

    /**
     * Channel 331 opens the store page through the primary slot and 336 through the alternate
     * slot. onSuccess is called in every case, even when neither id matches.
     */
    public void openAppStore(Activity activity,ExtendCallBack extendCallBack){
        if(AssetConfig.getChannelId(activity).equals("331")){
            SdkMain.getInstance().channels.primaryChannel.openStorePage(activity);
        }
        if(AssetConfig.getChannelId(activity).equals("336")){
            SdkMain.getInstance().channels.alternateChannel.openStorePage(activity);
        }
        extendCallBack.onSuccess();
    }

    public void openAccountBind(Activity activity){
        Intent intent = new Intent(activity, AccountBindActivity.class);
        activity.startActivity(intent);
    }



    @Override
    public void onFocusChanged(boolean hasFocus, Activity ac) {
        // On gaining focus the float window is shown with a click listener that does nothing;
        // losing focus changes nothing.
        if (hasFocus) {
            FloatWindowManager.getInstance().show(ac, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
        FloatWindowManager.getInstance().dismiss();
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Resume shows and pause hides the float window, both posted to the UI thread.
        activity.runOnUiThread(() -> {
            updateFloatWindow(activity, true);
        });
    }

    @Override
    public void onPause(Activity activity) {
        activity.runOnUiThread(() -> {
            updateFloatWindow(activity, false);
        });
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null ResultCallback is passed to every slot.
        channels.onActivityResult(requestCode, resultCode, data, null);
    }

    @Override
    public void initApplication(Application application) {
        // Sets up the channel slots, which init later needs, then reports application init.
        channels.init(application);
        AdvertManager.getInstance().report(application, AdvertStatusEnum.APPLICATION_INIT, null);
    }

    /**
     * 角色信息上报
     *
     * @param activity 上下文
     * @param roleData 角色信息
     */
    @Override
    public void onEnterGame(Activity activity, RoleData roleData) {
        // Only entering the game sends the role id. Role creation and level-up send no role data.
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_LOGIN_ROLE, roleData.getRoleId());
    }

    @Override
    public void onCreateRole(Activity activity, RoleData roleData) {
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_CREATE_ROLE, null);
    }

    @Override
    public void onRoleLevelUp(Activity activity, RoleData roleData) {
        AdvertManager.getInstance().report(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL, null);
    }


    private void updateFloatWindow(Activity ac, boolean isShow) {
        DebugLogger.log("isShowFloatWindow() isShow-" + isShow);
        // Returns unchanged when no session is held or GlobalConfig turns the float view off.
        if (SessionManager.getInstance().session == null) {
            DebugLogger.log("isShowFloatWindow() return");
            return;
        }
        if (!GlobalConfig.getInstance().showFloatView) {
            return;
        }
        if (isShow) {
            try {
                FloatWindowManager.getInstance().showFloatWindow();
                // After showing, the window is hidden again if either switch flag in TempData is
                // set, so it stays hidden right after an account switch. Exceptions here are only
                // logged.
                if (!TempData.getInstance().isSwitchAccountLoginSuccess && !TempData.getInstance().isSwitchThirdAccount) {
                    return;
                }
                FloatWindowManager.getInstance().hideFloatWindow();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.log("isShowFloatWindow Exception" + e.getMessage());
            }
        } else {
            FloatWindowManager.getInstance().hideFloatWindow();
        }
    }
}
