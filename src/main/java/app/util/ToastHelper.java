/*
 * Shows long toasts through one reused Toast, created on the first call and only given new text
 * afterwards. showToast relies on setAppContext having run; showToastIn takes the application
 * context of ctx. showOnUiThread shows at once on the main thread and otherwise posts the show to
 * the main looper.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class ToastHelper {
    private static Context appContext;
    private static Toast toast;

    public ToastHelper() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        showOnUiThread();
    }

    public static void showToastIn(Context ctx, String msg) {
        if (toast == null) {
            // Whichever show method runs first fixes the context the shared toast keeps; later
            // calls only change its text.
            toast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        showOnUiThread();
    }


    private static void showOnUiThread() {
        if (toast == null) {
            return;
        }
        // Off the main thread the show is posted to the main looper instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new MainLooperHandler(Looper.getMainLooper());
            handler.post(() -> toast.show());
            return;
        }
        toast.show();
    }

    static class MainLooperHandler extends Handler {

        public MainLooperHandler(@NonNull Looper looper) {
            super(looper);
        }

        /**
         * Only defers to Handler's default, so this handler just runs the Runnables posted to it.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }
}
