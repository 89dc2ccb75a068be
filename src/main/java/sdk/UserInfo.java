/*
 * Holds a user's account profile parsed from a server JSON reply. fromJson fills only the id,
 * timestamp, sign, name, password, phone, email, registration time and cp_user_id. Every other
 * field stays null unless set elsewhere, and only name and password have setters. The remaining
 * getters return their fields unchanged, some under names that differ from the field they read.
 */
package sdk;

import org.json.JSONException;
import org.json.JSONObject;

import log.DebugLogger;

public class UserInfo {
    private int userId;
    private String accessToken;
    private long regTime;
    private String userName;
    private String password;
    private String cpUserId, phone, nickname, avatarUrl, email, lastLoginIp, deviceId, userType, sdkChannel;
    private String timestamp, sign, region, language, birthday;
    private String gender, fbAccount, twitterAccount, referrer;
    private String extraFour, extraThree, extraTwo, extraOne, platform;
    /**
     * These extras are public and nothing in this class sets them. getEmail2, getPhone2, getSign2,
     * getBindStatus and getClientVersion return extraFive through extraNine in that order, and
     * extraTen has no getter.
     */
    public String extraFive = null, extraSix = null, extraSeven = null, extraEight = null, extraNine = null, extraTen = null;

    /**
     * Returns null only when the JSON is malformed. Missing keys turn into empty strings, or 0 for
     * user_id and reg_time.
     */
    public static UserInfo fromJson(String jsonString) {
        UserInfo userInfo = new UserInfo();
        try {
            // The raw reply is logged before it is parsed.
            DebugLogger.log(jsonString);
            JSONObject json = new JSONObject(jsonString);
            // optInt and optLong give 0 when a key is missing or not numeric, and a numeric string
            // such as "12" is converted to 12.
            userInfo.userId = json.optInt("user_id");
            // optString gives an empty string for a missing key.
            userInfo.timestamp = json.optString("timestamp");
            userInfo.sign = json.optString("sign");
            userInfo.userName = json.optString("user_name");
            userInfo.password = json.optString("password");
            userInfo.phone = json.optString("phone");
            userInfo.email = json.optString("email");
            userInfo.regTime = json.optLong("reg_time");
            userInfo.cpUserId = json.optString("cp_user_id");
            return userInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when user_id was missing or not numeric in the parsed reply.
     */
    public int getUserId() {
        return userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSignValue() {
        return sign;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pwd) {
        password = pwd;
    }
    public String getPhoneNumber() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getChannelTag() {
        return sdkChannel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserType() {
        return userType;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFacebookId() {
        return fbAccount;
    }

    public String getTwitterId() {
        return twitterAccount;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * Returns 0 when reg_time was missing in the parsed reply.
     */
    public long getRegTime() {
        return regTime;
    }

    public String getCpUserId(){
        return cpUserId;
    }



    public String getPlatform(){
        return platform;
    }

    public String getRegion(){
        return region;
    }
    public String getLanguage(){
        return language;
    }
    public String getExtraOne(){
        return extraOne;
    }
    public String getExtraTwo(){
        return extraTwo;
    }
    public String getExtraThree(){
        return extraThree;
    }
    public String getExtraFour(){
        return extraFour;
    }
    public String getEmail2(){
        return extraFive;
    }
    public String getPhone2(){
        return extraSix;
    }
    public String getSign2(){
        return extraSeven;
    }
    public String getBindStatus(){
        return extraEight;
    }
    public String getClientVersion(){
        return extraNine;
    }
}
