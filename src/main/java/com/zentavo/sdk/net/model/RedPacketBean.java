/*
 * Parses an exchange reply, keeping data as text so callers can parse it according to its shape.
 */
package com.zentavo.sdk.net.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包兑换结果，data 为 JSON 文本
 */
public class RedPacketBean {
    private int code = -1;
    private String msg = "";
    private String data;

    public static RedPacketBean parse(String json) throws JSONException {
        RedPacketBean bean = new RedPacketBean();
        JSONObject object = new JSONObject(json);
        bean.code = object.optInt("code", -1);
        bean.msg = object.optString("msg");
        // isNull covers both an absent key and JSON null; otherwise an object becomes its JSON
        // text, such as {"a":1}, and a string stays as it is.
        bean.data = object.isNull("data") ? null : object.get("data").toString();
        return bean;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
