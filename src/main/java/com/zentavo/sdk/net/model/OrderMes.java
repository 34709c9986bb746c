/*
 * Parses the pending-order reply into a code and a list of OrderMesDetail, each built by
 * OrderMesDetail.jsonToBean.
 */
package com.zentavo.sdk.net.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上报订单列表，解析自 {code, msg, data:[订单]}
 */
public class OrderMes {
    /**
     * A bare new OrderMes(), which AnalysisService.getPayList returns when its request fails,
     * keeps code -1 and a null list.
     */
    private int code = -1;
    private List<OrderMesDetail> data;

    public static OrderMes parse(String json) throws JSONException {
        OrderMes mes = new OrderMes();
        JSONObject object = new JSONObject(json);
        mes.code = object.optInt("code", -1);
        JSONArray array = object.optJSONArray("data");
        // Without a data array the list stays null; an element that is not an object makes
        // getJSONObject throw and the whole parse fails.
        if (array != null) {
            mes.data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                mes.data.add(OrderMesDetail.jsonToBean(array.getJSONObject(i)));
            }
        }
        return mes;
    }

    public int getCode() {
        return code;
    }

    public List<OrderMesDetail> getData() {
        return data;
    }
}
