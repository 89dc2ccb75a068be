package sdk.model;

/** 全局配置和状态管理 */
public class GlobalConfig {
    private static GlobalConfig instance;

    private GlobalConfig() {}

    /**
     * Lazy creation is not synchronized, so concurrent first calls could create separate
     * instances.
     */
    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }
    public String token;
    public String userId;
    public Boolean debugFlag;
    public int sessionType = 0;
    public String gameId;
    public  String channel;
    public String extra = "";
    public String extraData = "";
    public int logLevel = 0;
    public String payChannel = "0";
    public String debugPath ="/debug";
    /**
     * Starts at -1 before any login state is recorded.
     */
    public int loginState = -1;
    public boolean loggedIn;
    public boolean autoLogin;
    public boolean sandbox;
    public String serverUrl;
    public boolean debug;
    public boolean debugLog;
}
