/*
 * Sends statistics logs and the paid-order reporting calls synchronously on the caller's thread.
 * getPayList and updatePayStatus go through SystemService.request and catch its failures
 * themselves, while logData builds its own parameters and ignores the reply.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.HttpUtility;
import com.zentavo.sdk.net.model.OrderMes;

/**
 * 统计日志与补单上报，全部同步执行
 */
public class AnalysisService extends BaseService {

    /**
     * 已支付但还未上报给广告平台的订单；请求失败时返回空列表的 OrderMes
     */
    public OrderMes getPayList(Context context, String uid) {
        try {
            // Any failure, including a reply that is not JSON, lands in the catch below.
            return OrderMes.parse(SystemService.request(this, context, false, ZENTAVO_GETORDERUPREQUITELIST_URL, ""));
        } catch (Exception e) {
            SGLog.e("getPayList failed: " + e.getMessage());
            // This fallback keeps code -1 and a null list, so callers must check both before
            // iterating.
            return new OrderMes();
        }
    }

    /**
     * 标记订单已上报，返回响应文本；失败时返回 null
     */
    public String updatePayStatus(Context context, String orderId) {
        try {
            return SystemService.request(this, context, false, ZENTAVO_UPDATEORDERUPREQUITE_URL, "&orderid=" + SystemService.encode(orderId));
        } catch (Exception e) {
            SGLog.e("updatePayStatus failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * @param isAddSession 是否附带当前登录会话
     * @param tag          日志类别
     * @param json         日志内容
     */
    public void logData(Context context, boolean isAddSession, String tag, String json) {
        try {
            // Tag and content are URL-encoded, so braces, quotes and & inside the JSON cannot
            // split the form fields.
            String param = commonParams(context, isAddSession) + "&tag=" + SystemService.encode(tag) + "&content=" + SystemService.encode(json);
            // The reply is neither checked nor returned; only an exception thrown by this call
            // reaches the log.
            callHttpRequestAndResponse(ZENTAVO_LOGDATA_URL, "utf8", param, HttpUtility.HttpMethod.POST);
        } catch (Exception e) {
            SGLog.e("logData failed: " + e.getMessage());
        }
    }
}
