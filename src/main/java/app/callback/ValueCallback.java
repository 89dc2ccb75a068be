package app.callback;

/**
 * 回调接口 （void onResult(Object value); 回传数据）
 */
public interface ValueCallback {
    /**
     * @param value 返回参数，由具体实现定义
     */
    void onResult(Object value);
}
