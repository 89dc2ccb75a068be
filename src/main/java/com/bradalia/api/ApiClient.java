/*
 * Builds and sends the SDK's HTTP calls to its game server: device activation, init, login and
 * account binding, email and password reset, orders and role reports. Almost every call puts its
 * own fields and the shared device and app fields from addCommonParams into one JSON object. It
 * then encrypts that JSON text with AES, using a key derived from the current Unix time in
 * seconds, and passes the time as ts and the cipher text as p both in the query string made by
 * buildUrl and as the map handed to HttpUtil. postRequest runs the network call on
 * BackgroundExecutor and delivers the reply text to the caller's FinishCallback on the main thread
 * through ResponseHandler, while decryptResponse reverses the encryption for replies that carry a
 * data object. handleLoginResult and persistSession turn a login reply into the shared Session and
 * save it.
 */
package com.bradalia.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bradalia.sdk.ApiSpace;
import com.bradalia.sdk.Constants;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.OrderInfo;
import com.bradalia.sdk.RoleData;
import com.bradalia.sdk.Session;
import com.bradalia.sdk.TempData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.ValueCallback;
import concurrent.BackgroundExecutor;
import app.crypto.AesCbcFacade;
import app.crypto.Md5Hasher;
import app.crypto.ParamEncoder;
import app.device.AppPackageInfo;
import app.device.DeviceIds;
import log.DebugLogger;
import sdk.model.ResultCodes;
import app.util.AssetConfig;
import app.util.PrefsHelper;
import app.util.ResourceUtil;
import app.util.UserStore;

import net.FinishCallback;
import net.HttpUtil;

import sdk.order2.OrderManager;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.Account;
import sdk.SessionManager;
import sdk.SessionStore;
import sdk.UserInfo;

/**
 * api actions
 *
 */
public class ApiClient {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ApiClient instance   = null;
    /**
     * Root URL read once from the asset config key SDK_URL; endpoint paths such as "user/login"
     * are appended to it directly, so the configured value must end with a slash for the paths to
     * join correctly.
     */
    private        String    baseUrl    = "";
    private        boolean   enabled    = true;
    private ExecutorService  executor   = null;

    /**
     * Returns the shared client, building it on first use; construction reads GameSdkImpl's
     * application context, so the SDK must be set up before the first call.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Protected, so outside callers get the instance only through getInstance; the endpoint root
     * is fixed here for the lifetime of the instance.
     */
    protected ApiClient() {
        executor = Executors.newSingleThreadExecutor();
        baseUrl = AssetConfig.getConfig(GameSdkImpl.getInstance().mApplicationContext, "SDK_URL", "");
    }


    /**
     * Reads versionCode from the running app's own package; a failed lookup is printed and 0 is
     * returned. Static, so it needs no instance.
     */
    public static int getVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Maps a field name to a device value for the common params. An unknown name returns "", and
     * any exception during a lookup also yields "", so one failing probe never aborts the request
     * being built.
     */
    private String getDeviceField(String field) {
        Context ac = GameSdkImpl.getInstance().mApplicationContext;
        String value = "";
        try {
            if (field.equals("imei")) {
                value = DeviceIds.getDeviceId(ac);
            } else if (field.equals("mac")) {
                // The mac field is always this fixed string; no hardware address is read.
                value = "02:00:00:00:00:00";
            } else if (field.equals("screen")) {
                value = DeviceIds.getScreenResolution(ac);
            } else if (field.equals("model")) {
                value = DeviceIds.getDeviceModel();
                // Models longer than 20 characters are cut to their first 19, e.g. a 25-character
                // name becomes 19 characters, while one of exactly 20 is kept whole.
                if (value != null && value.length() > 20) {
                    value = value.substring(0, 19);
                }
            }
        } catch (Exception ex) {
            value = "";
        }
        return value;
    }

    /**
     * Writes user name, password and login type to preferences under SessionManager's keys;
     * handleLoginResult calls it for every login type, including the ones that skip
     * persistSession.
     */
    private void saveSession(Session session) {
        PrefsHelper.putString(GameSdkImpl.getInstance().mApplicationContext, SessionManager.USER_NAME_KEY, session.userName);
        PrefsHelper.putString(GameSdkImpl.getInstance().mApplicationContext, SessionManager.PASSWORD_KEY, session.password);
        PrefsHelper.putInt(GameSdkImpl.getInstance().mApplicationContext, SessionManager.LOGIN_TYPE_KEY, session.loginType);
    }

