/*
 * Mutable result holder with a code, message, data and time. Code starts at -1, msg starts empty,
 * and data and time start null.
 */
package sdk.model;

public class ResultInfo {
    /**
     * 结果码
     */
    public int code = -1;
    /**
     * 提示信息
     */
    public String msg = "";
    /**
     * 请求数据
     */
    public String data;

    public String time;

    @Override
    public String toString() {
        return "ResultInfo [code=" + code + ", msg=" + msg + ", data=" + data + ", time=" + time + "]";
    }
}
