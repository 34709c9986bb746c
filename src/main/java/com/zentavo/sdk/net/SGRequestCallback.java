package com.zentavo.sdk.net;

/**
 * 网络请求完成的回调，flag 为发起请求时传入的标记
 */
public interface SGRequestCallback {
    void onSGRequestFinished(String flag, Object result);
}
