package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment control (UPPayAssistEx of the UnionPay SDK), a billing service.
 * It asks for the pay screen with startActivityForResult and never pays by itself: an order stays
 * unpaid unless a test's own call returns a result (extra "pay_result": success, fail or cancel)
 * for REQUEST_CODE. With no pay screen installed it answers PLUGIN_NOT_FOUND.
 */
public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    public static final int REQUEST_CODE = 10;
    public static final String ACTION_PAY = "com.unionpay.uppay.action.PAY";

    public static int startPay(Activity activity, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            return PLUGIN_NOT_FOUND;
        }
        return PLUGIN_VALID;
    }
}
