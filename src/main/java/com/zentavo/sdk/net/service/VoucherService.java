/*
 * Two blocking voucher queries that send role-aware common parameters through
 * SystemService.request and either return the raw reply or throw.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

/**
 * 代金券接口，同步执行，返回服务器响应文本；失败时抛出异常
 */
public class VoucherService extends BaseService {

    private static VoucherService instance;

    public static VoucherService getInstance() {
        if (instance == null) {
            instance = new VoucherService();
        }
        return instance;
    }

    /**
     * 进游戏后推送给玩家的代金券
     */
    public String getPushCoupon(Context context) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_VOUCHER_GETPUSHCOUPON, "");
    }

    /**
     * 本次充值金额可用的代金券
     */
    public String getCouponPay(Context context, String price) throws Exception {
        // The price is sent as given after encoding; for example, "6.00" stays "6.00".
        return SystemService.request(this, context, true, ZENTAVO_VOUCHER_GETCOUPONPAY, "&price=" + SystemService.encode(price));
    }
}
