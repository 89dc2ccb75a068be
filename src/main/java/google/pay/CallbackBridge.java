/*
 * Passes a new StringCallback to Notifier.show that forwards each JSON string to the caller's
 * callback unchanged.
 */
package google.pay;

import android.content.Context;

import app.support.Notifier;
import app.callback.StringCallback;

public class CallbackBridge {

    public static void bridgeCallback(Context context, StringCallback callback) {
        Notifier.getInstance().show(context, new StringCallback() {
            @Override
            public void onResult(String jsonParams) {
                callback.onResult(jsonParams);
            }
        });
    }
}
