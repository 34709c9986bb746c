/*
 * Bridges the red-packet UI to HongbaoService through one lazily created instance. Each method
 * makes a blocking request and, for setting and exchange, parses the answer into a bean. The
 * result is then handed to SGRequestCallback.deliverOnMainThread under the caller's flag, so one
 * callback can tell several requests apart.
 */
package com.zentavo.mobile;

import android.content.Context;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.HongbaoSettingBean;
import com.zentavo.sdk.net.model.RedPacketBean;
import com.zentavo.sdk.net.service.HongbaoService;

/**
 * 旧版红包活动。请求在调用线程同步执行，成功时在主线程回调：getSetting 给 HongbaoSettingBean，
 * exchange 给 RedPacketBean，其余给原始响应文本；失败时不回调。
 */
public class SGRedPacketControl {

    private static SGRedPacketControl instance;

    private SGRedPacketControl() {
    }

    public static SGRedPacketControl getInstance() {
        if (instance == null) {
            instance = new SGRedPacketControl();
        }
        return instance;
    }

    /**
     * Every method below follows the same pattern: the service call blocks the calling thread
     * until the answer is back, and each log line names the request that failed.
     */
    public void getUser(Context context, String flag, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, HongbaoService.getInstance().user(context));
        } catch (Exception e) {
            SGLog.e("red user failed: " + e.getMessage());
        }
    }

    public void getRole(Context context, String flag, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, HongbaoService.getInstance().role(context));
        } catch (Exception e) {
            SGLog.e("red role failed: " + e.getMessage());
        }
    }

    public void getSetting(Context context, String flag, SGRequestCallback callback) {
        try {
            // Parsing happens inside the same try, so a malformed setting answer is logged and
            // skipped just like a network failure.
            SGRequestCallback.deliverOnMainThread(callback, flag, HongbaoSettingBean.parse(HongbaoService.getInstance().setting(context)));
        } catch (Exception e) {
            SGLog.e("red setting failed: " + e.getMessage());
        }
    }

    public void getWalletList(Context context, String flag, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, HongbaoService.getInstance().walletList(context));
        } catch (Exception e) {
            SGLog.e("red walletList failed: " + e.getMessage());
        }
    }

    public void exchange(Context context, String id, String flag, SGRequestCallback callback) {
        try {
            // The id chooses what to exchange. A failure inside RedPacketBean.parse also ends with
            // only a log line.
            SGRequestCallback.deliverOnMainThread(callback, flag, RedPacketBean.parse(HongbaoService.getInstance().exchange(context, id)));
        } catch (Exception e) {
            SGLog.e("red exchange failed: " + e.getMessage());
        }
    }

    public void amount(Context context, String amount, String flag, SGRequestCallback callback) {
        try {
            // The caller's amount string is passed to the service unchanged.
            SGRequestCallback.deliverOnMainThread(callback, flag, HongbaoService.getInstance().amount(context, amount));
        } catch (Exception e) {
            SGLog.e("red amount failed: " + e.getMessage());
        }
    }

    public void saveWeChatInfo(Context context, String flag, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, HongbaoService.getInstance().saveWeChatInfo(context));
        } catch (Exception e) {
            SGLog.e("red saveWeChatInfo failed: " + e.getMessage());
        }
    }
}
