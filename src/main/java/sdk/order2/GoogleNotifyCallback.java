/*
 * Forwards the server's reply to a Google purchase notification to OrderManager as a
 * current-purchase result, keyed by the task's order number.
 */
package sdk.order2;

import net.FinishCallback;

/**
 * Callback for Google purchase results
 */
class GoogleNotifyCallback implements FinishCallback {

    final GoogleNotifyTask task;

    GoogleNotifyCallback(GoogleNotifyTask task) {
        this.task = task;
    }

    @Override
    public void onFinish(String result) {
        OrderManager.handleOrderResult(true, result, task.orderNo);
    }
}