    /**
     * Stores the credentials as an Account in UserStore; persistSession calls it on the background
     * thread and only for non-guest sessions.
     */
    private void saveAccount(Session session) {
        Account acc = new Account(session.userName, session.password);
        acc.setLoginType(session.loginType);
        UserStore.getInstance(GameSdkImpl.getInstance().mApplicationContext).saveAccount(acc, GameSdkImpl.getInstance().mApplicationContext);
    }


    /**
     * Precondition: the drawable must be a BitmapDrawable, otherwise the cast throws
     * ClassCastException. Used only for the fallback image in loadImage.
     */
    private Bitmap toBitmap(Drawable drawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
        return bitmapDrawable.getBitmap();
    }

    /**
     * Flattens the top-level keys of a JSON object into a string map for postJson; getString turns
     * numbers and booleans into text and nested objects or arrays into their JSON text. Invalid
     * JSON throws JSONException to the caller.
     */
    private HashMap<String, String> parseJsonToMap(String json) throws JSONException {
        JSONObject jsonObject = null;
        jsonObject = new JSONObject(json);
        Iterator<String> it = jsonObject.keys();
        //用于存放json转换后的key-value对
        HashMap<String, String> map = new HashMap<>();
        while (it.hasNext()) {
            String key = it.next();
            String value = jsonObject.getString(key);
            map.put(key, value);
        }
        return map;

    }


