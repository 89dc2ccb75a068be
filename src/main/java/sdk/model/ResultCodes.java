package sdk.model;

/**
 * Status codes; the constructor is public, so getInstance is not the only way to get an object.
 */
public class ResultCodes {
    private static ResultCodes instance;

    public ResultCodes() {}

    public static ResultCodes getInstance() {
        if (instance == null) {
            instance = new ResultCodes();
        }
        return instance;
    }
    public int state = 0;
    public final int codeInit = 1;
    public final int codeLogin = 2;
    public int codePay = 3;
    public final int codeLogout = 4;
    public final int codeRoleSubmit = 7;
    public final int codeCancel = 8;
    public final int codeRetry = 9;
    public final int codeExit = 6;
    public final int codeFinish = 11;


    /**
     * Reads the shared instance, not this object; it throws if getInstance has never been called.
     * Pay, logout, role submit, finish and cancel count as terminal.
     */
    public boolean isTerminalStatus(int status){
        return status == instance.codePay  || status == instance.codeLogout || status == instance.codeRoleSubmit
                ||status == instance.codeFinish
                || status == instance.codeCancel;
    }
}
