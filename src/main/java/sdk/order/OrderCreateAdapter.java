/*
 * Forwards a channel plugin's init, logout and exit calls unchanged to the game's SDKCallback. For
 * createOrder, it asks GameSdkImpl to create the order and then parses the reply into the caller's
 * OrderInfo. A non-zero code shows the server msg, reports a failed pay and passes the reply on.
 * Code 0 fills in the order id, channel product id and amount, stores the order, then passes the
 * reply on.
 */
package sdk.order;

import android.app.Activity;
import android.text.TextUtils;

import com.bradalia.api.ApiClient;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.sdk.InnerOrderInfo;
import com.bradalia.sdk.OrderInfo;
import com.bradalia.sdk.BradaliaGameManger;

import net.FinishCallback;

import sdk.advert.AdvertReportDispatcher;
import sdk.listener.OrderCreator;
import sdk.listener.SdkListener;
import sdk.listener.SdkPlugin;

import app.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateAdapter implements SdkListener, OrderCreator {
    SdkPlugin sdkPlugin;
    Activity activity;
    /**
     * Game-side callback that onInitFinished, onLogout and onExit call directly.
     */
    BradaliaGameManger.SDKCallback callback;
    AdvertReportDispatcher advertDispatcher;
    public OrderCreateAdapter(Activity activity, BradaliaGameManger.SDKCallback callback, SdkPlugin sdkPlugin, AdvertReportDispatcher dispatcher) {
        this.activity = activity;
        this.sdkPlugin = sdkPlugin;
        this.callback = callback;
        this.advertDispatcher = dispatcher;
    }
    @Override
    public void onInitFinished(boolean ok) {
        callback.onInitFinished(ok);
    }
    @Override
    public void onLogout() {
        callback.onLogout();
    }
    @Override
    public void onExit(boolean confirmed) {
        callback.onExit(confirmed);
    }
    @Override
    public void createOrder(final OrderInfo orderInfo, final String payType, FinishCallback callback) {
        GameSdkImpl.getInstance().orderCreate(orderInfo, payType, new FinishCallback() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // A failed order is reported in a fixed order: the toast, then
                    // onPayFinished(false), then answerPay(false), and last the caller's callback
                    // with the raw reply.
                    if (code!=0) {
                        ToastHelper.showToastIn(activity, json.optString("msg"));
                        GameSdkImpl.getInstance().mSdkCallback.onPayFinished(false, null);
                        GameSdkImpl.getInstance().answerPay(false);
                        callback.onFinish(response);
                        return;
                    }
                    String data = json.optString("data");
                    String jsonStr = "";

                    // Throws JSONException if data is not a JSON object, and the catch below
                    // reports a failed pay.
                    JSONObject decodeJson = new JSONObject(data);
                    String encrypted = decodeJson.optString("d");

                    // encrypted payload is decoded from the full response
                    if(!TextUtils.isEmpty(encrypted)){
                        jsonStr = ApiClient.getInstance().decryptResponse(response);
                    }else{
                        jsonStr = data;
                    }

                    // Either way, the result must be a JSON object. Missing order_id or
                    // channel_product_id values become empty strings through optString.
                    decodeJson = new JSONObject(jsonStr);

                    String orderId = decodeJson.optString("order_id");
                    String amount = decodeJson.optString("amount_pay");
                    String productId = decodeJson.optString("channel_product_id");

                    orderInfo.setAldOrderId(orderId);
                    orderInfo.setChannelProductId(productId);
                    // Throws NumberFormatException on a missing or non-numeric amount_pay, which
                    // the catch below reports as a failed pay.
                    orderInfo.setAmount(Double.parseDouble(amount));

                    // Stored before the caller's onFinish runs.
                    InnerOrderInfo.getInstance().setOrderInfo(orderInfo);

                    callback.onFinish(response);

                } catch (JSONException | NumberFormatException e) {
                    // Also an empty reply, which a failed request gives.
                    e.printStackTrace();
                    GameSdkImpl.getInstance().mSdkCallback.onPayFinished(false, null);
                    GameSdkImpl.getInstance().answerPay(false);
                }
            }
        });

    }
}
