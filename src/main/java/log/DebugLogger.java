package log;

import android.util.Log;

/**
 * SDK debug log. Writes through android.util.Log while logging is on: the SDK_LOG_SWITCH config
 * turns it on at application start, and init's log_debug turns it on through setDebug.
 */
public class DebugLogger {

    private static final String TAG = "BradaliaSDK";
    private static boolean enabled = false;

    /**
     * Both setters write the same flag, so whichever runs last decides.
     */
    public static void setLogEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setDebug(boolean debug) {
        enabled = debug;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(Object msg) {
        log(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null" before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }
}
