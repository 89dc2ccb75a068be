/*
 * Reads settings from a properties file bundled in the app's assets; the three getters pass fixed
 * keys with an empty default. Every call reopens and parses the whole file, so nothing is cached.
 */
package app.util;

import android.content.Context;

import log.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 本地配置
 */
public class AssetConfig {

    private static String configFileName = "vndjgpsdkconf.ini";

    /**
     * Falls back to defaultValue when ctx is null, the file can't be read, or the key is missing
     * or empty; otherwise returns the value trimmed, so "GAME_APPID=123 " gives "123".
     */
    public static String getConfig(Context ctx, String key, String defaultValue) {
        if (ctx == null) {
            DebugLogger.log("readConfigFromFile context is null");
            return defaultValue;
        }
        String value = null;
        try {
            Properties properties = loadProperties(ctx, configFileName);
            value = properties.getProperty(key, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = defaultValue;
        if (value != null && value.length() != 0) {
            result = value.trim();
        } else {
            DebugLogger.log("no key: " + key);
        }
        return result;
    }

    /**
     * The stream is closed in finally on every path; a load failure is logged and rethrown so
     * getConfig can use its default.
     */
    private static Properties loadProperties(Context ctx, String configFileName) throws IOException {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = ctx.getResources().getAssets().open(configFileName);
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return properties;
    }

    public static String getAppId(Context ctx) {
        return getConfig(ctx, "GAME_APPID", "");
    }

    public static String getChannelId(Context ctx) {
        return getConfig(ctx, "GAME_CHANNELID", "");
    }

    public static String getGameId(Context ctx) {
        return getConfig(ctx, "GAME_GAMEID", "");
    }
}
