/*
 * A mutable bean with one private field per value, each with a getter and a setter that store
 * input without checks. Nulls, negatives and zeros pass through unchanged, unset ints read as 0
 * and unset strings as null. The payment-channel fields come in parallel groups: an int hide flag,
 * an icon URL and a hot text, and for two channels also a hot background URL. toString shows only
 * the order-identifying subset.
 */
package com.zentavo.game.sdk;

/**
 * 支付参数，由游戏传入，下单后补充订单号、支付方式和代金券
 */
public class SGPayParams {
    private int buyNum;
    private int coinNum;
    private String extension;
    /**
     * price is an int while realPay is a String. Nothing here converts between them or compares
     * them, so neither should be assumed to share the other's units or format.
     */
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;
    /**
     * orderID stays null until setOrderID is called, and toString prints it as "null" until then.
     */
    private String orderID;
    /**
     * hideAlipay, hideWx, hideUPPay and hideLakalaPay are int flags that default to 0. This class
     * gives their values no meaning of its own; the code that reads them decides.
     */
    private int hideAlipay;
    private String alipayIconUrl;
    private String alipayHotText;
    private int hideWx;
    private String wechatPayIconUrl;
    private String wechatPayHotText;
    private int hideUPPay;
    private String ysfIconUrl;
    private String ysfPayHotText;
    /**
     * Only this channel and the one stored in lakaPayHotBgUrl have a background URL alongside the
     * icon and hot text.
     */
    private String ysfPayHotBgUrl;
    private int hideLakalaPay;
    private String lakalaIconUrl;
    private String lakalaHotText;
    private String lakaPayHotBgUrl;
    /**
     * status is a free-form string with no defined set of values here.
     */
    private String status;
    /**
     * couponId, realPay, couponTitle and couponUrl describe the voucher applied to the order.
     * Nothing here keeps them consistent with price or with each other.
     */
    private String couponId;
    private String realPay;
    private String couponTitle;
    private String couponUrl;

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPrice() {
        return price;
    }

    /**
     * No range check: a zero or negative price is stored as it is.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    /**
     * Overwrites any earlier order id, so reusing one instance for a second order replaces the
     * first id.
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getHideAlipay() {
        return hideAlipay;
    }

    public void setHideAlipay(int hideAlipay) {
        this.hideAlipay = hideAlipay;
    }

    public String getAlipayIconUrl() {
        return alipayIconUrl;
    }

    public void setAlipayIconUrl(String alipayIconUrl) {
        this.alipayIconUrl = alipayIconUrl;
    }

    public String getAlipayHotText() {
        return alipayHotText;
    }

    public void setAlipayHotText(String alipayHotText) {
        this.alipayHotText = alipayHotText;
    }

    public int getHideWx() {
        return hideWx;
    }

    public void setHideWx(int hideWx) {
        this.hideWx = hideWx;
    }

    public String getWechatPayIconUrl() {
        return wechatPayIconUrl;
    }

    public void setWechatPayIconUrl(String wechatPayIconUrl) {
        this.wechatPayIconUrl = wechatPayIconUrl;
    }

    public String getWechatPayHotText() {
        return wechatPayHotText;
    }

    public void setWechatPayHotText(String wechatPayHotText) {
        this.wechatPayHotText = wechatPayHotText;
    }

    public int getHideUPPay() {
        return hideUPPay;
    }

    public void setHideUPPay(int hideUPPay) {
        this.hideUPPay = hideUPPay;
    }

    /**
     * Bean-style tools derive the property name YSFIconUrl from this getter, because two leading
     * capitals stay unchanged. That name does not match the field name ysfIconUrl.
     */
    public String getYSFIconUrl() {
        return ysfIconUrl;
    }

    public void setYSFIconUrl(String ysfIconUrl) {
        this.ysfIconUrl = ysfIconUrl;
    }

    public String getYSFPayHotText() {
        return ysfPayHotText;
    }

    public void setYSFPayHotText(String ysfPayHotText) {
        this.ysfPayHotText = ysfPayHotText;
    }

    public String getYsfPayHotBgUrl() {
        return ysfPayHotBgUrl;
    }

    /**
     * Unlike the icon and hot-text accessors of the same channel, this pair uses Ysf rather than
     * YSF, so the derived property name is ysfPayHotBgUrl.
     */
    public void setYsfPayHotBgUrl(String ysfPayHotBgUrl) {
        this.ysfPayHotBgUrl = ysfPayHotBgUrl;
    }

    public int getHideLakalaPay() {
        return hideLakalaPay;
    }

    public void setHideLakalaPay(int hideLakalaPay) {
        this.hideLakalaPay = hideLakalaPay;
    }

    public String getLakalaIconUrl() {
        return lakalaIconUrl;
    }

    public void setLakalaIconUrl(String lakalaIconUrl) {
        this.lakalaIconUrl = lakalaIconUrl;
    }

    public String getLakalaHotText() {
        return lakalaHotText;
    }

    public void setLakalaHotText(String lakalaHotText) {
        this.lakalaHotText = lakalaHotText;
    }

    public String getLakaPayHotBgUrl() {
        return lakaPayHotBgUrl;
    }

    public void setLakaPayHotBgUrl(String lakaPayHotBgUrl) {
        this.lakaPayHotBgUrl = lakaPayHotBgUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getRealPay() {
        return realPay;
    }

    public void setRealPay(String realPay) {
        this.realPay = realPay;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    @Override
    public String toString() {
        // Omits buyNum, coinNum, roleLevel, serverName, vip, status and all channel display
        // fields. A fresh instance prints SGPayParams{extension=null, price=0, productId=null,
        // ...}.
        return "SGPayParams{" +
                "extension=" + extension +
                ", price=" + price +
                ", productId=" + productId +
                ", productName=" + productName +
                ", roleId=" + roleId +
                ", roleName=" + roleName +
                ", serverId=" + serverId +
                ", orderID=" + orderID +
                ", couponId=" + couponId +
                ", realPay=" + realPay +
                '}';
    }
}
