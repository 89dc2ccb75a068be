/*
 * Keeps a short list of saved accounts in an encrypted JSON file under the cache directory, with a
 * save count per account and the most-used one first. saveAccount also hands the name and password
 * to UserPrefsSaver, then decrypts and parses the file through UserListParser, rebuilds the list
 * and writes it back encrypted. All three file operations lock on the shared path string, and the
 * first getInstance call must pass a Context, since the constructor fixes the path from it.
 */
package app.util;

import android.content.Context;

import app.crypto.StringEncryptor;
import sdk.Account;
import sdk.AccountList;
import sdk.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class UserStore {

    private static UserStore instance = null;
    /**
     * Static and set by the constructor, so it is empty until getInstance first runs; it doubles
     * as the lock for file access.
     */
    private static String filePath = "";

    private UserStore(Context ctx) {
        filePath = this.getFilePath(ctx);
    }

    /**
     * Builds the instance from ctx on the first call only; later calls ignore ctx. A null ctx
     * makes the constructor throw, which is logged and null returned.
     */
    public static UserStore getInstance(Context ctx) {
        try {
            if (instance == null) {
                synchronized (UserStore.class) {
                    instance = new UserStore(ctx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Joins all lines with no separators, then decrypts. A missing path or a non-regular file
     * gives ""; a read or decrypt error gives the raw text read so far.
     */
    private String readUserData() {
        String content = "";
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }
            if (file.isFile()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = "";
                while ((line = br.readLine()) != null) {
                    content += line;
                }
                br.close();
                StringEncryptor codec = new StringEncryptor();
                return codec.decrypt(content);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private void writeUserData(String content) {
        try {
            File file = new File(filePath);
            // Keeps everything up to and including the last slash, e.g. ".../Android/data/ald/"
            // for ".../USER.DAT", so missing parent folders can be created.
            String folderPath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            File folder = new File(folderPath);
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }

            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }

            // false means overwrite, so each write replaces the whole file with the newly
            // encrypted JSON.
            FileWriter fileWriter = new FileWriter(file, false);
            StringEncryptor codec = new StringEncryptor();
            fileWriter.write(codec.encrypt(content));
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFilePath(Context ctx) {
        return ctx.getCacheDir() + "/Android/data/ald/" + "USER.DAT";
    }

    public synchronized void saveAccount(Account account, Context ctx) {
        if (account == null) {
            return;
        }
        try {
            //存入SharedPreferences
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(account.getUserName());
            userInfo.setPassword(account.getPassword());
            UserPrefsSaver.saveUserInfo(ctx, userInfo);

            synchronized (filePath) {
                AccountList accountList = UserListParser.parseAccountList(readUserData());
                ArrayList<Account> newAccounts = new ArrayList<>();

                // No stored list or an empty one starts fresh: the saved account alone, with a
                // count of one.
                if (accountList == null || accountList.getAccounts().size() == 0) {
                    accountList = new AccountList();
                    account.setTimes(1L);
                    newAccounts.add(account);
                } else {
                    int times = 0;
                    //默认取第0个，找出次数最多的帐号
                    long maxTimes = accountList.getAccounts().get(0).getTimes();
                    Account mostUsedAccount = accountList.getAccounts().get(0);
                    // Strict > keeps the earliest of equal counts, so counts [2, 5, 5] pick the
                    // second entry.
                    for (int i = 1; i < accountList.getAccounts().size(); i++) {
                        if (accountList.getAccounts().get(i).getTimes() > maxTimes) {
                            maxTimes = accountList.getAccounts().get(i).getTimes();
                            mostUsedAccount = accountList.getAccounts().get(i);
                        }
                    }
                    // If no stored count is above zero, the saved account counts as most used,
                    // goes first, and stored entries with its name are skipped below.
                    if (maxTimes == 0) {
                        mostUsedAccount = account;
                    }

                    //相等则+1
                    if (mostUsedAccount.getUserName().equals(account.getUserName())) {
                        // The saved account takes the place of the stored one, so a new password
                        // is kept.
                        account.setTimes(mostUsedAccount.getTimes() + 1);
                        newAccounts.add(account);
                    } else {
                        // A different name puts the most-used account first and the saved one
                        // second; the counter starts at one for that extra entry.
                        newAccounts.add(mostUsedAccount);
                        newAccounts.add(account);
                        times = 1;
                    }

                    // Copies other stored accounts in order until the counter passes three, so the
                    // list never exceeds five entries.
                    for (int i = 0; i < accountList.getAccounts().size(); i++) {
                        if (times > 3) {
                            break;
                        }
                        String storedUserName = accountList.getAccounts().get(i).getUserName();
                        if (!mostUsedAccount.getUserName().equals(storedUserName)) {
                            Account accountOld = accountList.getAccounts().get(i);
                            // The saved name's stored entry is not copied; its count plus one
                            // moves onto the account being saved. E.g. stored [A:3, B:5, C:1],
                            // saving C gives [B:5, C:2, A:3].
                            if (account.getUserName().equals(storedUserName)) {
                                account.setTimes(accountOld.getTimes() + 1);
                            } else {
                                newAccounts.add(accountOld);
                                times += 1;
                            }
                        }
                    }
                }
                accountList.setAccounts(newAccounts);
                writeUserData(accountList.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches stored entries by user name and rewrites the file right after each removal.
     */
    public synchronized void removeAccount(Account account, Context ctx) {
        if (account == null) {
            return;
        }
        try {
            synchronized (filePath) {
                AccountList accountList = UserListParser.parseAccountList(readUserData());
                if (accountList != null && accountList.getAccounts().size() != 0) {
                    for (int i = 0; i < accountList.getAccounts().size(); i++) {
                        if (account.getUserName().equals(accountList.getAccounts().get(i).getUserName())) {
                            accountList.getAccounts().remove(i);
                            writeUserData(accountList.toJson());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed list, or null when the file is missing, empty or unparsable; it takes
     * only the path lock, not the instance lock.
     */
    public ArrayList<Account> getAccounts() {
        try {
            synchronized (filePath) {
                AccountList accountList = UserListParser.parseAccountList(readUserData());
                if (accountList == null) {
                    return null;
                }
                return accountList.getAccounts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
