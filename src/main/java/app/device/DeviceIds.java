/*
 * Collects device identifiers, and keeps the advertising id and composite device id in static
 * fields that live for the whole process. initAdvertisingId first loads a persisted id. Otherwise
 * it fetches one on a background thread, falling back to the bridge callback or Notifier.
 * getAdvertisingId returns whatever id is set, or else the Android ID, which it also stores.
 * buildDeviceId caches the app id joined to an MD5 of the package name and Android ID.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.crypto.Md5Hasher;
import log.DebugLogger;
import app.support.Notifier;
import concurrent.BackgroundExecutor;
import app.util.AssetConfig;
import app.util.PrefsHelper;

import google.pay.CallbackBridge;

/**
 * Aggregates device identifiers: resolution, advertising id, androidId, model and a composite
 * device id.
 */
public class DeviceIds {

    /**
     * Preferences key shared by this class and both callback classes.
     */
    public static String googleIdKey = "google_id_key";

    /**
     * Package-private so the callbacks can write it. It is also set by the background task and by
     * getAdvertisingId.
     */
    static String advertisingId = null;

    private static String cachedDeviceId = null;

    public static String getDeviceId(final Context context) {
        String deviceId = DeviceIds.buildDeviceId(context);
        return deviceId;
    }

    public static String getScreenResolution(final Context context) {
        int width, height;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        return width + "*" + height;
    }

    public static String getUtmaId(final Context context) {
        // A stored value takes priority. Otherwise the MD5 of the advertising id is computed on
        // every call and not stored.
        if (TextUtils.isEmpty(PrefsHelper.getString(context, "getUtma"))) {
            String id = Md5Hasher.md5(getAdvertisingId(context));
            return id;
        } else {
            return PrefsHelper.getString(context, "getUtma");
        }
    }

    public static String getAndroidId(final Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                // A null setting becomes the literal "null", while an exception leaves "".
                androidId = "null";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    /**
     * Initialize Google Advertising Id (async).
     */
    public static void initAdvertisingId(Context mCtx) {
        DebugLogger.log("googleAdvertisingIdInit start ");
        if (!TextUtils.isEmpty(PrefsHelper.getString(mCtx, DeviceIds.googleIdKey))) {
            DeviceIds.advertisingId = PrefsHelper.getString(mCtx, DeviceIds.googleIdKey);
        }

        // A persisted or already-set id skips the background fetch entirely.
        if (!TextUtils.isEmpty(advertisingId)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                // When limited tracking is enabled, the id is not read, so advertisingId stays
                // empty and the bridge fallback below runs.
                final boolean limitAdTracking = AdvertisingIdClient.getAdvertisingIdInfo(mCtx).isLimitAdTrackingEnabled();
                if (!limitAdTracking) {
                    // getAdvertisingIdInfo blocks, which is why both calls stay inside the
                    // executor task.
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(mCtx).getId();
                    PrefsHelper.putString(mCtx, googleIdKey, advertisingId);
                    DebugLogger.log("googleAdvertisingIdInit end: " + advertisingId);
                }

                // If getAdvertisingId has meanwhile stored the Android ID, the field is non-empty
                // and the bridge call is skipped.
                if (TextUtils.isEmpty(advertisingId)) {
                    CallbackBridge.bridgeCallback(mCtx, new AdIdFetchCallback(mCtx));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from the id lookup, is routed to the retry callback
                // through Notifier.
                Notifier.getInstance().show(mCtx, new AdIdRetryCallback(mCtx));
            }
        });
    }

    /**
     * Get Google Advertising Id (fallback to androidId).
     */
    public static String getAdvertisingId(Context mCtx) {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        } else {
            // Because the fallback is stored, a later initAdvertisingId returns early without
            // fetching the real advertising id.
            advertisingId = DeviceIds.getAndroidId(mCtx);
            return advertisingId;
        }
    }

    public static String buildDeviceId(Context ctx) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        } else {
            // A null app id is concatenated as the text "null". The result looks like appId + "."
            // + 32 hex characters.
            cachedDeviceId = AssetConfig.getAppId(ctx) + "." + Md5Hasher.md5(ctx.getPackageName() + getAndroidId(ctx));
        }
        if (cachedDeviceId == null) {
            cachedDeviceId = "";
        }
        return cachedDeviceId;
    }


    public static String getDeviceModel() {
        String model = "";
        try {
            // Reads the static Build.MODEL field, and returns "" if that throws.
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
