package com.bradalia.sdk;

/**
 * 购买道具类:创建订单需要
 */

public class InnerOrderInfo extends OrderInfo {
    /**
     * Shared, lazily created instance. The unsynchronised check means two threads could each
     * create one.
     */
    private static InnerOrderInfo orderInfo;

    public static InnerOrderInfo getInstance() {
        if (orderInfo == null) {
            orderInfo = new InnerOrderInfo();
        }
        return orderInfo;
    }


    /**
     * Copies every field except ext and clientSecret, and does nothing for null input.
     */
    public void setOrderInfo(OrderInfo orderInfos) {
        if (orderInfos == null) {
            return;
        }
        // Goes through getUid, so this stores the manager's current uid, not the source order's
        // field.
        this.uid = orderInfos.getUid();
        this.serverId = orderInfos.getServerId();
        this.serverName = orderInfos.getServerName();
        this.roleId = orderInfos.getRoleId();
        this.roleName = orderInfos.getRoleName();
        this.roleLevel = orderInfos.getRoleLevel();
        this.producId = orderInfos.getProducId();
        this.timesTamp = orderInfos.getTimesTamp();
        // getSin returns the value of getRealSign, so this copies that value rather than the
        // source's stored sin.
        this.sin = orderInfos.getSin();
        this.callbackURL = orderInfos.getCallbackURL();
        this.callbackInfo = orderInfos.getCallbackInfo();
        this.cpOrderId = orderInfos.getCpOrderId();
        this.aldOrderId = orderInfos.getAldOrderId();
        this.channelProductId = orderInfos.getChannelProductId();
        this.amount = orderInfos.getAmount();
        this.rate = orderInfos.getRate();
        this.userName = orderInfos.getUserName();
        this.productName = orderInfos.getProductName();
        this.productDesc = orderInfos.getProductDesc();
        this.isLanscape = orderInfos.getLanscape();
        this.chanleId = orderInfos.getChanleId();
    }

    /**
     * Builds a new OrderInfo. The uid, ext and clientSecret fields are not copied across.
     */
    public OrderInfo toOrderInfo() {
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
