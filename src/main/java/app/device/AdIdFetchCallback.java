/*
 * Receives an advertising id from the bridge callback and falls back to the Android ID when that
 * id is empty. It stores the result in DeviceIds' shared static field and persists it under
 * googleIdKey, so a later initAdvertisingId loads it and skips fetching.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import app.callback.StringCallback;
import app.util.PrefsHelper;

class AdIdFetchCallback implements StringCallback {

    final Context context;

    AdIdFetchCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(String aid) {
        if (TextUtils.isEmpty(aid)) {
            DeviceIds.advertisingId = DeviceIds.getAndroidId(context);
        } else {
            DeviceIds.advertisingId = aid;
        }
        PrefsHelper.putString(context, DeviceIds.googleIdKey, DeviceIds.advertisingId);
    }
}
