package app.callback;

/**
 * 回调接口 （void callBack();）
 */
public interface Callback {
    /**
     * Takes no arguments; ApiSpace calls it only after initialization succeeds.
     */
    void callBack();
}
