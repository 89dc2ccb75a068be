/*
 * Wraps a caller's FinishCallback so that replies to URLs containing "notify" are checked first: a
 * non-zero code is logged as an analytics event, then the reply is passed on unchanged.
 */
package com.bradalia.api;

import android.util.Log;

import java.io.IOException;

import net.FinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

class NotifyCallback implements FinishCallback {
    final String url;
    final FinishCallback callback;
    final ApiClient client;

    NotifyCallback(ApiClient client, String url, FinishCallback callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onFinish(String result) {

        if (url.contains("notify")){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // optInt gives 0 for a missing code, so only an explicit non-zero value is logged.
                if (jsonObject.optInt("code")!=0){
                    FinishCallback fc =new FinishCallback(){
                        @Override
                        public void onFinish(String result) {
                            Log.d("WX-httpPost---result",result);
                        }
                    };

                    ApiClient.getInstance().logEvent("oversea_sdk_httpPost", "received_request", url, String.valueOf(jsonObject.optInt("code")), fc);
                }
            } catch (JSONException e) {

            }catch(IOException e){
                e.printStackTrace();
            }

        }


        // Reached for every URL and also after JSON or IO errors, so the wrapped callback still
        // gets the raw result.
        callback.onFinish(result);
    }

}
