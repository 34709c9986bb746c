/*
 * Declares the result callback, keyed by the flag given when the request was made. It also
 * provides a helper that delivers a result on the main thread, either directly or by posting it.
 */
package com.zentavo.sdk.net;

import android.os.Looper;

import com.zentavo.sdk.net.service.BaseService;

/**
 * 网络请求完成的回调，flag 为发起请求时传入的标记
 */
public interface SGRequestCallback {
    void onSGRequestFinished(String flag, Object result);

    /**
     * 在主线程把结果交给 callback（已在主线程时直接调用）
     */
    static void deliverOnMainThread(final SGRequestCallback callback, final String flag, final Object result) {
        // On the main thread the call is synchronous. Otherwise it is queued on the main handler
        // and runs later, after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onSGRequestFinished(flag, result);
            return;
        }
        BaseService.getMainHandelr().post(new Runnable() {
            @Override
            public void run() {
                callback.onSGRequestFinished(flag, result);
            }
        });
    }
}
