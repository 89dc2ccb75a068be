/*
 * Fetches the SDK's startup configuration and copies it into the shared GlobalConfig, trying again
 * until the server answers with code 0. getInitData sends the init request through ApiClient. The
 * handler toasts any non-success message, then either schedules another attempt on the main thread
 * or decrypts the payload. On success it fills the share, update and flag fields, reports
 * completion, caches the response and calls the caller's Callback. The constructor also sets the
 * static apiUrl that other API classes read, so getInstance must run before apiUrl is used.
 */
package com.bradalia.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;

import app.callback.Callback;
import log.DebugLogger;
import app.util.AssetConfig;
import app.util.InitResultCache;
import app.util.ToastHelper;

import net.FinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.advert.AdvertManager;
import sdk.model.GlobalConfig;
import sdk.model.PlaceholderModel;

public class ApiSpace {

    /**
     * Base URL from the SDK_URL asset entry, "" if absent; it is static but is set only when the
     * singleton is built.
     */
    public static String apiUrl;
    public PlaceholderModel initResult;
    public boolean isInit = false;
    public GlobalConfig initResultInfo;
    public Callback mSdkCallback;

    private AldTDHandle handle;

    private ApiSpace() {
        apiUrl = AssetConfig.getConfig(GameSdkImpl.getInstance().mApplicationContext, "SDK_URL", "");
    }

    public static ApiSpace getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * INSTANCE, and so apiUrl, is created on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final ApiSpace INSTANCE = new ApiSpace();
    }

    /**
     * A repeated call replaces mSdkCallback; the handler is created once, on the main looper.
     */
    public void getInitData(Activity activity, final Callback sdkCallback) {
        if (handle == null) {
            handle = new AldTDHandle(Looper.getMainLooper());
        }
        mSdkCallback = sdkCallback;

        ApiClient.getInstance().requestInit(new FinishCallback() {
            @Override
            public void onFinish(final String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    //返回错误信息，提示一下
                    if (!jsonObject.isNull("msg") && !jsonObject.optString("msg").equals("success")) {
                        activity.runOnUiThread(() -> ToastHelper.showToastIn(activity, jsonObject.optString("msg")));
                    }

                    // A missing code reads as 0 and counts as success; any other value reruns the
                    // whole request after 1000 ms, with no limit on attempts.
                    if (code != 0) {
                        //如果没有初始化成功，过1秒再来一次
                        handle.postDelayed(() -> getInitData(activity, sdkCallback), 1000);
                        return;
                    }
                    isInit = true;

                    // Only fields present in the decrypted payload overwrite GlobalConfig; absent
                    // sections leave earlier values in place.
                    JSONObject data = new JSONObject(ApiClient.getInstance().decryptResponse(result));
                    initResultInfo = GlobalConfig.getInstance();

                    JSONObject shareJson = data.optJSONObject("share");
                    if (shareJson != null) {
                        initResultInfo.shareUrl = shareJson.optString("share_url");
                        initResultInfo.shareTitle = shareJson.optString("share_title");
                        initResultInfo.shareImage = shareJson.optString("share_image");
                        initResultInfo.invitation = shareJson.optString("invitation");
                        initResultInfo.fansUrl = shareJson.optString("fans_url");
                    }
                    JSONObject cfg = data.optJSONObject("cfg");
                    if (cfg != null) {
                        // Update info is copied only when all three keys are present and
                        // update_level is non-zero, and update_url only when update_way is 1.
                        if (!cfg.isNull("update_level")
                                && !cfg.isNull("update_way")
                                && !cfg.isNull("update_msg")
                                && cfg.optInt("update_level") != 0) {
                            initResultInfo.updateLevel = cfg.optInt("update_level");
                            initResultInfo.updateWay = cfg.optInt("update_way");
                            if (initResultInfo.updateWay == 1) {
                                initResultInfo.updateUrl = cfg.optString("update_url");
                            }
                            initResultInfo.updateMsg = cfg.optString("update_msg");

                        }
                        initResultInfo.showAppraise = cfg.optInt("show_appraise", 0);
                        // Each flag is true only for the value 1; a missing or other value gives
                        // false.
                        initResultInfo.floatPayStatus = cfg.optInt("float_pay_status") == 1;
                        initResultInfo.showFloatView = cfg.optInt("show_float_view") == 1;
                        initResultInfo.showCustomerService = cfg.optInt("show_kefu") == 1; // 1 显示客服图标  0 隐藏客服图标

                        initResultInfo.logDebug = cfg.optInt("log_debug") == 1;  //false 日志关闭  true 日志开启
                        initResultInfo.sandboxMode = cfg.optInt("sand_box_mode") == 1; // 1 沙盒环境  0 正式环境
                        initResultInfo.cutPay = cfg.optInt("cut_pay") == 1;
                        initResultInfo.reportType = cfg.optString("report_type");
                    }
                    if (!data.isNull("switch_cipher")) {
                        initResultInfo.switchCipher = data.optString("switch_cipher");
                    }
                    //初始化完成 上报
                    AdvertManager.getInstance().report(activity.getApplicationContext(), AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE, null);

                    DebugLogger.log("initResultInfo.showFloatView " + initResultInfo.showFloatView);
                    DebugLogger.log("initResultInfo.showFloatKFView " + initResultInfo.showCustomerService);
                    // Logging turns on if the server flag is set or the SDK_LOG_SWITCH asset reads
                    // "true" in any case; it is never turned off here.
                    if (initResultInfo.logDebug ||
                            Boolean.parseBoolean(AssetConfig.getConfig(activity, "SDK_LOG_SWITCH", "false"))) {
                        DebugLogger.setDebug(true);
                    }
                    DebugLogger.log("初始化信息：" + data.toString());
                    // The raw response string is cached, not the decoded data object.
                    InitResultCache.save(activity, result);
                    sdkCallback.callBack();

                } catch (JSONException e) {
                    // A payload that is not valid JSON also reruns the request after 1000 ms.
                    handle.postDelayed(() -> getInitData(activity, sdkCallback), 1000);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Main-looper handler used only to post delayed retries; it handles no messages of its own.
     */
    static class AldTDHandle extends Handler {
        public AldTDHandle(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }
}
