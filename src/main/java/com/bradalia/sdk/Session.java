/*
 * Session of the logged-in user; it is serializable and converts to and from a compact JSON object
 * whose keys are single letters. buildJson and parseJson use the same nine keys, so parsing a
 * buildJson result restores those fields, while lastLoginTime and uuid are never written and keep
 * their values. GameSdkImpl compares loginType with the Google login type before it looks up the
 * profile photo.
 */
package com.bradalia.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户基本信息
 */

public class Session implements Serializable, JsonParseInterface {
    private static final long serialVersionUID = 2L;
    // a  会话id
    public int sessionId = 0;
    // b
    public String userName;
    // c
    public String password;
    // f 登录类型
    public int loginType;
    // g 登录是的时间戳
    public String timestamp;
    // h 登录密钥
    public String key;
    // i 登录请求签名
    public String sign;
    public long lastLoginTime;
    // l 注册时间
    public long reg_time;
    // n 用户注册标识符(用户账号)
    public String cpUserId;
    public String uuid;

    @Override
    public String toString() {
        return "Session{" +
                "sessionId=" + sessionId +
                ", cpUserId='" + cpUserId + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", autoLogin=" + loginType +
                ", timestamp='" + timestamp + '\'' +
                ", key='" + key + '\'' +
                ", sign='" + sign + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", reg_time=" + reg_time +
                ", uuid='" + uuid + '\'' +
                '}';
    }

    @Override
    public JSONObject buildJson() {
        // Returns null if a put throws JSONException, so callers have to handle a null result.
        JSONObject jsonObject = null;
        try {
            JSONObject result = new JSONObject();
            result.put("a", sessionId);
            result.put("b", userName);
            result.put("c", password);
            result.put("f", loginType);
            result.put("g", timestamp);
            result.put("h", key);
            result.put("i", sign);
            result.put("l", reg_time);
            result.put("n", cpUserId);

            jsonObject = result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void parseJson(JSONObject json) {

        if (json == null) return;

        try {
            // A missing or JSON-null key gives 0, 0L or null. A value of the wrong type, such as
            // "x" under a, throws; fields already read stay set and the later ones keep their old
            // values.
            this.sessionId = json.isNull("a") ? 0 : json.getInt("a");
            this.userName = json.isNull("b") ? null : json.getString("b");
            this.password = json.isNull("c") ? null : json.getString("c");
            this.loginType = json.isNull("f") ? 0 : json.getInt("f");
            this.timestamp = json.isNull("g") ? null : json.getString("g");
            this.key = json.isNull("h") ? null : json.getString("h");
            this.sign = json.isNull("i") ? null : json.getString("i");
            this.reg_time = json.isNull("l") ? 0L : json.getLong("l");
            this.cpUserId = json.isNull("n") ? null : json.getString("n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShortName() {
        // Same key that buildJson uses for userName.
        return "b";
    }
}
