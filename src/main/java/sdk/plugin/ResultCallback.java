package sdk.plugin;

import sdk.model.ResultInfo;

/**
 * 结果 回调 接口
 */
public interface ResultCallback {

    /**
     * Receives the outcome of a plugin call as one ResultInfo.
     */
    public void onResult(ResultInfo result);
}
