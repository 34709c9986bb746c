/*
 * Maps one wallet-detail JSON object to four string fields in jsonToBean; afterwards the bean is
 * read only through getters.
 */
package com.zentavo.sdk.net.model;

import org.json.JSONObject;

/**
 * 红包钱包明细的一条记录
 */
public class HongbaoPackMoneyDetailsBean {
    private String createTime;
    private String statusTxt;
    private String describe;
    private String money;

    public static HongbaoPackMoneyDetailsBean jsonToBean(JSONObject json) {
        HongbaoPackMoneyDetailsBean bean = new HongbaoPackMoneyDetailsBean();
        // optString turns an absent key into an empty string rather than null, so a partial record
        // still yields usable getters.
        bean.createTime = json.optString("create_time");
        bean.statusTxt = json.optString("status_txt");
        bean.describe = json.optString("describe");
        bean.money = json.optString("money");
        return bean;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatusTxt() {
        return statusTxt;
    }

    public String getDescribe() {
        return describe;
    }

    public String getMoney() {
        return money;
    }
}
