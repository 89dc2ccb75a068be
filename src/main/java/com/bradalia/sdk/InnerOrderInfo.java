/*
 * Holds one shared copy of the order being paid. showPayView copies the server-filled order in
 * with setOrderInfo, and the pay-result path turns it back into a new OrderInfo with toOrderInfo.
 * getInstance creates the instance on its first call, and later calls return the same object.
 */
package com.bradalia.sdk;

/**
 * 购买道具类:创建订单需要
 */

public class InnerOrderInfo extends OrderInfo {
    private static InnerOrderInfo orderInfo;

    public static InnerOrderInfo getInstance() {
        if (orderInfo == null) {
            orderInfo = new InnerOrderInfo();
        }
        return orderInfo;
    }


    public void setOrderInfo(OrderInfo source) {
        // A null source leaves the previous order's fields in place.
        if (source == null) {
            return;
        }
        // uid and sin come through getUid and getSin, which don't return the source's own fields;
        // ext and clientSecret are not copied.
        this.uid = source.getUid();
        this.serverId = source.getServerId();
        this.serverName = source.getServerName();
        this.roleId = source.getRoleId();
        this.roleName = source.getRoleName();
        this.roleLevel = source.getRoleLevel();
        this.producId = source.getProducId();
        this.timesTamp = source.getTimesTamp();
        this.sin = source.getSin();
        this.callbackURL = source.getCallbackURL();
        this.callbackInfo = source.getCallbackInfo();
        this.cpOrderId = source.getCpOrderId();
        this.aldOrderId = source.getAldOrderId();
        this.channelProductId = source.getChannelProductId();
        this.amount = source.getAmount();
        this.rate = source.getRate();
        this.userName = source.getUserName();
        this.productName = source.getProductName();
        this.productDesc = source.getProductDesc();
        this.isLanscape = source.getLanscape();
        this.chanleId = source.getChanleId();
    }

    public OrderInfo toOrderInfo() {
        // Returns a new object, so changes the game makes to it don't touch the shared instance;
        // uid and ext are not set on it.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setServerId(this.serverId);
        orderInfo.setServerName(this.serverName);
        orderInfo.setRoleId(this.roleId);
        orderInfo.setRoleName(this.roleName);
        orderInfo.setRoleLevel(this.roleLevel);
        orderInfo.setProducId(this.producId);
        orderInfo.setTimesTamp(this.timesTamp);
        orderInfo.setSin(this.sin);
        orderInfo.setCallbackURL(this.callbackURL);
        orderInfo.setCallbackInfo(this.callbackInfo);
        orderInfo.setCpOrderId(this.cpOrderId);
        orderInfo.setAldOrderId(this.aldOrderId);
        orderInfo.setChannelProductId(this.channelProductId);
        orderInfo.setAmount(this.amount);
        orderInfo.setRate(this.rate);
        orderInfo.setUserName(this.userName);
        orderInfo.setProductName(this.productName);
        orderInfo.setProductDesc(this.productDesc);
        orderInfo.setLanscape(this.isLanscape);
        orderInfo.setChanleId(this.chanleId);
        return orderInfo;
    }
}
