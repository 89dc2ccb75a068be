/*
 * Serializable order that the game passes to the payment flow. The game sets the role, server and
 * product fields; showPayView adds the server's order id, channel product id and amount, and
 * sometimes ext. InnerOrderInfo copies the protected fields and carries the order until the pay
 * result arrives. Two getters don't read their own fields: getUid asks BradaliaGameManger, and
 * getSin returns getRealSign's result.
 */
package com.bradalia.sdk;

import java.io.Serializable;

/**
 * 购买道具类:创建订单需要
 */

public class OrderInfo implements Serializable {
    protected String uid;//用户id
    protected String serverId;
    protected String serverName;
    protected String roleId;//游戏角色id
    protected String roleName;//游戏角色名称
    protected String roleLevel;// 角色等级
    protected String producId;//购买道具编号
    protected String timesTamp;//时间戳
    protected String sin;
    protected String callbackURL; //支付服务器回调游戏地址
    protected String callbackInfo; //透传字段
    protected String cpOrderId; //CP订单号
    protected String aldOrderId; // ald订单号
    protected String channelProductId;//渠道商品编号
    /**
     * Parsed from the server's amount_pay string in showPayView; for example, "6.99" becomes 6.99.
     */
    protected double amount;// 需要支付的金额
    protected int rate;
    /**
     * Starts as an empty string rather than null, and stays non-null unless setUserName is given
     * null.
     */
    protected String userName = "";//透传角色名称
    protected String productName;
    protected String productDesc;
    /**
     * Boxed Boolean, so it stays null until setLanscape is called.
     */
    protected Boolean isLanscape;
    protected String chanleId;
    /**
     * Private, and neither setOrderInfo nor toOrderInfo carries it over, so ext set on one order
     * object doesn't reach the other.
     */
    private String ext;
    private String clientSecret;

    private String getRealSign() {
        return "";
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getAldOrderId() {
        return aldOrderId;
    }

    public void setAldOrderId(String aldOrderId) {
        this.aldOrderId = aldOrderId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getChanleId() {
        return chanleId;
    }

    public void setChanleId(String chanleId) {
        this.chanleId = chanleId;
    }

    public Boolean getLanscape() {
        return isLanscape;
    }

    public void setLanscape(Boolean lanscape) {
        isLanscape = lanscape;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    /**
     * Ignores the uid field and returns the manager's current uid, so a copy made with
     * setOrderInfo reflects the manager, not the source order.
     */
    public String getUid() {
        return BradaliaGameManger.getInstance().getUid();
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    /**
     * Returns getRealSign's result, not the value stored by setSin; the stored sin shows up only
     * in toString.
     */
    public String getSin() {
        return getRealSign();
    }

    public void setSin(String sign) {
        this.sin = sign;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProducId() {
        return producId;
    }

    public void setProducId(String producId) {
        this.producId = producId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Leaves out aldOrderId and channelProductId, and includes clientSecret.
        return "OrderInfo{" +
                "uid='" + uid + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", producId='" + producId + '\'' +
                ", timesTamp='" + timesTamp + '\'' +
                ", sin='" + sin + '\'' +
                ", callbackURL='" + callbackURL + '\'' +
                ", callbackInfo='" + callbackInfo + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", amount=" + amount +
                ", rate=" + rate +
                ", userName='" + userName + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", isLanscape=" + isLanscape +
                ", chanleId='" + chanleId + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
