/*
 * Reads and writes typed values in one private SharedPreferences file shared by every helper, so
 * all keys live in one namespace. Each helper first calls getPrefs, which also creates the shared
 * codec on first use. Writes use commit, which blocks until the value is on disk; missing keys
 * read back as 0, false or an empty string.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.crypto.StringEncryptor;

public class PrefsHelper {

    private static StringEncryptor codec = null;

    //通用类型文件
    private static SharedPreferences getPrefs(Context ctx) {
        if (ctx == null) {
            return null;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("gowan_commonsdk_sp", Context.MODE_PRIVATE);
        if (codec == null) {
            codec = new StringEncryptor();
        }
        return prefs;
    }

    /**
     * Unlike putString and getString, the int, long and boolean helpers do not check for null
     * prefs, so a null context throws.
     */
    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences preferences = getPrefs(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context ctx, String key, long value) {
        SharedPreferences preferences = getPrefs(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context ctx, String key) {
        // A key stored earlier with another type makes the getter throw ClassCastException instead
        // of returning the default.
        return getPrefs(ctx).getLong(key, 0);
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences preferences = getPrefs(ctx);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context ctx, String key, Boolean value) {
        SharedPreferences preferences = getPrefs(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        // A null Boolean throws NullPointerException when it is unboxed for putBoolean.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean getBoolean(Context ctx, String key) {
        SharedPreferences preferences = getPrefs(ctx);
        return preferences.getBoolean(key, false);
    }

    public static int getInt(Context ctx, String key) {
        SharedPreferences preferences = getPrefs(ctx);
        return preferences.getInt(key, 0);
    }

    public static String getString(Context ctx, String key) {
        SharedPreferences preferences = getPrefs(ctx);
        if (preferences == null) {
            return "";
        }
        // A null context and a missing key both come back as "", so callers can't tell them apart.
        return preferences.getString(key, "");
    }
}
