/*
 * Forwards SDK lifecycle, login and payment notifications to the AppsFlyer SDK as named in-app
 * events. onAdvertStatus first asks shouldReport, which uses flags stored through PrefsHelper to
 * limit many events to one report per install. It then maps the enum value to an event name and
 * hands it to reportEvent, which drops everything while TempData reports debug mode.
 * APPLICATION_INIT sets the library up: it registers a conversion listener and calls init, then on
 * a background thread starts the library and sets the customer user ID. The context field is
 * shared state, overwritten by each call that passes the gate.
 */
package analytics;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.ApiSpace;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.TempData;

import app.device.DeviceIds;
import concurrent.BackgroundExecutor;
import log.DebugLogger;
import app.util.AssetConfig;
import app.util.PrefsHelper;
import sdk.SessionManager;
import sdk.advert.AdvertListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppsFlyerTracker implements AdvertListener {
    private static AppsFlyerTracker instance;

    private String tag = "aldAppFlyer";

    /**
     * Lazy singleton. The constructor reads the application context from GameSdkImpl, so that
     * instance must already hold it on the first getInstance call.
     */
    private AppsFlyerTracker() {
        context = GameSdkImpl.getInstance().mApplicationContext;
        executor = Executors.newCachedThreadPool();
    }

    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }

    private Context context;
    ExecutorService executor;
    /**
     * Device-derived ID built on a background thread during APPLICATION_INIT and handed to
     * AppsFlyer as the customer user ID; it stays empty until that task runs.
     */
    private String customerId = "";

    /**
     * Decides whether an event goes out and, for once-only events, marks it as sent before it is
     * sent. Events in the first group always pass. Events in the second group pass at most once
     * per event name, and only while the "ald_sdk_first_open" preference holds zero.
     */
    private boolean shouldReport(AdvertStatusEnum advertStatusEnum) {
        switch (advertStatusEnum) {
            case APPLICATION_INIT:
            case SDK_INIT:
            case GAME_LOGIN_ROLE:
            case GAME_LOGOUT_ROLE:
            case SDK_LOGIN:
            case SDK_PAY_FINISH:
            case SDK_CREATE_ORDER:
                return true;
            case SDK_INITIALIZATION_START:
            case SDK_INITIALIZATION_COMPLETE:
            case SDK_OPEN_LOGIN:
            case SDK_POPUP_LOGIN:
            case SDK_LOGIN_PAGE:
            case SDK_Guest_LOGIN:
            case SDK_GOOGLE_LOGIN:
            case SDK_FACEBOOK_LOGIN:
            case SDK_CLICK_LOGIN_BUTTON:
            case SDK_SERVER_TO_LOGIN:
            case SDK_SEND_LOGIN_DATA:
            case SDK_SUCCESSFUL_LOGIN:
            case SDK_SELECT_REGISTER:
            case SDK_CLICK_REGISTER_BUTTON:
            case SDK_SUCCESSFUL_REGISTER:
                //只上报一次，第一次上报成功后存到本地
                //如果sdk不是第一次初始化，直接返回false
                if (PrefsHelper.getInt(GameSdkImpl.getInstance().mApplicationContext, "ald_sdk_first_open") != 0) {
                    return false;
                }

                //上报过了不再上报
                boolean exists = PrefsHelper.getBoolean(GameSdkImpl.getInstance().mApplicationContext, advertStatusEnum.name());
                if (exists) {
                    return false;
                }
                // The flag is written before reportEvent runs, so an event that later fails to
                // upload or is dropped in debug mode is still treated as sent and is not tried
                // again.
                PrefsHelper.putBoolean(GameSdkImpl.getInstance().mApplicationContext, advertStatusEnum.name(), Boolean.TRUE);
                return true;
            // Other events are reported once per install. The exception is while initResultInfo is
            // missing or its reportType is "0"; then they are reported every time and no flag is
            // stored.
            default:
                //首次安装的初始化不掉
                if (ApiSpace.getInstance().initResultInfo == null) {
                    return true;
                }
                // Throws if initResultInfo.reportType is null.
                if (ApiSpace.getInstance().initResultInfo.reportType.equals("0")) {
                    return true;
                }
                //上报过了不再上报
                exists = PrefsHelper.getBoolean(context, advertStatusEnum.name());
                if (exists) {
                    return false;
                }
                PrefsHelper.putBoolean(context, advertStatusEnum.name(), Boolean.TRUE);
        }
        return true;
    }

    /**
     * Every status callback enters here, and events rejected by shouldReport return before the
     * context field is replaced. The map starts empty and only SDK_PAY_FINISH fills it. Enum
     * values with no case, such as SDK_INIT, pass the gate and are then ignored.
     */
    @Override
    public void onAdvertStatus(final Context context, final AdvertStatusEnum advertStatusEnum, Object obj) {
        if (!shouldReport(advertStatusEnum)) {
            return;
        }
        this.context = context;

        final Map map = new HashMap();
        switch (advertStatusEnum) {
            case APPLICATION_INIT: {
                // Its only report is first_open, sent when AppsFlyer flags the launch as the first
                // one. It uses the still-empty map captured from this call.
                AppsFlyerConversionListener appsFlyerConversionListener =
                        new AppsFlyerConversionListener() {
                            @Override
                            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                                // af_status must be present, because requireNonNull throws a
                                // NullPointerException otherwise, before the first-launch check is
                                // reached.
                                if (Objects.requireNonNull(conversionData.get("af_status")).toString().equals("Organic")) {
                                    DebugLogger.log("AppsFlyerConversionListener " + "Organic");
                                } else {
                                    DebugLogger.log("AppsFlyerConversionListener " + "Non-Organic");
                                }

                                for (String attrName : conversionData.keySet()) {
                                    DebugLogger.log("AppsFlyerConversionListener " + "Success attribute: " + attrName + " = " + conversionData.get(attrName));
                                    if (attrName.equals("is_first_launch")) {
                                        // This is an unboxing cast, so a value that is not a
                                        // Boolean throws ClassCastException.
                                        boolean isFirstLaunch = (boolean) conversionData.get(attrName);
                                        if (isFirstLaunch) {
                                            reportEvent(context, "first_open", map);
                                            DebugLogger.log("AF first_open");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onConversionDataFail(String errorMessage) {
                                DebugLogger.log("AppsFlyerConversionListener " + "error getting conversion data: " + errorMessage);
                            }

                            @Override
                            public void onAppOpenAttribution(Map<String, String> attributionData) {
                                for (String attrName : attributionData.keySet()) {
                                    DebugLogger.log("AppsFlyerConversionListener " + "attribute: " + attrName + " = " + attributionData.get(attrName));
                                }
                            }

                            @Override
                            public void onAttributionFailure(String errorMessage) {
                                DebugLogger.log("AppsFlyerConversionListener " + "Failure onAttributionFailure : " + errorMessage);
                            }
                        };

                // Holds back the SDK's session reporting until a customer user ID is supplied.
                // That happens at the end of the background task below, through
                // setCustomerIdAndLogSession.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                // An absent APPSFLYER_KEY entry yields the empty default, which is passed to both
                // init and start unchanged.
                String key = AssetConfig.getConfig(this.context, "APPSFLYER_KEY", "");
                AppsFlyerLib.getInstance().init(key, appsFlyerConversionListener, context);

                //turn on/off log
                boolean isDebug = false;
                // Debug logging stays off unless the server's init result exists and enables
                // logDebug.
                if (ApiSpace.getInstance() != null && ApiSpace.getInstance().initResultInfo != null) {
                    isDebug = ApiSpace.getInstance().initResultInfo.logDebug;
                }
                AppsFlyerLib.getInstance().setDebugLog(isDebug);

                // The device ID is built off the calling thread. Inside this task, start is called
                // first and the customer ID is set after it.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        customerId = DeviceIds.buildDeviceId(AppsFlyerTracker.this.context.getApplicationContext());
                        DebugLogger.log("AF reportAdvertEvent active customerId = " + customerId);
                        AppsFlyerLib.getInstance().start(AppsFlyerTracker.this.context, AssetConfig.getConfig(AppsFlyerTracker.this.context, "APPSFLYER_KEY", ""), new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                DebugLogger.log("AppsFlyer:start --> onSuccess");
                            }

                            @Override
                            public void onError(int code, String msg) {
                                String errorMsg = "AppsFlyer:start --> onError:code:" + code + "  msg:" + msg;
                                DebugLogger.log(errorMsg);
                            }
                        });
                        // Supplies the ID built above and logs the session that
                        // waitForCustomerUserId was holding back.
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerId, AppsFlyerTracker.this.context);
                    }
                });
            }
            break;
            case SDK_CREATE_ORDER:
                //创建订单 统一
                reportEvent(context, "initiated_checkout", map);
                break;
            // obj must be non-null. Its string form becomes the revenue, so a Double 4.99 gives
            // "4.99", sent with a fixed USD currency and an af_pay marker, through the application
            // context rather than the caller's.
            case SDK_PAY_FINISH:
                //上报充值
                String amount = obj.toString();
                map.put(AFInAppEventParameterName.REVENUE, amount + "");
                map.put(AFInAppEventParameterName.CURRENCY, "USD");
                map.put("af_pay", "ald");
                reportEvent(context.getApplicationContext(), "af_purchase", map);
                DebugLogger.log("af上报充值" + map.toString());
                break;
            case SDK_LOGIN:
                //计算是否为次日登录用户，若是，上报次日登录事件
                long currentTime = System.currentTimeMillis();
                // reg_time is in seconds, and appending "000" to its string form turns it into
                // milliseconds, so 1600000000 becomes 1600000000000. A value that is not numeric
                // makes Long.valueOf throw NumberFormatException.
                long regTime = Long.valueOf(SessionManager.getInstance().session.reg_time + "000");
                // The registration day is day 1, so the next calendar day is day 2.
                int currentDay = dayNumber(currentTime, regTime);
                DebugLogger.log("AppsFlyer SDK_LOGIN:retented user " + currentDay + "nd day");
                // shouldReport never deduplicates SDK_LOGIN, so every login that falls on day 2
                // sends next_day_login again.
                if (currentDay == 2) {
                    //第二天登录上报“next_day_login”
                    reportEvent(context, "next_day_login", map);
                }
                break;
            case GAME_LOGIN_ROLE:
                reportEvent(context,"loginRole", map);
                break;
            case GAME_LOGOUT_ROLE:
                reportEvent(context,"logoutRole", map);
                break;
            // GAME_CREATE_ROLE and SDK_REGISTER pass through the default branch of shouldReport.
            // They are sent once per install unless the init info is missing or its reportType is
            // "0".
            case GAME_CREATE_ROLE:
                reportEvent(context, "createdRole", map);
                break;
            case SDK_INITIALIZATION_START:
                reportEvent(context,"sdk initialization start", map);
                break;
            case SDK_INITIALIZATION_COMPLETE:
                reportEvent(context,"sdk initialization complete", map);
                break;
            case SDK_POPUP_LOGIN:
                reportEvent(context,"sdk popup login", map);
                break;
            case SDK_OPEN_LOGIN:
                reportEvent(context,"sdk open login", map);
                break;
            case SDK_SERVER_TO_LOGIN:
                reportEvent(context,"sdk server to login", map);
                break;
            case SDK_SUCCESSFUL_LOGIN:
                reportEvent(context,"sdk successful login", map);
                break;
            case SDK_LOGIN_PAGE:
                reportEvent(context,"sdk login page", map);
                break;
            case SDK_Guest_LOGIN:
                reportEvent(context,"sdk tourist", map);
                break;
            case SDK_GOOGLE_LOGIN:
                reportEvent(context,"sdk google", map);
                break;
            case SDK_FACEBOOK_LOGIN:
                reportEvent(context,"sdk fb", map);
                break;
            case SDK_CLICK_LOGIN_BUTTON:
                reportEvent(context,"sdk click login button", map);
                break;
            case SDK_SEND_LOGIN_DATA:
                reportEvent(context,"sdk send login data", map);
                break;
            case SDK_SELECT_REGISTER:
                reportEvent(context,"im register", map);
                break;
            case SDK_CLICK_REGISTER_BUTTON:
                reportEvent(context,"sdk confirm register", map);
                break;
            case SDK_SUCCESSFUL_REGISTER:
                reportEvent(context,"sdk successful register", map);
                break;
            case SDK_REGISTER:
                //注册
                reportEvent(context, "registration", map);
                DebugLogger.log("AppsFlyer设置SDk注册");
                break;
        }
    }

    /**
     * Custom events skip shouldReport entirely. The value goes out as a single parameter keyed by
     * the event name, so eventName "level" with value "5" sends event "level" with {level=5}.
     */
    @Override
    public void onExtraReport(Context context, String eventName, String eventValue) {
        Map map = new HashMap();
        map.put(eventName, eventValue);
        reportEvent(context, eventName, map);
    }

    /**
     * The only path to AppsFlyer's logEvent. In debug mode the event is only logged and never
     * sent, and this also covers first_open from the conversion listener. Results arrive
     * asynchronously and are logged, not retried.
     */
    private void reportEvent(Context context, final String eventName, Map values) {
        if (TempData.getInstance().isDebug) {
            String errorMsg = "AppsFlyerRequestListener:" + eventName + " --> Error：debug状态不上报事件";
            DebugLogger.log(errorMsg);
            return;
        }

        AppsFlyerLib.getInstance().logEvent(context, eventName, values, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                DebugLogger.log("AppsFlyerRequestListener:" + eventName + " --> onSuccess");
            }

            @Override
            public void onError(int code, @NonNull String msg) {
                String errorMsg = "AppsFlyerRequestListener:" + eventName + " --> onError:code:" + code + "  msg:" + msg;
                DebugLogger.log(errorMsg);
            }
        });
    }

    //计算两个时间戳相差多少天: the local calendar day of time, counting the day of startTime as 1
    private int dayNumber(long time, long startTime) {
        TimeZone zone = TimeZone.getDefault();
        long day = (time + zone.getOffset(time)) / DateUtils.DAY_IN_MILLIS;
        long startDay = (startTime + zone.getOffset(startTime)) / DateUtils.DAY_IN_MILLIS;
        return (int) (day - startDay) + 1;
    }

}
