package app.util;

import android.content.Context;

/**
 * Keeps the raw init response in the SDK's preferences.
 */
public class InitResultCache {

    /**
     * The preferences key the raw init response is stored under. Anything reading the cached
     * response must use this same key.
     */
    public static final String INIT_RESULT_KEY = "ald_init_result";

    public static void save(Context context, String result) {
        PrefsHelper.putString(context, INIT_RESULT_KEY, result);
    }
}
