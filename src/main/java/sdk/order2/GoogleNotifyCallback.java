package sdk.order2;

import net.FinishCallback;

/**
 * Callback for Google purchase results
 */
class GoogleNotifyCallback implements FinishCallback {

    final GoogleNotifyTask task;

    GoogleNotifyCallback(GoogleNotifyTask p1) {
        this.task = p1;
    }

    @Override
    public void onFinish(String result) {
        OrderManager.handleOrderResult(true, result, task.orderNo);
    }
}
