/*
 * Wraps the Google Play Billing client in one shared instance that connects to the store, launches
 * one-item in-app purchases and consumes what was bought. startBillingConnection must run first:
 * it builds the static client, and both its purchase listener and its after-connect query send
 * each purchase to consumePurchase. startPurchase checks the connection, then either calls
 * launchPurchaseFlow directly or reconnects and re-enters startPurchase through the main-thread
 * handler. The "googleOrder" preferences written before each launch keep the order and product
 * ids, and consumePurchase falls back on them when a purchase carries none. Each consume first
 * notifies the order server, then asks the store to consume the purchase.
 */
package google.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bradalia.api.ApiClient;
import com.bradalia.sdk.GameSdkImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.ResourceUtil;
import app.util.ToastHelper;
import net.FinishCallback;
import log.DebugLogger;
import log.Logger;
import sdk.SessionManager;
import sdk.order2.OrderManager;

public class BillingManager {
    /**
     * Shared by every call and null until startBillingConnection builds it; startPurchase checks
     * for null, but querySkuDetails, reconnectBilling and queryPurchases use it directly, so
     * startBillingConnection has to run before any of them.
     */
    private static BillingClient billingClient;

    /**
     * Private, so InstanceHolder makes the only instance.
     */
    private BillingManager() {
    }

    /**
     * Holder idiom: the instance is made when getInstance first touches this class, and class
     * initialization runs once, so concurrent first calls still get one instance.
     */
    private static class InstanceHolder {
        private static final BillingManager instance = new BillingManager();
    }

