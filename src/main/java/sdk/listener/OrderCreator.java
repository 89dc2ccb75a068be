/*
 * Creates an order for a pay type and replies through a FinishCallback.
 */
package sdk.listener;

import com.bradalia.sdk.OrderInfo;

import net.FinishCallback;

public interface OrderCreator {
    void createOrder(OrderInfo orderInfo, String payType, FinishCallback callback);
}
