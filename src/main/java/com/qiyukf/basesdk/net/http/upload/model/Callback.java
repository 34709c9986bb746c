package com.qiyukf.basesdk.net.http.upload.model;

/**
 *  回调接口
 *
 */
public interface Callback {
    void onUploadContextCreate(Object contextID, String bucketName, String objectName);
    /**
     * Reports progress as current out of total for the given contextID.
     */
    void onProcess(Object contextID, long current, long total);
    void onSuccess(CallRet ret);
    void onFailure(CallRet ret);
    void onCanceled(CallRet ret);
}