    public static BillingManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 查询商品信息，并且发送GooglePay支付的请求
     */
    private void launchPurchaseFlow(String orderId, String payAmount, String productId) {
        // Looks up the single product id, then opens the store dialog on the SDK activity. The
        // dialog carries the session id as account id and the SDK order id as profile id, and
        // consumePurchase reads that profile id back to tie the purchase to its order. If the
        // client is disconnected, querySkuDetails connects first.
        Logger.log("querySkuPurchaseAndLaunchBillingFlow()");
        // querySkuDetails takes a list, and one id is all that is looked up here.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        Logger.log("google pay productId : " + productId);
        // 根据商品ID查询商品信息
        querySkuDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                Logger.log("querySkuPurchase() " + billingResult.getResponseCode());
                Logger.log("getDebugMessage() " + billingResult.getDebugMessage());
                int responseCode = billingResult.getResponseCode();
                // A product the store does not sell comes back as an empty list.
                if (responseCode != BillingClient.BillingResponseCode.OK || list.isEmpty()) {
                    return;
                }
                for (SkuDetails skuDetails : list) {
                    DebugLogger.log("购买时的商品：" + skuDetails.toString());
                }
                // Only the first result is used; with one id queried, that is the requested
                // product.
                BillingFlowParams param = BillingFlowParams.newBuilder()
                        .setSkuDetails(list.get(0))
                        .setObfuscatedAccountId(String.valueOf(SessionManager.getInstance().session.sessionId))
                        .setObfuscatedProfileId(orderId)
                        .build();
                // Stores the ids under "googleOrder" so consumePurchase can recover them when a
                // purchase comes back without them; each launch overwrites the previous one, so
                // only the latest order is kept. apply writes in the background.
                SharedPreferences.Editor edit = GameSdkImpl.getInstance().mActivity.getSharedPreferences("googleOrder", Context.MODE_PRIVATE).edit();
                edit.putString("orderId", orderId);
                edit.putString("productId", productId);
                edit.apply();
                // An empty amount or order id stops here, after the prefs were already written,
                // so no billing dialog opens.
                if (TextUtils.isEmpty(payAmount) || TextUtils.isEmpty(orderId)) {
                    return;
                }
                //  支付 弹窗过程  开启
                BillingResult result = billingClient.launchBillingFlow(GameSdkImpl.getInstance().mActivity, param);
                // The launch code is only logged; whether the user actually paid arrives later in
                // the PurchasesUpdatedListener set up in startBillingConnection.
                int launchResponseCode = result.getResponseCode();

                DebugLogger.log("谷歌弹窗启动：" + launchResponseCode + "  透传订单：" + orderId);
            }

        });

    }


    /**
     * 消耗商品
     *
     * @param purchase google平台返回的商品信息
     */
    private void consumePurchase(Purchase purchase) {
        // Logs the purchase, fills missing ids from the stored prefs, and stops for any state
        // other than PURCHASED. Otherwise it tells the order server first, then consumes
        // asynchronously, which lets the same one-time product be bought again.
        DebugLogger.log("consumeProduct()");
        SharedPreferences sharedPreferences = GameSdkImpl.getInstance().mActivity.getSharedPreferences("googleOrder", Context.MODE_PRIVATE);
        // The profile id is the SDK order id set in launchPurchaseFlow; it is filled from prefs
        // below if it comes back empty or null.
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        // Only the first SKU is read; a purchase from launchPurchaseFlow holds one product.
        String productId = purchase.getSkus().get(0);
        String purchaseToken = purchase.getPurchaseToken();
        // Event payload with fields joined by "||". For example, order "A1", product "gem_100",
        // token "t" and package "p" give "A1||gem_100||t||p". It is built before the prefs
        // fallback, so it shows the ids exactly as the purchase gave them.
        String payload = orderId + "||" + productId + "||" + purchaseToken + "||" + purchase.getPackageName();
        try {
            // Sent for every purchase that reaches this method, pending or not; an IOException is
            // only printed and the consume goes on.
            ApiClient.getInstance().logEvent("oversea_sdk_google", "pay_ConsumeOwnedPurchases", payload, "consume-success", new FinishCallback() {
                @Override
                public void onFinish(String data) {
                    Log.d("google---result", data);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The fallback values come from the most recent launch, so with several orders started
        // they belong to the last one.
        if (TextUtils.isEmpty(orderId)) {
            orderId = sharedPreferences.getString("orderId", "");
        }
        if (TextUtils.isEmpty(productId)) {
            productId = sharedPreferences.getString("productId", "");
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            purchaseToken = sharedPreferences.getString("purchaseToken", "");
        }
        // A purchase that is still pending, or in any other non-PURCHASED state, is logged and
        // left unconsumed. The server is not notified in that case.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            try {
                ApiClient.getInstance().logEvent("oversea_sdk_google", "pay_if_PURCHASED", payload, "consume-success", new FinishCallback() {
                    @Override
                    public void onFinish(String data) {
                        Log.d("google---result", data);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // 先通知服务器
        OrderManager.notifyGoogleConsume(orderId, purchase.getPackageName(), productId, purchaseToken);
        // The store consume uses the purchase's own token, not the token value that may have been
        // filled from prefs.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The result is logged either way; a non-OK code just returns and nothing is retried from
        // here.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                // 消耗结果回调
                DebugLogger.log("谷歌消耗商品 结果回调 " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage() + " 线程：" + Looper.myLooper());
                try {
                    ApiClient.getInstance().logEvent("oversea_sdk_google", "pay_consumeResponseListener", payload + "|| billingResult.getResponseCode():" + billingResult.getResponseCode(), "consume-success", new FinishCallback() {
                        @Override
                        public void onFinish(String data) {
                            Log.d("google---result", data);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // 消耗成功
                DebugLogger.log("谷歌消耗商品成功" + outToken + " purchase.getSkus().toString():" + purchase.getSkus().get(0).toString());
            }

        };
        // 消耗商品
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Returns early only when an existing client is connected. Otherwise a new client replaces the
     * static one, so a client that was built but is no longer connected is dropped rather than
     * reused.
     */
    public void startBillingConnection() {
        if (billingClient != null) {
            if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                return;
            }
        }

        // Receives the outcome of every purchase flow launched through this client.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
                Logger.log("billingResult.getResponseCode():" + billingResult.getResponseCode() +
                        " billingResult .getDebugMessage():" + billingResult.getDebugMessage());
                // USER_CANCELED does nothing. Any code not handled by a case shows the store's
                // debug message as a toast.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        // The OK and ITEM_ALREADY_OWNED branches both consume every purchase
                        // given.
                        for (Purchase purchase : purchases) {
                            // Each purchase is consumed first and then reported with only its
                            // first SKU.
                            consumePurchase(purchase);
                            try {
                                ApiClient.getInstance().logEvent("oversea_sdk_google", "BillingClient.BillingResponseCode.OK", purchase.getSkus().get(0), "consume", new FinishCallback() {
                                    @Override
                                    public void onFinish(String data) {
                                        Log.d("google---result", data);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        // The store may name no purchase here; the owned ones are then queried.
                        if (purchases == null) {
                            // queryPurchases consumes whatever the store still reports as owned,
                            // which clears the item so it can be bought again.
                            queryPurchases();
                            break;
                        }
                        for (Purchase purchase : purchases) {
                            consumePurchase(purchase);
                            try {
                                ApiClient.getInstance().logEvent("oversea_sdk_google", "BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED", purchase.getSkus().get(0), "consume", new FinishCallback() {
                                    @Override
                                    public void onFinish(String data) {
                                        Log.d("google---result", data);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        ToastHelper.showToast(billingResult.getDebugMessage());

                }
            }
        };
        // The client is built on the SDK activity. enablePendingPurchases is required by the
        // billing library before it accepts purchases that complete later.
        billingClient = BillingClient.newBuilder(GameSdkImpl.getInstance().mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // After a successful setup, owned purchases are queried so that ones never consumed, for
        // example because the app stopped before the consume, are finished now.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                queryPurchases();
            }

            // Disconnection is only noticed later: startPurchase and querySkuDetails check the
            // state and reconnect when needed.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


    /**
     * Entry point used by GoogleSignInPlugin.startPayment. Does nothing before
     * startBillingConnection has built a client. When disconnected, reconnectBilling posts message
     * 1 with the three arguments, and the handler calls startPurchase again, so the retry repeats
     * the connection check.
     */
    public void startPurchase(String orderId, String payAmount, String productId) {
        if (billingClient == null) return;
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            launchPurchaseFlow(orderId, payAmount, productId);
        } else {
            reconnectBilling(1, orderId, payAmount, productId);
        }
    }


    /**
     * 通过商品Id查询商品信息
     *
     * @param productIdList 商品ID 集合
     * @param listener      查询结果回调函数
     */
    public void querySkuDetails(final List<String> productIdList, final SkuDetailsResponseListener listener) {
        // When disconnected, it connects first and runs the query in the setup callback. If setup
        // fails, the listener is never called, so launchPurchaseFlow does not continue.
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            DebugLogger.log("ald sdk querySkuDetails error:" + billingClient.getConnectionState());
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    DebugLogger.log("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // 失败处理
                        return;
                    }
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // INAPP selects one-time products, not subscriptions.
                    params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), listener);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    DebugLogger.log("google billingClient.onBillingServiceDisconnected");
                }
            });
        } else {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), listener);
        }
    }

    /**
     * 重连Billing
     *
     * @param what      重连成功后发送的消息类型
     * @param purchaseArgs 消息携带的参数
     */
    private void reconnectBilling(final int what, final String... purchaseArgs) {
        // what picks the handler action. For 1, purchaseArgs must be order id, amount and product
        // id in that order, because handleMessage reads indexes 0, 1 and 2.
        DebugLogger.log("reStartConnectionGoogle() " + what);
        // startPurchase only calls this when the client is not connected.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                DebugLogger.log("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // On failure the user sees a message looked up by resource name, followed by the
                // store's code and debug message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // 失败处理
                    ToastHelper.showToastIn(GameSdkImpl.getInstance().mApplicationContext, GameSdkImpl.getInstance().mApplicationContext.getString(ResourceUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_check_google_play_tips")) + "\n" + "code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());

                } else {
                    // The message goes through the main-looper handler, so the purchase is
                    // relaunched on the main thread whatever thread the setup callback runs on.
                    Message message = new Message();
                    message.what = what;
                    if (what == 1) {//购买商品
                        List<String> strings = new ArrayList<>();
                        for (String arg : purchaseArgs) {
                            strings.add(arg);
                        }
                        message.obj = strings;
                    }
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DebugLogger.log("google billingClient.onBillingServiceDisconnected");
            }


        });
    }

    // 主线程的Handler
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Case 1 unpacks the list built in reconnectBilling and retries the purchase; case 2
            // reruns queryPurchases.
            switch (msg.what) {
                case 1://购买商品
                    // Unchecked cast; it works because reconnectBilling stores a List<String> in
                    // obj for what == 1.
                    List<String> stringList = (List<String>) msg.obj;
                    startPurchase(stringList.get(0), stringList.get(1), stringList.get(2));
                    break;
                case 2://查询购买信息
                    queryPurchases();
                    break;
            }
        }
    };

    /**
     * Asks the store for owned INAPP purchases and sends each one to consumePurchase, so purchases
     * that were paid but never consumed get completed. Runs after a successful connection and when
     * ITEM_ALREADY_OWNED arrives without a purchase list.
     */
    private void queryPurchases() {
        DebugLogger.log("queryPurchases()");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                DebugLogger.log("queryPurchases()-->onQueryPurchasesResponse:Message=" + billingResult.getDebugMessage() + " code=" + billingResult.getResponseCode());

                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // The count is only logged; an empty list simply skips the loop.
                int listSize = list.size();
                DebugLogger.log("queryPurchases()-->onQueryPurchasesResponse-->谷歌查询到需要补单单号数量:" + String.valueOf(listSize));
                for (Purchase purchase : list) {
                    consumePurchase(purchase);
                    try {
                        ApiClient.getInstance().logEvent("oversea_sdk_google", "queryPurchases", purchase.getSkus().get(0), "consume", new FinishCallback() {
                            @Override
                            public void onFinish(String data) {
                                Log.d("google---result", data);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
