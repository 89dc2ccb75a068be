/*
 * Lazily created singleton that passes every ad report to the single AdvertReportDispatcher it
 * builds on creation. The overload without a context supplies the SDK application context held by
 * GameSdkImpl.
 */
package sdk.advert;

import android.content.Context;

import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.GameSdkImpl;

public class AdvertManager {

    private static AdvertManager instance;

    private AdvertReportDispatcher dispatcher;

    private AdvertManager() {
        dispatcher = new AdvertReportDispatcher();
    }

    public static AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    public void report(Context context, AdvertStatusEnum status, Object data){
        dispatcher.dispatchStatus(context, status,data);
    }
    public void report(AdvertStatusEnum status, Object data){
        // Passes whatever GameSdkImpl holds in mApplicationContext at the moment of the call.
        dispatcher.dispatchStatus(GameSdkImpl.getInstance().mApplicationContext, status,data);
    }

    public void reportExtra(Context context, String event, String data){
        dispatcher.dispatchExtra(context, event,data);
    }

}
