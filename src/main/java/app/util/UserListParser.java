/*
 * Turns JSON shaped as {"list":[{"userName":...,"userPassword":...,"times":...}]} into an
 * AccountList, setting times only where an entry has it.
 */
package app.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.Account;
import sdk.AccountList;

public class UserListParser {
    public static AccountList parseAccountList(String content) {
        AccountList accountList = null;
        try {
            // An empty string returns null; a null one throws, is caught below and also returns
            // null.
            if (content.length() <= 0) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            accountList = new AccountList();
            ArrayList<Account> accounts = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String userName = object.getString("userName");
                String password = object.getString("userPassword");

                Account account = new Account(userName, password);

                if (object.has("times")) {
                    account.setTimes(object.getLong("times"));
                }

                accounts.add(account);

            }
            accountList.setAccounts(accounts);

        } catch (Exception e) {
            // Errors before the AccountList exists give null; an error while reading an entry
            // gives an AccountList whose accounts were never set.
            e.printStackTrace();
        }
        return accountList;
    }
}
