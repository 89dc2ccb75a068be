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
    public int loginTypeGoogle = 3;
    public final int loginTypeFacebook = 4;
    public final int codeRoleSubmit = 7;
    public final int codeCancel = 8;
    public final int loginTypeGuest = 9;
    public final int codeExit = 6;
    public final int codeFinish = 11;


    /**
     * Reads the shared instance, not this object; it throws if getInstance has never been called.
     * Google, Facebook and the types 7, 8 and 11 count as third-party logins.
     */
    public boolean isThirdPartyLoginType(int status){
        return status == instance.loginTypeGoogle  || status == instance.loginTypeFacebook || status == instance.codeRoleSubmit
                ||status == instance.codeFinish
                || status == instance.codeCancel;
    }
}
