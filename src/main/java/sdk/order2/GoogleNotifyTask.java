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

    final String purchaseData;
    final String orderNo;
    final String productId;
    final String token;
    final String payType;

    GoogleNotifyTask(String amount, String orderNo, String packageName, String productId, String purchaseToken) {
        this.purchaseData = amount;
        this.orderNo = orderNo;
        this.productId = packageName;
        this.token = productId;
        this.payType = purchaseToken;
    }

    @Override
    public void run() {
        AdvertManager.getInstance().report(GameSdkImpl.getInstance().mApplicationContext,
                AdvertStatusEnum.SDK_PAY_FINISH, purchaseData);
        ApiClient.getInstance().createGoogleOrder(orderNo, productId, token, payType,
                AssetConfig.getConfig(GameSdkImpl.getInstance().mActivity, "google-signin-client_id", ""),
                purchaseData, new GoogleNotifyCallback(this));
    }
}
