/*
 * Collects Account objects and joins their toJsonString outputs, separated by commas, into one
 * {list:[...]} text.
 */
package sdk;

import java.util.ArrayList;

public class AccountList {
    private ArrayList<Account> accounts = new ArrayList<Account>();

    public AccountList() {
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
    }

    /**
     * Returns null, not an empty list, when there are no accounts. With two accounts A and B it
     * yields {list:[A,B]}, because a comma follows every item but the last.
     */
    public String toJson() {
        StringBuffer stringBuffer = new StringBuffer();
        if (accounts.size() > 0) {
            stringBuffer.append("{list:[");
            for (int i = 0; i < accounts.size(); i++) {
                if (i != (accounts.size() - 1)) {
                    stringBuffer.append(accounts.get(i).toJsonString()).append(",");
                } else {
                    stringBuffer.append(accounts.get(i).toJsonString());
                }
            }
            stringBuffer.append("]}");
            return stringBuffer.toString();
        }
        return null;
    }
}
