package com.qiyukf.basesdk.net.http.upload.model;

/**
 *  回调接口
 *
 */
public interface Callback {
    void onUploadContextCreate(Object fileParam, String url, String uploadContext);
    /**
     * Reports progress as current out of total for the given fileParam.
     */
    void onProcess(Object fileParam, long current, long total);
    void onSuccess(CallRet ret);
    void onFailure(CallRet ret);
    void onCanceled(CallRet ret);
}
