// Stand-in for Google Play Billing's BillingClient: a local store in which nothing is paid unless
// a test asks for it. Flows end USER_CANCELED by default; payNextFlow() makes the next flow pay,
// and the purchase is then held as unconsumed until consumeAsync removes it. A flow for a product
// held unconsumed ends ITEM_ALREADY_OWNED with no purchase list, as the store does. The store is
// static (per process). Every listener is called synchronously on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static final List<String> flows = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static final Set<String> delisted = new HashSet<>();
    private static boolean payNext = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        synchronized (BillingClient.class) {
            clients.add(this);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    // Answers one SkuDetails per requested product id that the store sells.
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (!isDelisted(sku)) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    // Returns OK, and the listener is told the outcome before this returns: ITEM_ALREADY_OWNED for
    // a product held unconsumed, USER_CANCELED, or OK with a new purchase when a test called
    // payNextFlow().
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The connection state is never checked, unlike Play Billing, which answers
        // SERVICE_DISCONNECTED on a client that is not connected. Queries and consume here skip
        // the check too.
        Purchase purchase = null;
        boolean owned = false;
        synchronized (BillingClient.class) {
            flows.add(params.skuDetails.sku + " " + params.obfuscatedProfileId);
            for (Purchase held : unconsumed) {
                owned |= held.getSkus().contains(params.skuDetails.sku);
            }
            if (payNext && !owned) {
                payNext = false;
                purchase = new Purchase(context.getPackageName(), params.skuDetails.sku, newToken(),
                        Purchase.PurchaseState.PURCHASED, params.obfuscatedAccountId, params.obfuscatedProfileId);
                unconsumed.add(purchase);
            }
        }
        if (owned) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
        } else if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    // Answers the unconsumed in-app purchases held by the store.
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            found = unconsumedPurchases();
        }
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            Iterator<Purchase> it = unconsumed.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        BillingResult result = removed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        consumeListener.onConsumeResponse(result, params.purchaseToken);
    }

    private static String newToken() {
        return "token-" + UUID.randomUUID();
    }

    // Test hook: the next billing flow (on any client) pays instead of being canceled.
    public static synchronized void payNextFlow() {
        payNext = true;
    }

    // Test hook: puts a purchased, unconsumed product into the store and returns it.
    public static synchronized Purchase addUnconsumedPurchase(Context context, String productId,
                                                              String obfuscatedAccountId, String obfuscatedProfileId) {
        Purchase purchase = new Purchase(context.getPackageName(), productId, newToken(),
                Purchase.PurchaseState.PURCHASED, obfuscatedAccountId, obfuscatedProfileId);
        unconsumed.add(purchase);
        return purchase;
    }

    // Test hook: the store stops selling a product, so its details are no longer answered.
    public static synchronized void delist(String productId) {
        delisted.add(productId);
    }

    private static synchronized boolean isDelisted(String productId) {
        return delisted.contains(productId);
    }

    // Test hook: "product profile-id" of each flow launched since reset(), oldest first.
    public static synchronized List<String> flows() {
        return new ArrayList<>(flows);
    }

    // Test hook: the billing service goes away, as when the game's process ends: every client
    // built so far is disconnected.
    public static synchronized void disconnectAll() {
        for (BillingClient client : clients) {
            client.connectionState = ConnectionState.DISCONNECTED;
        }
        clients.clear();
    }

    // Test hook: a copy of the purchases not consumed yet.
    public static synchronized List<Purchase> unconsumedPurchases() {
        return new ArrayList<>(unconsumed);
    }

    // Test hook: empties the store, sells every product again and makes the next flow unpaid.
    public static synchronized void reset() {
        unconsumed.clear();
        flows.clear();
        delisted.clear();
        payNext = false;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike Play Billing, whose build() throws when no listener was
         * set or enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;

        private ConnectionState() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