    /**
     * Builds the map sent with every encrypted call: ts is the seconds string whose MD5 seeds the
     * key, and p is the AES cipher text. The lang entry is added only when the ald_language string
     * resource is non-empty.
     */
    public HashMap<String, String> buildParams(String ts, String p) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ts", ts);
        params.put("p", p);
        if (!TextUtils.isEmpty(ResourceUtil.getString(GameSdkImpl.getInstance().mApplicationContext,"ald_language"))) {
            params.put("lang", ResourceUtil.getString(GameSdkImpl.getInstance().mApplicationContext, "ald_language"));
        }
        return params;
    }
    /**
     * Adds the device and app fields shared by the encrypted calls to the given object; any key
     * already present under one of these names is replaced. A JSONException stops at the failing
     * put, leaving earlier fields set and later ones missing, and is only printed.
     */
    public void addCommonParams(JSONObject json) {
        try {
            Context ac = GameSdkImpl.getInstance().mApplicationContext;
            json.put("app_id", AssetConfig.getAppId(ac));
            json.put("game_id", AssetConfig.getGameId(ac));
            json.put("imei", getDeviceField("imei"));
            json.put("gaid", DeviceIds.getAdvertisingId(ac));
            json.put("mac", getDeviceField("mac"));
            json.put("utma", DeviceIds.getUtmaId(ac));
            // os is always 1 and simulator always "0" in every request built here.
            json.put("os", 1);
            json.put("os_version", android.os.Build.VERSION.RELEASE);
            json.put("simulator", "0");
            json.put("screen", getDeviceField("screen"));
            json.put("model", getDeviceField("model"));
            json.put("channel_id", AssetConfig.getChannelId(ac));
            json.put("android_id", DeviceIds.getAndroidId(ac));
            json.put("game_version", AppPackageInfo.getVersionName(ac));
            json.put("game_name", AppPackageInfo.getAppLabel(ac));
            json.put("sdk_version", Constants.SDK_Version);
            // Appending "" turns the number into a string, so it goes out as a JSON string, e.g.
            // 42 becomes "42".
            json.put("version_code",getVersionCode(ac) +"");
            // "customer_id" ：设备唯一值
            json.put("customer_id",DeviceIds.buildDeviceId(ac) + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activate api
     */
    public void deviceActivate(FinishCallback callback) {
        // Reports the device to log/active with only the common fields. The steps below are the
        // pattern shared by most calls in this class.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            // ts is the current time in whole seconds, e.g. 5999 ms gives "5". The key is
            // compressKey applied to the MD5 of ts written twice; the same ts is sent in the
            // request, and decryptResponse derives a reply key the same way from the ts in the
            // reply.
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            addCommonParams(json);

            DebugLogger.log("deviceActivate params: " + json.toString());
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);

            // The query string carries the same ts and p that are also handed to postRequest as
            // the map.
            String reqUrl = buildUrl(baseUrl + "log/active", params);

            DebugLogger.log("deviceActivate url: " + reqUrl);

            // Returns at once; the callback fires later on the main thread with the raw reply
            // text, or with "" if the request fails.
            postRequest(reqUrl, params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init api
     */
    public void requestInit(FinishCallback callback) {
        // Same steps as deviceActivate, but posts to init/index; the two differ only in endpoint
        // and log text.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            addCommonParams(json);
            DebugLogger.log("init params: " + json.toString());
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);
            String reqUrl = buildUrl(baseUrl + "init/index", params);

            DebugLogger.log("init url: " + reqUrl);

            postRequest(reqUrl, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(String userName, String password, FinishCallback callback) {
        // Registration goes through the name and password login path with mode 1 and is_register
        // set to 1.
        loginRequest(1, true, userName, password, callback);
    }

    public void login(String userName, String password, FinishCallback callback) {
        // Names containing "@" are sent as mode 2 and others as mode 1; both go to user/login with
        // is_register 0.
        if (userName.contains("@")) {
            loginRequest(2, false, userName, password, callback);
        } else {
            loginRequest(1, false, userName, password, callback);
        }
    }

    public void loginByMode(int mode, String userName, String password, FinishCallback callback) {
        // The caller's mode goes straight to loginRequest, where it picks the payload shape and
        // the endpoint.
        loginRequest(mode, false, userName, password, callback);
    }

    public void guestLogin(String userName, String password, String email, FinishCallback callback) {
        // The payload carries mode 9 and the common fields only, posted to user/oauth.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("mode", 9);
            addCommonParams(json);
            DebugLogger.log("guestLogin params: " + json.toString());
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);
            String reqUrl = buildUrl(baseUrl + "user/oauth", params);

            DebugLogger.log("guestLogin url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getBinds(String userId, FinishCallback callback) {
        // Asks user/get_binds for the bindings of userId; the reply comes back as raw text through
        // the callback.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("user_id", userId);
            addCommonParams(json);
            DebugLogger.log("bindsInfo params: " + json.toString());
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);
            String reqUrl = buildUrl(baseUrl + "user/get_binds", params);
            DebugLogger.log("bindsInfo url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindAccount(String userId, int bindType, String openId, String accessToken, FinishCallback callback) {
        // bindType is sent as mode, and openId and accessToken as openid and third_token, to
        // user/bind_oauth.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("user_id", userId);
            json.put("mode", bindType);
            json.put("openid", openId);
            json.put("third_token", accessToken);
            addCommonParams(json);
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);
            String reqUrl = buildUrl(baseUrl + "user/bind_oauth", params);
            DebugLogger.log("bindAccount url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginRequest(int mode, boolean isReg, String userName, String password, FinishCallback callback) {
        // mode picks both payload and endpoint. Modes 1 and 2 send name, password and is_register
        // to user/login. Modes 7, 8 and ResultCodes' Google and Facebook types send userName as
        // openid and password as third_token; 11 sends password as openid; 14 nests password as
        // data.tokenkey; any other mode nests userName and password as data.user_id and
        // data.token. All except 1 and 2 post to user/oauth.
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            String reqUrl = "";
            json.put("mode", mode);
            if (mode == 1 || mode == 2) {
                json.put("user_name", userName);
                json.put("password", password);
                json.put("is_register", isReg ? 1 : 0);
                reqUrl = baseUrl + "user/login";
            }else if (mode == 7 || mode == 8 ||
                    mode == ResultCodes.getInstance().loginTypeGoogle ||
                    mode == ResultCodes.getInstance().loginTypeFacebook) {
                json.put("openid", userName);
                json.put("third_token", password);
                reqUrl = baseUrl + "user/oauth";
            }else if (mode == 11){
                // In mode 11 the openid value is taken from the password argument, and userName is
                // not sent.
                json.put("openid", password);
                reqUrl = baseUrl + "user/oauth";
            }else if (mode == 14){
                JSONObject dataJson = new JSONObject();
                dataJson.put("tokenkey",password);
                json.put("data",dataJson);
                reqUrl = baseUrl + "user/oauth";
            } else {
                JSONObject dataJson = new JSONObject();
                dataJson.put("user_id", userName);
                dataJson.put("token", password);
                json.put("data",dataJson);
                reqUrl = baseUrl + "user/oauth";
            }
            json.put("country", "country");
            json.put("city", "country");
            addCommonParams(json);
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            HashMap<String, String> params = buildParams(ts, p);
            // The query is added only after the endpoint is chosen, so every mode uses the same ts
            // and p in URL and map.
            reqUrl = buildUrl(reqUrl, params);
            DebugLogger.log("login url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param email    接收邮箱
     * @param sendType 发送邮箱类型，对应SendEmailType枚举类
     */
    public void sendEmail(String email, SendEmailType sendType, String userId, FinishCallback callback) {
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("email", email);
            json.put("user_id", userId);
            // The enum is put as an object, and org.json writes it as the constant's name, e.g.
            // forgot_pwd.
            json.put("send_type", sendType);
            addCommonParams(json);
            DebugLogger.log("apiSendEmail params: " + json.toString());
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);
            String reqUrl = buildUrl(baseUrl + "email/send", params);
            DebugLogger.log("apiSendEmail url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteLoginUser(String userName, int userId, int type, int timestamp, String sign, FinishCallback callback) {
        // timestamp and sign are caller-supplied fields inside the payload, separate from the ts
        // generated here for the key; type goes out as mode.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);

            json.put("user_name", userName);
            json.put("user_id", userId);
            json.put("mode", type);
            json.put("timestamp", timestamp);
            json.put("sign", sign);
            addCommonParams(json);
            DebugLogger.log("apiDeleteLoginUser params: " + json.toString());
            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);
            String reqUrl = buildUrl(baseUrl + "user/del_login_account", params);
            DebugLogger.log("apiDeleteLoginUser url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void payNotify(String p, String ts, String url, FinishCallback callback) {
        // No new payload is encrypted here: p and ts are sent as given, so p must already be
        // encrypted with the key derived from that same ts. The endpoint is under ApiSpace's
        // apiUrl, not baseUrl, and because its URL contains "notify" a failed post is stored
        // through OrderManager.saveUrlOrder instead of being answered.
        HashMap<String, String> params;
        try {
            params = buildParams(ts, p);
            String reqUrl = buildUrl(ApiSpace.getInstance().apiUrl+"notify/goole", params);
            DebugLogger.log("pay notify url: " + reqUrl);

            postRequest(reqUrl, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postJson(final String url, String json, FinishCallback callback) {
        // Sends a flat JSON object as a plain, unencrypted map to url as given; a parse error is
        // printed, and then no request is made and the callback is not called.
        try {
            HashMap<String, String> params = parseJsonToMap(json);
            postRequest(url, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createGoogleOrder(String orderId, String packageName, String productId, String purchaseToken, String clientId, String amount, FinishCallback callback) {
        // Reports a Google purchase: order id, package, product, purchase token, client id and
        // amount are encrypted together with the common fields.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("order_id", orderId);
            json.put("package_name", packageName);
            json.put("product_id", productId);
            json.put("tokens", purchaseToken);
            json.put("client_id", clientId);
            json.put("amount", amount);

            addCommonParams(json);

            DebugLogger.log("order_create params: " + json.toString());

            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);

            // Saved with its ts under orderId before posting, so the stored p and ts are exactly
            // the ones sent.
            OrderManager.saveOrder(GameSdkImpl.getInstance().mApplicationContext,orderId,p,ts,"google");

            // Same notify endpoint as payNotify; on failure postRequest keeps the URL and map
            // through saveUrlOrder and the callback is never called.
            String reqUrl = buildUrl(ApiSpace.getInstance().apiUrl+"notify/goole", params);
            DebugLogger.log("pay notify url: " + reqUrl);
            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createOrder(String userId, OrderInfo order, String payType, FinishCallback callback) {
        // Creates a server order at pay/make_order from the OrderInfo fields; charge_mount is
        // always 1.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("user_id", userId);
            json.put("server_id", order.getServerId());
            json.put("server_name", order.getServerName());
            json.put("role_id", order.getRoleId());
            json.put("role_name", order.getRoleName());
            json.put("role_level", order.getRoleLevel());
            json.put("notify_url", order.getCallbackURL());
            json.put("callback_info", order.getCallbackInfo());
            json.put("cp_order_id", order.getCpOrderId());
            json.put("cp_product_id", order.getProducId());
            json.put("charge_mount", 1);

            // The product description is used when non-empty; otherwise the product name is sent
            // as body.
            json.put("body", TextUtils.isEmpty(order.getProductDesc()) ? order.getProductName() : order.getProductDesc());

            json.put("pay_type", payType);
            addCommonParams(json);

            DebugLogger.log("order_create params: " + json.toString());

            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);

            String reqUrl = buildUrl(baseUrl + "pay/make_order", params);

            DebugLogger.log("order_create url: " + reqUrl);

            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitRole(final String userId, RoleData roleData, int action, FinishCallback callback) {
        // Reports role data for userId; action selects the endpoint below.
        HashMap<String, String> params;
        try {
            JSONObject json = new JSONObject();
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            json.put("user_id", userId);
            json.put("server_id", roleData.getServerId());
            json.put("server_name", roleData.getServceName());
            json.put("role_id", roleData.getRoleId());
            json.put("role_name", roleData.getRoleName());
            json.put("role_level", roleData.getRoleLevel());
            // vip_level is sent as a string by appending "", while role_level and balance go out
            // as returned.
            json.put("vip_level", roleData.getVipLevel() + "");
            json.put("balance", roleData.getUserMoney());
            addCommonParams(json);

            DebugLogger.log("roleLogin params: " + json.toString());

            String p = AesCbcFacade.encryptAes(json.toString(), key);
            params = buildParams(ts, p);

            String reqUrl = null;

            // action 0 posts to role/add, 1 to role/login and 2 to role/level; these are the
            // values createRole, loginRoleDelayed and roleLevel pass.
            if (action == 0) {
                reqUrl = buildUrl(baseUrl + "role/add", params);
                DebugLogger.log("apiRoleCreate url: " + reqUrl);
            } else if (action == 1) {
                reqUrl = buildUrl(baseUrl + "role/login", params);
                DebugLogger.log("apiRoleLogin url: " + reqUrl);
            } else if (action == 2) {
                reqUrl = buildUrl(baseUrl + "role/level", params);
                DebugLogger.log("apiRoleLevel url: " + reqUrl);
            }

            postRequest(reqUrl, params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void roleLevel(final String userId, final RoleData roleData) {
        // Level report with no caller callback; the reply is only logged.
        submitRole(userId, roleData, 2, new FinishCallback() {
            @Override
            public void onFinish(String result) {
                DebugLogger.log(result);
            }
        });
    }

    public void loginRoleDelayed(final String userId, final RoleData roleData) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread; otherwise the constructor throws.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                submitRole(userId, roleData, 1, new FinishCallback() {
                    @Override
                    public void onFinish(String result) {
                        DebugLogger.log(result);
                    }
                });
            }
        };

        // After 2000 ms the handler sends the role login report (action 1); the reply is only
        // logged.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    public void createRole(final String userId, final RoleData roleData) {

        // New-role report (action 0); the reply is only logged.
        submitRole(userId, roleData, 0, new FinishCallback() {
            @Override
            public void onFinish(String result) {
                DebugLogger.log(result);
            }
        });
    }

    public void verifyCode(String phoneEmail, String code, FinishCallback callback) {
        // Checks a reset code at user/forgot_check, sending email and code with the common fields.
        // ts is read after addCommonParams here, which leaves the payload unchanged because ts is
        // not a field inside it.
        JSONObject jsonObject = new JSONObject();
        String reqUrl = "";
        HashMap<String, String> params;
        try {
            jsonObject.put("email",phoneEmail);
            jsonObject.put("code",code);
            addCommonParams(jsonObject);
            DebugLogger.log("参数加密前 = " + jsonObject.toString());
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            String p = AesCbcFacade.encryptAes(jsonObject.toString(), key);
            params = buildParams(ts, p);
            reqUrl = buildUrl(baseUrl + "user/forgot_check", params);
            DebugLogger.log("apiVerifyCode url = " + reqUrl);
            // The map is null, so ts and p reach the server only through the URL query.
            postRequest(reqUrl, null, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePassword(String email, String newPwd ,String confirmPwd ,String code, FinishCallback callback) {
        // Sends email, both password fields and the code to index/user/forgot_pwd; as in
        // verifyCode, only the URL carries ts and p.
        JSONObject jsonObject = new JSONObject();
        String reqUrl = "";
        HashMap<String, String> params;
        try {
            jsonObject.put("email",email);
            jsonObject.put("new_pwd",newPwd);
            jsonObject.put("confirm_pwd",confirmPwd);
            jsonObject.put("code",code);
            addCommonParams(jsonObject);
            String ts = System.currentTimeMillis() / 1000 + "";
            String apikey = Md5Hasher.md5(ts);
            String key = ParamEncoder.compressKey(apikey + apikey);
            String p = AesCbcFacade.encryptAes(jsonObject.toString(), key);
            params = buildParams(ts, p);
            reqUrl = buildUrl(baseUrl + "index/user/forgot_pwd", params);
            DebugLogger.log("apiForgetPasswordUpdate url = " + reqUrl);
            postRequest(reqUrl, null, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleLoginResult(int loginType, String userName, String password, String result) {
        // Turns a login reply into the current Session; a null result leaves all state untouched.
        // When userName is null or "", the name and password from the reply are used; otherwise
        // the caller's credentials are kept.
        if (result != null) {
            UserInfo userInfo = UserInfo.fromJson(result);
            Session session = new Session();
            session.reg_time = userInfo.getRegTime();
            session.sessionId = userInfo.getUserId();
            session.sign = userInfo.getSignValue();
            session.timestamp = userInfo.getTimestamp();
            session.cpUserId = userInfo.getCpUserId();
            if (TextUtils.isEmpty(userName)) {
                session.userName = userInfo.getUserName();
                session.password = userInfo.getPassword();
            } else {
                session.userName = userName;
                session.password = password;
            }
            session.loginType = loginType;
            // One Session object is shared through TempData and SessionManager, so changes made
            // through either are seen by both.
            TempData.getInstance().user = session;
            SessionManager.getInstance().session = session;

            // openid-based login modes don't persist the session
            if (loginType == ResultCodes.getInstance().loginTypeGoogle ||
                    loginType == ResultCodes.getInstance().loginTypeFacebook ||
                    loginType == 8 ||
                    loginType == 7) {
            } else {
                persistSession(session);
            }
            // Preferences are written for every login type, including the ones that skip
            // persistSession.
            saveSession(session);

        }
    }

    public void persistSession(final Session session) {
        // Saves on BackgroundExecutor and returns before the write finishes. Guest sessions go to
        // SessionStore only; other types are also added to UserStore as an Account.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SessionStore.getInstance(GameSdkImpl.getInstance().mApplicationContext).saveSession(session);
                if (session.loginType == ResultCodes.getInstance().loginTypeGuest) {
                    return;
                }
                saveAccount(session);
            }
        });
    }

    public void loadImage(String url, final ValueCallback callback) {

        // The stream is read and decoded on the calling thread, which blocks until decoding ends;
        // the callback also runs on that thread.
        InputStream is = HttpUtil.openGetStream(url);
        // A stream that could not be opened gives the callback null.
        if (is == null) {
            callback.onResult(null);
            return;
        }

        final Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap temp = null;
        // On API 21 and newer an undecodable image is replaced by a bundled drawable looked up by
        // name; below API 21 a null bitmap is passed on as null.
        if (bitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Context ac = GameSdkImpl.getInstance().mApplicationContext;
            Drawable drawable = ac.getDrawable(ac.getResources().getIdentifier("gowan_nodata_cat", "drawable", ac.getPackageName()));
            temp = toBitmap(drawable);
        } else {
            temp = bitmap;
        }
        callback.onResult(temp);
    }

    public String buildUrl(String reqUrl, HashMap<String, String> params) {
        // Appends params as a query string, "?" before the first pair and "&" before each next
        // one. Order follows HashMap iteration, and names and values are appended verbatim, with
        // null or empty values written as empty, e.g. ts=5 and an empty p give url?ts=5&p= or
        // url?p=&ts=5. A null map returns reqUrl unchanged.
        if (params != null) {
            StringBuffer sb = null;
            Iterator<String> iter = params.keySet().iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                String value = params.get(name);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(name).append("=").append(value);
            }
            reqUrl = reqUrl + sb.toString();
        }

        return reqUrl;
    }

    public void postRequest(final String reqUrl, final Map<String, String> params, final FinishCallback callback) {
        // Queues the POST on BackgroundExecutor and returns at once. A JSON reply is turned back
        // into text and posted to the main Looper, and the wrapper callback tolerates a null
        // caller callback.
        BackgroundExecutor.getInstance().execute(() -> {
            JSONObject result = HttpUtil.postForJson(reqUrl, params);
            if (result != null) {

                String serverRetStr = result.toString();
                DebugLogger.log("请求返回内容：" + serverRetStr);
                new ResponseHandler(Looper.getMainLooper(), new FinishCallback() {
                    @Override
                    public void onFinish(String content) {
                        if (callback != null) {
                            callback.onFinish(content);
                        }
                    }
                }).deliverResult(serverRetStr);
            } else {
                // The test is a plain substring match on the whole URL, query included, so any URL
                // containing notify takes this path. The logEvent result is ignored.
                if (reqUrl.contains("notify")) {
                    try {
                        getInstance().logEvent("oversea_sdk_httpPost", "no_received_request", reqUrl, "request_error", new FinishCallback() {
                            @Override
                            public void onFinish(String content) {

                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    OrderManager.saveUrlOrder(GameSdkImpl.getInstance().mApplicationContext,reqUrl,params);
                } else {
                    // A failed request is answered with an empty reply; a notify is kept and sent
                    // again instead.
                    new ResponseHandler(Looper.getMainLooper(), callback).deliverResult("");
                }
                DebugLogger.log("请求异常，接口：" + reqUrl);
            }
        });
    }


    /**
     * A non-zero code returns the server's msg text in place of decrypted data, so callers get
     * either plain JSON or an error message from the same method; a missing code counts as 0.
     * Otherwise data.d is decrypted with a key derived from data.ts the same way requests derive
     * theirs.
     */
    public String decryptResponse(String response) throws JSONException {
        JSONObject respJson = new JSONObject(response);
        if (respJson.optInt("code") != 0) {
            return respJson.optString("msg");
        }

        JSONObject dataJson = respJson.optJSONObject("data");
        String encrypted = dataJson.optString("d");
        String ts = dataJson.optString("ts");
        String apikey = Md5Hasher.md5(ts);
        String key = ParamEncoder.compressKey(apikey + apikey);
        String decrypted = AesCbcFacade.decryptAes(encrypted, key);
        DebugLogger.log("decrypt result: " + decrypted);
        return decrypted;
    }

    /**
     * Runs a result on the thread of the given Looper; postRequest always uses the main Looper, so
     * callbacks run on the UI thread. A null callback makes deliverResult do nothing.
     */
    public class ResponseHandler {

        private Handler mHandler = null;
        private FinishCallback callback;

        public ResponseHandler(Looper looper, FinishCallback callback) {
            mHandler = new Handler(looper);
            this.callback = callback;
        }

        public void deliverResult(final String content) {
            if (callback != null) {
                mHandler.post(() -> callback.onFinish(content));
            }
        }
    }

    /**
     * The constant names are what sendEmail sends as send_type, so renaming one changes the value
     * the server receives.
     */
    public enum SendEmailType {
        forgot_pwd, // 忘记密码
        bind_mail, // 绑定邮箱
        unbind_mail, // 解绑邮箱
        delete_account;//删除账号
    }


    /**
     * Only calls callback with "" at once; nothing is sent, and a null callback throws
     * NullPointerException. The IOException is declared but never thrown here.
     */
    public void logEvent(final String logName, String event, String detail, String status, final FinishCallback callback) throws IOException {
        callback.onFinish("");
    }
}
