/*
 * Voucher request singleton. Each method runs a VoucherService request on the calling thread and
 * passes the flag and the response to SGRequestCallback.deliverOnMainThread.
 */
package com.zentavo.mobile;

import android.content.Context;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.service.VoucherService;

/**
 * 代金券。请求在调用线程同步执行，成功时在主线程以原始响应文本回调；失败时不回调。
 */
public class SGVoucherControl {

    private static SGVoucherControl instance;

    private SGVoucherControl() {
    }

    public static SGVoucherControl getInstance() {
        if (instance == null) {
            instance = new SGVoucherControl();
        }
        return instance;
    }

    public void getPushCoupon(Context context, String flag, SGRequestCallback callback) {
        // Every exception is caught here, including any thrown while handing off to the callback,
        // and only its message is logged.
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, VoucherService.getInstance().getPushCoupon(context));
        } catch (Exception e) {
            SGLog.e("getPushCoupon failed: " + e.getMessage());
        }
    }

    /**
     * price is passed to the service as given, with no parsing or checking here.
     */
    public void getCouponPay(Context context, String flag, String price, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, VoucherService.getInstance().getCouponPay(context, price));
        } catch (Exception e) {
            SGLog.e("getCouponPay failed: " + e.getMessage());
        }
    }
}
