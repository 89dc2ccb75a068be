/*
 * Holds the logged-in user's sign, timestamp, ids, name and open type in one shared instance:
 * callers fill it through the setters and turn it into a JSON string for the game with
 * toJsonString.
 */
package com.bradalia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user handed to the game.
 */
public class UserData {

    /**
     * Created once when the class loads, so every getInstance call returns this same object, and a
     * setter called anywhere changes what all later readers see.
     */
    private static final UserData instance = new UserData();

    private String sign;
    private String timestamp;
    private String userId;
    private String userName;
    private String cpUserId;
    private int openType;

    public static UserData getInstance() {
        return instance;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCpUserId(String cpUserId) {
        this.cpUserId = cpUserId;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Keys are snake_case. A String field still null is dropped from the output, since put with a
     * null value removes the key, while open_type is always written, as 0 if never set.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("timestamp", timestamp);
            json.put("user_id", userId);
            json.put("user_name", userName);
            json.put("cp_user_id", cpUserId);
            json.put("open_type", openType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
