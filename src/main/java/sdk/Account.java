/*
 * Holds one login's user name, password, login type and a times count, and renders the name,
 * password and times as brace-wrapped text for AccountList.toJson.
 */
package sdk;

public class Account {
    private int loginType = 0;
    private String userName;
    private String password;
    private long times;

    public Account() {
    }

    public Account(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Keys are written without quotes and values are inserted as they are. For example, name a,
     * password b and times 0 give {userName:"a",userPassword:"b",times:"0"}, and loginType is left
     * out.
     */
    public String toJsonString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        stringBuffer.append("userName:\"" + userName + "\",");
        stringBuffer.append("userPassword:\"" + password + "\",");
        stringBuffer.append("times:\"" + times + "\"");
        stringBuffer.append("}");
        return stringBuffer.toString();
    }

    public Long getTimes() {
        return times;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setTimes(Long times) {
        this.times = times;
    }
}
