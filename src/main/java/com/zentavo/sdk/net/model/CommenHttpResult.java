/*
 * Parses a {code, msg, data} reply once in the constructor and keeps the raw text, so toString
 * gives back exactly what the server sent.
 */
package com.zentavo.sdk.net.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用接口返回 {code, msg, data}；toString 返回原始 JSON
 */
public class CommenHttpResult {
    private final String raw;
    private int code = -1;
    private String msg = "";
    private JSONObject data;

    /**
     * 解析响应文本；无法解析时 code 为 -1
     */
    public CommenHttpResult(String raw) {
        this.raw = raw;
        try {
            JSONObject json = new JSONObject(raw);
            // A reply whose code is absent or not numeric also yields -1, so -1 alone does not
            // show that parsing failed.
            code = json.optInt("code", -1);
            msg = json.optString("msg");
            data = json.optJSONObject("data");
        } catch (JSONException | NullPointerException e) {
            // On this path code stays -1 and data stays null; for example, raw "oops" gives code
            // -1 with this fallback message.
            msg = "服务器返回错误";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return raw;
    }
}
