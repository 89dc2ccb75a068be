package app.callback;

/**
 * Receives an operation's outcome passed back as one string.
 */
public interface StringCallback {
    /**
     * @param result 操作结果
     */
    public void onResult(String result);
}
