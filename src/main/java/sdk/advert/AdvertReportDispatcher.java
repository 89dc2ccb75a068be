/*
 * Holds a list of AdvertListener and passes each status or extra event to all of them in the order
 * they were added. The constructor registers the Firebase and AppsFlyer trackers, unless the
 * report switch holds a value other than "true". In that case the list starts empty, and
 * dispatches do nothing until addListener is called.
 */
package sdk.advert;

import android.content.Context;

import com.bradalia.common.module.advert.conts.AdvertStatusEnum;
import com.bradalia.sdk.GameSdkImpl;

import analytics.AppsFlyerTracker;
import analytics.FirebaseTracker;

import log.DebugLogger;
import app.util.AssetConfig;

import java.util.ArrayList;
import java.util.List;

public class AdvertReportDispatcher {
    private List<AdvertListener> listeners;
    private static boolean reportEnabled = false;

    public AdvertReportDispatcher() {
        this.listeners = new ArrayList<>();
        reportEnabled = true;
        // Reads the context from GameSdkImpl, so that context must be set before the first
        // dispatcher is built. The default "true" leaves reporting on.
        if(!AssetConfig.getConfig(GameSdkImpl.getInstance().mApplicationContext,"ADVERT_REPORT_SWITCH","true").equals("true")){
            return;
        }

        this.addListener(FirebaseTracker.getInstance());
        this.addListener(AppsFlyerTracker.getInstance());
    }

    public void addListener(AdvertListener listener){
        // Null is ignored. Duplicates are kept, so a listener added twice receives each report
        // twice.
        if (listener == null){
            return;
        }
        listeners.add(listener);
    }

    public void dispatchStatus(Context context, AdvertStatusEnum status,Object data){
        if (listeners.isEmpty()) {
            return;
        }
        for (AdvertListener listener : listeners) {
            listener.onAdvertStatus(context, status, data);
        }
    }

    public void dispatchExtra(Context context, String event,String data){
        // The event is logged even when there is no listener to receive it.
        DebugLogger.log("额外上报事件："+event);
        if (listeners.isEmpty()) {
            return;
        }
        for (AdvertListener listener : listeners) {
            listener.onExtraReport(context, event, data);
        }
    }
}
