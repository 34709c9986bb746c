/*
 * Pay requests go through SystemService.post without role parameters. onMain wraps each callback
 * so the raw reply is handed to SGRequestCallback.deliverOnMainThread instead of being used on the
 * request thread. A failed request only logs, because no error runnable is passed.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.sdk.net.SGRequestCallback;

/**
 * 下单、支付方式、未成年充值提示。结果在主线程以原始响应文本回调（回调里会弹窗）。
 */
public class PayService extends BaseService {

    private static PayService instance;

    public static PayService getInstance() {
        if (instance == null) {
            instance = new PayService();
        }
        return instance;
    }

    public void getThirdOrderId(Context context, String uid, String roleId, String serverId, String price, String productId,
                                String flag, String productName, String extension, SGRequestCallback callback) {
        // Every value is URL-encoded and appended after the common parameters; for example, a
        // price of "6.00" is sent as &price=6.00.
        SystemService.post(this, context, false, ZENTAVO_GETORDERID_URL, "&role_id=" + SystemService.encode(roleId)
                + "&server_id=" + SystemService.encode(serverId) + "&price=" + SystemService.encode(price)
                + "&product_id=" + SystemService.encode(productId) + "&product_name=" + SystemService.encode(productName)
                + "&extension=" + SystemService.encode(extension), flag, onMain(callback), null);
    }

    /**
     * 当前订单（pref zentavo_orderid）可用的支付方式
     */
    public void getChargePlatformFlag(Context context, String flag, SGRequestCallback callback) {
        // The id sent is whatever value is stored under zentavo_orderid when this runs, passed
        // through encode like any other field.
        SystemService.post(this, context, false, ZENTAVO_GETPAYWAY_URL,
                "&orderid=" + SystemService.encode(ImageUtils.getStringKeyForValue(context, "zentavo_orderid")), flag, onMain(callback), null);
    }

    public void getMinorNotice(Context context, String flag, SGRequestCallback callback) {
        SystemService.post(this, context, false, ZENTAVO_MINOR_NOTICE, "", flag, onMain(callback), null);
    }

    /**
     * Builds a new wrapper per call that forwards flag and result unchanged; the wrapper itself
     * runs on the thread that finished the request.
     */
    private static SGRequestCallback onMain(final SGRequestCallback callback) {
        return new SGRequestCallback() {
            @Override
            public void onSGRequestFinished(String flag, Object result) {
                SGRequestCallback.deliverOnMainThread(callback, flag, result);
            }
        };
    }
}
