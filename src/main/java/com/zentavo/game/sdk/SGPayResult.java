/*
 * Pairs a payment result code with the order id it belongs to. Both are fixed in the constructor.
 */
package com.zentavo.game.sdk;

/**
 * 支付结果
 */
public class SGPayResult {
    private int code;
    private String orderID;

    public SGPayResult(int code, String orderID) {
        this.code = code;
        this.orderID = orderID;
    }

    public int getCode() {
        return code;
    }

    public String getOrderID() {
        return orderID;
    }
}
