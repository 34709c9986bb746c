/*
 * A single instance that holds the activity from init and the pay listener from startPay until the
 * result arrives. startPay asks the UnionPay assistant to pay with the order id. onActivityResult
 * reads the pay_result extra, clears the listener and reports the outcome. init must run before
 * startPay, since the activity is passed to the plugin and to the toasts.
 */
package com.zentavo.mobile.uppay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;
import com.zentavo.game.sdk.SGSDK;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ToastUtils;

/**
 * 云闪付（银联）支付。以服务端订单号作为交易流水号拉起银联支付控件，结果从 onActivityResult 返回。
 */
public class UPPaySDK {

    // "00" 正式环境
    private static final String MODE = "00";

    private static UPPaySDK instance;

    private Activity mActivity;
    private ZentaVoCallBackListener.OnPayProcessListener mListener;

    public static UPPaySDK getInstance() {
        if (instance == null) {
            instance = new UPPaySDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void startPay(String orderId, ZentaVoCallBackListener.OnPayProcessListener listener) {
        SGLog.i("UPPay start, orderId: " + orderId);
        mListener = listener;
        if (UPPayAssistEx.startPay(mActivity, orderId, MODE) != UPPayAssistEx.PLUGIN_VALID) {
            SGLog.e("UPPay plugin not found");
            // On a failed start the listener is dropped, so a later activity result is ignored.
            mListener = null;
            ToastUtils.toastShow(mActivity, "云闪付支付失败");
            SGSDK.getInstance().onResult(11, "pay fail");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, intents without data, and results with no pending payment.
        if (requestCode != UPPayAssistEx.REQUEST_CODE || data == null || mListener == null) {
            return;
        }
        String result = data.getStringExtra("pay_result");
        SGLog.i("UPPay result: " + result);
        ZentaVoCallBackListener.OnPayProcessListener listener = mListener;
        // Cleared before dispatch, so a repeated result for the same payment is ignored.
        mListener = null;
        // Matching ignores case. success gives finishPayProcess(0). fail goes to SGSDK.onResult
        // without calling the listener. Any other value, null included, is treated as a cancel and
        // gives -1.
        if ("success".equalsIgnoreCase(result)) {
            ToastUtils.toastShow(mActivity, "支付成功");
            listener.finishPayProcess(0);
        } else if ("fail".equalsIgnoreCase(result)) {
            ToastUtils.toastShow(mActivity, "支付失败");
            SGSDK.getInstance().onResult(11, "pay fail");
        } else {
            ToastUtils.toastShow(mActivity, "支付已取消");
            listener.finishPayProcess(-1);
        }
    }
}
