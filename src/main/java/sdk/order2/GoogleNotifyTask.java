/*
 * Background job queued by OrderManager.notifyGoogleConsume. It first reports SDK_PAY_FINISH with
 * the amount, then asks ApiClient to create the Google order from the purchase fields and the
 * "google-signin-client_id" asset value, or an empty string when that value is absent. The server
 * reply goes to a GoogleNotifyCallback that holds this task and reads orderNo back from it.
 */
package sdk.order2;

import com.bradalia.api.ApiClient;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.GameSdkImpl;

import app.util.AssetConfig;

import sdk.advert.AdvertManager;

/**
 * Asynchronous notification task for Google purchases
 */
class GoogleNotifyTask implements Runnable {

    final String amount;
    final String orderNo;
    final String packageName;
    final String productId;
    final String purchaseToken;

    GoogleNotifyTask(String amount, String orderNo, String packageName, String productId, String purchaseToken) {
        this.amount = amount;
        this.orderNo = orderNo;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        AdvertManager.getInstance().report(GameSdkImpl.getInstance().mApplicationContext,
                AdvertStatusEnum.SDK_PAY_FINISH, amount);
        ApiClient.getInstance().createGoogleOrder(orderNo, packageName, productId, purchaseToken,
                AssetConfig.getConfig(GameSdkImpl.getInstance().mActivity, "google-signin-client_id", ""),
                amount, new GoogleNotifyCallback(this));
    }
}
