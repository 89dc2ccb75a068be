/*
 * Keeps payment orders in OrderStore until the server confirms them. saveOrder stores a game
 * order's fields under its order number, and saveUrlOrder stores a URL and body under a random
 * "url_" key. queryPendingOrders replays each stored entry to the server. notifyGoogleConsume logs
 * an event and queues a GoogleNotifyTask. Every reply reaches handleOrderResult, which decides
 * from the code whether to finish the payment, keep the entry or delete it. Replies for stored
 * entries arrive with isCurrentPurchase false; only the Google task's reply arrives as the current
 * purchase.
 */
package sdk.order2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bradalia.api.ApiClient;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.InnerOrderInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.util.PrefsHelper;
import app.util.ToastHelper;

import net.FinishCallback;

import log.DebugLogger;
import log.Logger;

import concurrent.BackgroundExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP order manager, providing methods to save, retrieve, and process orders
 */
public class OrderManager {

    /**
     * Save a game order into the local store
     */
    public static void saveOrder(Context context, String orderNo, String p, String ts, String payType) {
        // If a put fails, the fields added before it are still stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", p);
            jsonObject.put("ts", ts);
            jsonObject.put("payType", payType);
            DebugLogger.log("IapManager saveOrder() pay_type " + payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saving the same orderNo again overwrites the earlier entry.
        OrderStore.putOrder(context, orderNo, jsonObject.toString());
    }

    /**
     * Save a URL template order into the local store
     */
    public static void saveUrlOrder(Context context, String url, Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            // The map is kept as a JSON string inside the entry, and queryPendingOrders later
            // sends it unchanged as the POST body.
            jsonObject.put("map_info", new JSONObject(map).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A random UUID makes each URL order a new entry, and the "url_" prefix is what
        // queryPendingOrders uses to tell the two kinds apart.
        OrderStore.putOrder(context, "url_" + UUID.randomUUID().toString(), jsonObject.toString());
    }

    /**
     * Remove the specified order from the local store
     */
    public static void removeOrder(Context context, String orderNo) {
        OrderStore.removeOrder(context, orderNo);
    }

    /**
     * Query saved orders to make sure pending orders are completed
     */
    public static void queryPendingOrders(Activity activity) {
        Map map = OrderStore.getAllOrders(activity);
        // With nothing stored, no request is sent.
        if (map == null || map.size() <= 0) {
            return;
        }
        Set keys = map.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            // The entry is read again through OrderStore by key instead of taken from the map
            // value.
            String jsonStr = OrderStore.getOrder(activity, key);

            if (key.startsWith("url_")) {
                // URL template type order
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String url = jsonObject.optString("url");
                    String map_info = jsonObject.optString("map_info");

                    // The reply goes to handleOrderResult as a non-current result, which deletes
                    // the entry on success and on failure.
                    ApiClient.getInstance().postJson(url, map_info, new FinishCallback() {
                        @Override
                        public void onFinish(String resultJson) {
                            handleOrderResult(false, resultJson, key);
                        }
                    });
                } catch (JSONException e) {
                    // An entry that does not parse is skipped and stays stored.
                    e.printStackTrace();
                }
            } else {
                // Default game order type
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String p = jsonObject.optString("p");
                    String ts = jsonObject.optString("ts");
                    String payType = jsonObject.optString("payType");
                    DebugLogger.log("IapManager queryOrder() pay_type " + payType);
                    ApiClient.getInstance().payNotify(p, ts, payType, new FinishCallback() {
                        @Override
                        public void onFinish(String resultJson) {
                            handleOrderResult(false, resultJson, key);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notify the server of a consumed Google purchase
     */
    public static void notifyGoogleConsume(String orderNo, String packageName, String productId, String purchaseToken) {
        // The amount is read from preferences under the productId key. An empty orderNo or amount
        // stops the notification before anything is sent.
        String amount = PrefsHelper.getString(GameSdkImpl.getInstance().mActivity, productId);
        if (TextUtils.isEmpty(orderNo) || orderNo.equals("")) {
            return;
        }
        if (TextUtils.isEmpty(amount) || amount.equals("")) {
            return;
        }
        // The fields are joined with "||" into the event payload, for example
        // "o1||pkg||p1||tok||0.99".
        String notifyParams = orderNo + "||" + packageName + "||" + productId + "||" + purchaseToken + "||" + amount;
        try {
            ApiClient.getInstance().logEvent("oversea_sdk_google", "pay_apiCurrentGoogleNotify",
                    notifyParams, "consume-success", new FinishCallback() {
                        @Override
                        public void onFinish(String resultJson) {
                            Log.d("google---result", resultJson);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log("apiCurrentGoogleNotify()");

        // The server notification runs on the background executor, so this method returns before
        // it finishes.
        BackgroundExecutor.getInstance().execute(new GoogleNotifyTask(amount, orderNo, packageName, productId, purchaseToken));
    }

    /**
     * Handle the result of an order callback
     *
     * @param isCurrentPurchase whether the result belongs to the current purchase
     * @param resultJson    result JSON string
     * @param orderNo       key of the stored order
     */
    public static void handleOrderResult(boolean isCurrentPurchase, String resultJson, String orderNo) {
        DebugLogger.log("orderNotifyResult:" + resultJson);
        // Success needs a reply that parses. A reply without "code", such as "{}", gives optInt 0
        // and is treated as success, while unparseable text stays a failure.
        boolean result = false;
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            int code = jsonObject.optInt("code");
            if (code != 0) {
                msg = jsonObject.optString("msg");
            } else {
                result = true;
            }
        } catch (JSONException e) {
            // JSON parse error, ignore
        }

        // On success, a current purchase also fires onPayCallBack, and the entry is deleted either
        // way. A failed current purchase shows the message, reports the failure and keeps the
        // entry. Any other failure deletes the entry.
        if (result) {
            if (isCurrentPurchase) {
                // Payment success
                GameSdkImpl.getInstance().onPayCallBack(result, InnerOrderInfo.getInstance());
            }
            // Remove the order from the local store
            removeOrder(GameSdkImpl.getInstance().mApplicationContext, orderNo);
        } else if (isCurrentPurchase) {
            // msg stays empty when the reply did not parse or had no "msg".
            ToastHelper.showToast(msg);
            // Payment failed
            GameSdkImpl.getInstance().mSdkCallback.onPayFinished(result, InnerOrderInfo.getInstance());
            GameSdkImpl.getInstance().answerPay(result);
        } else {
            // Remove the order from the local store
            removeOrder(GameSdkImpl.getInstance().mApplicationContext, orderNo);
        }
    }
}
