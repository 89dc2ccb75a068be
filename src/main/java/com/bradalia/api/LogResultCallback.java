/*
 * Writes the server reply to logcat at debug level under a fixed tag, and does nothing else.
 */
package com.bradalia.api;

import android.util.Log;

import net.FinishCallback;

class LogResultCallback implements FinishCallback {
    final ApiClient client;

    LogResultCallback(ApiClient client) {
        this.client = client;
    }

    @Override
    public void onFinish(String result) {
        Log.d("WX-httpPost---result",result);
    }
}
