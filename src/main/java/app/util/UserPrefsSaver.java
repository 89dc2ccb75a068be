/*
 * Copies the non-null fields of a UserInfo into the private "yeah_user" preferences file and
 * writes them in one commit. Only the user name and password are encrypted with StringEncryptor;
 * all other fields are stored as plain text. Most getters go to a key with a different name, so
 * the pairings below are the only record of which key holds which field.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.crypto.StringEncryptor;
import sdk.UserInfo;

public class UserPrefsSaver {

    public static void saveUserInfo(Context ctx, UserInfo userInfo) {
        String userData = "yeah_user";
        SharedPreferences sp = ctx.getSharedPreferences(userData, ctx.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // Getter and key names differ, e.g. getBirthday is stored under "id", getPlatform under
        // "dateline" and getAccessToken under "activateFlag"; readers must use the key strings.
        String id = userInfo.getBirthday();
        String username = userInfo.getUserName();
        String password = userInfo.getPassword();
        String initFromid = userInfo.getReferrer();
        String dateline = userInfo.getPlatform();
        String phone = userInfo.getPhoneNumber();
        String email = userInfo.getEmail2();
        String score = userInfo.getLastLoginIp();
        String isview = userInfo.getDeviceId();
        String type = userInfo.getPhone2();
        String weiboId = userInfo.getSign2();
        // The channel tag is stored as "token", while getExtraTwo goes to "secret" and
        // getExtraFour to "status".
        String token = userInfo.getChannelTag();
        String secret = userInfo.getExtraTwo();
        String status = userInfo.getExtraFour();
        String mobile = userInfo.getExtraThree();
        String isauto = userInfo.getLanguage();
        String phonetype = userInfo.getNickname();
        String operators = userInfo.getEmail();
        // getBindStatus lands under "net" and getRegion under "ishasSD".
        String net = userInfo.getBindStatus();
        String sysversion = userInfo.getClientVersion();
        String ishasSD = userInfo.getRegion();
        String screen = userInfo.getExtraOne();
        String timestamp = userInfo.getTimestamp();
        String sign = userInfo.getSignValue();
        String activateflag = userInfo.getAccessToken();
        // A null field skips its put, so a value saved earlier under that key stays instead of
        // being cleared.
        if (id != null) {
            edit.putString("id", id);
        }
        if (username != null) {
            // The user name is stored under "name", in encrypted form like the password below.
            edit.putString("name", new StringEncryptor().encrypt(username));
        }
        if (password != null) {
            edit.putString("password", new StringEncryptor().encrypt(password));
        }
        if (initFromid != null) {
            edit.putString("initFromid", initFromid);
        }
        if (dateline != null) {
            edit.putString("dateline", dateline);
        }
        if (phone != null) {
            edit.putString("phone", phone);
        }
        if (email != null) {
            edit.putString("email", email);
        }
        if (score != null) {
            edit.putString("score", score);
        }
        if (isview != null) {
            edit.putString("isview", isview);
        }
        if (type != null) {
            edit.putString("type", type);
        }
        if (weiboId != null) {
            edit.putString("weiboId", weiboId);
        }
        if (token != null) {
            edit.putString("token", token);
        }
        if (secret != null) {
            edit.putString("secret", secret);
        }
        if (status != null) {
            edit.putString("status", status);
        }
        if (mobile != null) {
            edit.putString("mobile", mobile);
        }
        if (isauto != null) {
            edit.putString("isauto", isauto);
        }
        if (phonetype != null) {
            edit.putString("phonetype", phonetype);
        }
        if (operators != null) {
            edit.putString("operators", operators);
        }
        if (net != null) {
            edit.putString("net", net);
        }
        if (sysversion != null) {
            edit.putString("sysversion", sysversion);
        }
        if (ishasSD != null) {
            edit.putString("ishasSD", ishasSD);
        }
        if (screen != null) {
            edit.putString("screen", screen);
        }
        if (timestamp != null) {
            edit.putString("timestamp", timestamp);
        }
        if (sign != null) {
            edit.putString("sign", sign);
        }
        if (activateflag != null) {
            edit.putString("activateFlag", activateflag);
        }
        // commit writes every put at once and blocks until done; UserStore.saveAccount calls this
        // with a fresh UserInfo given only a name and password.
        edit.commit();
    }
}
