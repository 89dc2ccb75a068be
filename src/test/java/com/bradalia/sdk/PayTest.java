/*
 * Checks the SDK's pay path from a logged-in game: each test calls pay, lets billing end a flow as
 * canceled, paid or already owned, and then checks the game's callbacks, the server's order, the
 * unconsumed purchases and the SDK's kept orders. Both onPayFinished and the pay call's own
 * callback land in game.events, and payEvents counts the two together. Restarting after
 * disconnectAll checks that a held purchase is delivered and consumed at the next start.
 */
package com.bradalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.Collections;

import gameserver.GameServer;
import sdk.order2.OrderStore;

public class PayTest extends SdkTestBase {

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, so a lambda
     * held only by a local variable could be collected before the order is written.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onFlowOpening;

    private void pay(String productId) {
        // The lambda reads the game field when it runs, so a late call after startGame would land
        // in the new game's events.
        BradaliaSDKManger.getInstance().pay(game, "1", "S1", "r1", "Hero", "10", "60 gems", productId,
                "http://127.0.0.1/cp", "info", 0.99, "cp-1", "Gems", paid -> game.events.add("paid " + paid));
    }

    private int payEvents() {
        return (int) game.events.stream().filter(e -> e.startsWith("onPayFinished") || e.startsWith("paid")).count();
    }

    @Test
    public void paidPurchaseIsConsumedAndReachesGame() throws Exception {
        loginNewAccount();
        BillingClient.payNextFlow();
        pay("gem_60");
        waitFor(() -> lastEvent().equals("paid true"));
        assertTrue(game.events.contains("onPayFinished true"));
        GameServer.Order order = GameServer.orders().get(0);
        assertTrue(order.paid);
        assertEquals(order.orderId, InnerOrderInfo.getInstance().getAldOrderId());
        assertTrue(BillingClient.unconsumedPurchases().isEmpty());
        assertTrue(OrderStore.getAllOrders(game).isEmpty());

        // A purchase restored at a later start reaches the game, not this pay's callback again.
        BillingClient.addUnconsumedPurchase(game, order.channelProductId, String.valueOf(order.userId), order.orderId);
        BillingClient.disconnectAll();
        startGame();
        waitFor(() -> game.events.contains("onPayFinished true"));
        settle();
        // Exactly one event here, onPayFinished from the restore; a second would mean the first
        // pay's callback fired again into the new game's events.
        assertEquals(1, payEvents());
    }

    @Test
    public void canceledFlowTellsNothingAndHeldPurchaseIsRestoredAtNextStart() {
        loginNewAccount();
        pay("gem_60");
        waitFor(() -> BillingClient.flows().size() == 1);
        GameServer.Order order = GameServer.orders().get(0);
        // Each flow is recorded as store product and profile id, so gem_60 opens
        // com.bradalia.gem60 with the server's order id.
        assertEquals(Collections.singletonList("com.bradalia.gem60 " + order.orderId), BillingClient.flows());
        assertEquals(0, payEvents());
        assertFalse(order.paid);

        // The store still holds a paid purchase of this order (its consume never ran); the game
        // starts again and billing connects anew.
        BillingClient.addUnconsumedPurchase(game, order.channelProductId, String.valueOf(order.userId), order.orderId);
        BillingClient.disconnectAll();
        startGame();
        waitFor(() -> GameServer.order(order.orderId).paid);
        assertTrue(BillingClient.unconsumedPurchases().isEmpty());
    }

    @Test
    public void refusedOrderIsShownAndOpensNoFlow() {
        loginNewAccount();
        pay("");
        // Checked without waiting, so the empty id must be refused with a toast before anything
        // runs in the background.
        assertEquals("product id is null", lastToast());
        pay("gem_999");
        waitFor(() -> lastEvent().equals("paid false"));
        assertEquals("unknown product: gem_999", lastToast());
        assertEquals(2, payEvents());
        assertTrue(game.events.contains("onPayFinished false"));
        assertTrue(BillingClient.flows().isEmpty());
    }

    @Test
    public void productTheStoreDoesNotSellOpensNoFlow() throws Exception {
        loginNewAccount();
        BillingClient.delist("com.bradalia.gem60");
        pay("gem_60");
        waitFor(() -> GameServer.orders().size() == 1);
        settle();
        assertTrue(BillingClient.flows().isEmpty());
    }

    @Test
    public void productStillOwnedIsRestoredWhenBoughtAgain() {
        loginNewAccount();
        pay("gem_60");
        waitFor(() -> BillingClient.flows().size() == 1);
        GameServer.Order order = GameServer.orders().get(0);
        // The store holds a paid purchase of that order; buying the product again finds it owned.
        BillingClient.addUnconsumedPurchase(game, order.channelProductId, String.valueOf(order.userId), order.orderId);
        // This second flow ends ITEM_ALREADY_OWNED, and the test expects the held purchase of the
        // first order to be delivered and consumed.
        pay("gem_60");
        waitFor(() -> GameServer.order(order.orderId).paid);
        assertTrue(BillingClient.unconsumedPurchases().isEmpty());
    }

    @Test
    public void payWithServerDownIsAnsweredAsFailed() {
        loginNewAccount();
        GameServer.stop();
        pay("gem_60");
        waitFor(() -> lastEvent().equals("paid false"));
        assertTrue(game.events.contains("onPayFinished false"));
    }

    @Test
    public void notifyThatFailedIsSentAgainAtNextPay() throws Exception {
        loginNewAccount();
        // The stand-in goes down when the billing flow opens, after the order was made.
        onFlowOpening = (prefs, key) -> GameServer.stop();
        game.getSharedPreferences("googleOrder", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(onFlowOpening);
        BillingClient.payNextFlow();
        pay("gem_60");
        // Kept twice: as the order's notify and as the request that failed.
        waitFor(() -> OrderStore.getAllOrders(game).size() == 2);
        GameServer.Order order = GameServer.orders().get(0);
        assertFalse(order.paid);
        assertEquals(0, payEvents());

        // Restarts on the same port the SDK was set up with; the next pay resends the kept notify,
        // and the kept orders empty.
        GameServer.start(GameServer.port());
        pay("gem_300");
        waitFor(() -> OrderStore.getAllOrders(game).isEmpty());
        assertTrue(order.paid);
    }
}
