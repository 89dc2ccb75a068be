/*
 * Lazily created singleton made of public mutable fields for share, update, float view, pay, log
 * and customer service settings. Callers read and write the fields directly, with no locking.
 */
package sdk.model;

/** 全局配置和状态管理 */
public class GlobalConfig {
    private static GlobalConfig instance;

    private GlobalConfig() {}

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }
    public String invitation;
    public String fansUrl;
    /**
     * A boxed Boolean, so it stays null until assigned, unlike the primitive flags, which default
     * to false.
     */
    public Boolean floatPayStatus;
    public int showAppraise = 0;
    public String shareImage;
    public  String shareUrl;
    public String updateMsg = "";
    public String updateUrl = "";
    public int updateLevel = 0;
    public String reportType = "0";
    public String switchCipher ="/debug";
    /**
     * Starts at -1 before init sets an update way.
     */
    public int updateWay = -1;
    public boolean showFloatView;
    public boolean logDebug;
    public boolean showCustomerService;
    public String shareTitle;
    public boolean cutPay;
    public boolean sandboxMode;
}
