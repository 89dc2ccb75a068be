/*
 * Runs a device activation request once and records success in preferences, so later checks skip
 * the request. getInstance must run first, because it stores the application context that
 * checkActivation reads. checkActivation calls activate unless the stored ald_activate flag is
 * "true". A reply with code 0 sets the flag. A reply that is not JSON schedules another attempt
 * one second later. Any other code leaves the flag unset, so the next checkActivation call tries
 * again.
 */
package sdk.activation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bradalia.api.ApiClient;

import net.FinishCallback;

import log.Logger;
import app.util.AssetConfig;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AldActivator {

    /**
     * Package name followed directly by the channel id, with no separator. Set only on the first
     * getInstance call.
     */
    static String packageSign;
    private static AldActivator instance;
    private static Context context;
    private ActivateHandler handler;

    /**
     * The first caller's application context is kept for the life of the process; later arguments
     * are ignored.
     */
    public static AldActivator getInstance(Activity activity){
        if(instance==null) {
            instance = new AldActivator();
            AldActivator.context = activity.getApplicationContext();
            packageSign = activity.getPackageName() + AssetConfig.getChannelId(activity);
        }
        return instance;
    }

    private void activate(Context appContext) {
        // The handler uses the main looper, so the delayed retry runs on the main thread whatever
        // thread delivers the reply.
        if(handler==null){
            handler = new ActivateHandler(Looper.getMainLooper());
        }
        ApiClient.getInstance().deviceActivate(new FinishCallback() {
            @Override
            public void onFinish(String response) {
                Logger.log("SDK激活："+response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // Only code 0 counts as success. The flag is stored as the string "true",
                    // which is the exact value checkActivation compares against.
                    if(code==0){
                        PrefsHelper.putString(appContext,"ald_activate","true");
                    }
                } catch (JSONException e) {
                    // retry after a second when the response is not valid JSON
                    if(handler==null){
                        handler = new ActivateHandler(Looper.getMainLooper());
                    }
                    handler.postDelayed(() -> activate(appContext),1000L);
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkActivation(){
        String activate = PrefsHelper.getString(context, "ald_activate");
        if(!activate.equals("true")) {
            activate(context);
        }
    }

    /**
     * Adds no message handling of its own. It serves only as the target for the postDelayed
     * retries.
     */
    static class ActivateHandler extends Handler{
        public ActivateHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }


}
