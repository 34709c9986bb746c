/*
 * Receives progress and results of one upload, keyed by the caller's param.
 */
package com.qiyukf.basesdk.net.http.upload;

public interface UploadCallback<T> {
    void onProgress(T param, long uploaded, long total);

    void onSuccess(T param, String url);

    void onFailure(T param, int code, String response);

    void onCanceled(T param);
}
