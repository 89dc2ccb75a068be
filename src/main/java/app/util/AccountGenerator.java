/*
 * Generates account names and passwords and checks names and passwords against fixed patterns.
 * generateAccount joins a fixed prefix, the month letter from getMonthCode, the two-digit day of
 * month and six random lowercase letters or digits; generatePassword returns six random decimal
 * digits. The checks use String.matches, so each pattern must cover the whole input.
 */
package app.util;

import log.Logger;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AccountGenerator {

    /**
     * 是否为英文字符
     */
    public static boolean isAlphanumeric(String str) { //英文
        // Without a quantifier this matches only a single letter or digit, so "a" gives true and
        // "ab" gives false.
        return str.matches("^[0-9A-Za-z]");
    }

    /**
     * 只允许字母、数字和下划线
     */
    public static boolean isValidName(String name) {  //数字 英文 下划线
        // Six to 100 letters, digits or underscores: "user_1" passes, while "user1" is one
        // character short.
        return name.matches("^[0-9A-Za-z_]{6,100}$");
    }

    public static boolean isValidPassword(String password) {
        return password.matches("^[a-zA-Z0-9]{6,20}$");
    }

    /**
     * 获取月份英文编号
     */
    public static String getMonthCode() {
        // Indexed by Calendar.MONTH, which is zero-based (January is 0), so the array needs twelve
        // entries.
        String[] monthArr = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"};
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        return monthArr[month];
    }

    /**
     * 生成用户名
     */
    public static String generateAccount() {
        String account = null;
        final String monthCode = getMonthCode(); //当前月份
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String day = sdf.format(new Date());  //当前日期

        try {
            // In March on the 5th, month index 2 gives "c" and the day is "05", so the prefix is
            // "al1c05"; six random characters make twelve in all, which isValidName accepts.
            account = "al1" + monthCode + day;

            char[] letterAndNumber = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                    'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
                    'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            StringBuilder sb = new StringBuilder();
            //生成6位随机数
            for (int i = 0; i < 6; i++) {
                sb.append(letterAndNumber[new Random().nextInt(letterAndNumber.length)]);
            }

            account += sb;

            Logger.log("account = " + account);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return account;
    }

    /**
     * 生成密码
     */
    public static String generatePassword() {
        String password = null;
        try {
            String passwordDigits = "";
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 6; i++) {
                // Each pass appends one digit from 0 to 9, so the password can start with a zero.
                passwordDigits += random.nextInt(10);
            }
            password = passwordDigits;
            Logger.log("password generated");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }
}
