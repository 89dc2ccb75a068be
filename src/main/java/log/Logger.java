package log;

/**
 * Short name for the SDK debug log; it follows DebugLogger's switch.
 */
public class Logger {

    /**
     * This goes through DebugLogger, so nothing is written while its switch is off.
     */
    public static void log(String msg) {
        DebugLogger.log(msg);
    }

    public static void log(String tag, String msg) {
        DebugLogger.log(tag, msg);
    }
}
