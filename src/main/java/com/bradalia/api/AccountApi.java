/*
 * Sends a request that binds an email address to a user. The JSON body is encrypted with AES under
 * a key derived from the current Unix time, then posted through the inherited ApiClient helpers,
 * and the server reply goes to the caller's FinishCallback. getInstance creates the singleton and
 * refreshes the cached session id, so it runs before bindMail.
 */
package com.bradalia.api;

import com.bradalia.sdk.ApiSpace;

import java.util.HashMap;

import app.crypto.AesCbcFacade;
import app.crypto.Md5Hasher;
import app.crypto.ParamEncoder;
import log.DebugLogger;

import net.FinishCallback;

import org.json.JSONObject;

import sdk.SessionManager;

public class AccountApi extends ApiClient {

    private static int sessionId;
    static AccountApi instance;
    /**
     * Creates the shared instance on first use; on every call it copies the current session id if
     * a session exists, so the cached id only changes when this method runs.
     */
    public static AccountApi getInstance() {

        if (instance == null) {
            instance = new AccountApi();
        }
        if (SessionManager.getInstance().session != null) {
            sessionId = SessionManager.getInstance().session.sessionId;
        }
        return instance;
    }
    public void bindMail(String email,int userId,String password, String verifyCode, FinishCallback callback) {

        JSONObject jsonObject = new JSONObject();
        String url;
        try {
            jsonObject.put("user_id",userId);
            jsonObject.put("email", email);
            jsonObject.put("code", verifyCode);
            jsonObject.put("password",password);


            addCommonParams(jsonObject);

            // Whole seconds as text, e.g. 1234567 ms becomes "1234"; the same string feeds both
            // the AES key and buildParams.
            String timeString = System.currentTimeMillis() / 1000 + "";
            String md5 = Md5Hasher.md5(timeString);
            String key = ParamEncoder.compressKey(md5 + md5);

            String strJson = jsonObject.toString();
            strJson = AesCbcFacade.encryptAes(strJson, key);
            HashMap<String, String> params = buildParams(timeString, strJson);

            // makes sure apiUrl has been loaded
            ApiSpace.getInstance();
            url = buildUrl(ApiSpace.apiUrl + "user/bind_mail", params);
            // The password is masked on a copy, so only the log line hides it.
            JSONObject loggedParams = new JSONObject(jsonObject.toString());
            loggedParams.put("password", "***");
            DebugLogger.log("bind_mail params = " + loggedParams.toString());
            DebugLogger.log("bind_mail url = " + url);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the request returns here without calling the callback.
            return;
        }

        try {
            postRequest(url, null, callback);
        } catch (Exception ex) {
            try {
                ex.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
