/*
 * Receives the image loaded by ApiClient.loadImage, which SdkMain.shareImage starts on the
 * background executor, and passes it to the secondary slot's share. The share text is the
 * configured title and invitation joined by a newline. A null image shows a localized error toast
 * instead. A share result with code 0 maps to onSuccess and any other code to onFailed.
 */
package sdk;

import android.app.Activity;

import com.bradalia.sdk.ExtendCallBack;

import app.callback.ValueCallback;
import app.util.ResourceUtil;
import app.util.ToastHelper;

import sdk.model.GlobalConfig;
import sdk.model.ResultInfo;
import sdk.plugin.ResultCallback;

class ImageLoadCallback implements ValueCallback {
    final Activity activity;
    final ExtendCallBack extendCallBack;
    final SdkMain sdkMain;

    ImageLoadCallback(SdkMain sdkMain, Activity activity, ExtendCallBack extendCallBack) {
        this.sdkMain = sdkMain;
        this.activity = activity;
        this.extendCallBack = extendCallBack;
    }

    @Override
    public void onResult(Object image) {
        if (image == null) {
            String hint = activity.getResources().getString(ResourceUtil.getResId(activity, "string", "ald_image_info_error"));
            // The toast is posted to the UI thread because this callback runs from the background
            // load.
            activity.runOnUiThread(() -> ToastHelper.showToastIn(activity, hint));
            return;
        }
        sdkMain.channels.secondaryChannel.share(activity, image, GlobalConfig.getInstance().shareTitle + "\n" + GlobalConfig.getInstance().invitation, new ResultCallback() {
            @Override
            public void onResult(ResultInfo info) {
                if (info.code == 0) {
                    extendCallBack.onSuccess();
                } else {
                    extendCallBack.onFailed();
                }
            }
        });
    }
}
