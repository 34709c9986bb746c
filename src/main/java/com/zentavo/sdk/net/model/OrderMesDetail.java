/*
 * Copies six order fields from one JSON object in jsonToBean; every value, the amount included, is
 * kept as a string.
 */
package com.zentavo.sdk.net.model;

import org.json.JSONObject;

/**
 * 待上报的订单
 */
public class OrderMesDetail {
    private String orderid;
    private String goodsType;
    private String goodsName;
    private String goodsId;
    private String goodsCurrency;
    private String orderMoney;

    public static OrderMesDetail jsonToBean(JSONObject json) {
        OrderMesDetail detail = new OrderMesDetail();
        // JSON keys use underscores while fields use camel case, for example goods_type fills
        // goodsType; an absent key yields an empty string.
        detail.orderid = json.optString("orderid");
        detail.goodsType = json.optString("goods_type");
        detail.goodsName = json.optString("goods_name");
        detail.goodsId = json.optString("goods_id");
        detail.goodsCurrency = json.optString("goods_currency");
        // order_money is read as text, so a JSON number 6 comes back as "6" and callers convert it
        // themselves.
        detail.orderMoney = json.optString("order_money");
        return detail;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsCurrency() {
        return goodsCurrency;
    }

    /**
     * 整数金额的字符串
     */
    public String getOrderMoney() {
        return orderMoney;
    }
}
