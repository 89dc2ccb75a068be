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

    GoogleNotifyTask(String p1, String p2, String p3, String p4, String p5) {
        this.purchaseData = p1;
        this.orderNo = p2;
        this.productId = p3;
        this.token = p4;
        this.payType = p5;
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
