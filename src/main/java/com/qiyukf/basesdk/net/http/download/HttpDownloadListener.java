package com.qiyukf.basesdk.net.http.download;

/**
 * Events of one download, called on the download's worker thread. After onStart a download ends in
 * exactly one of onOK, onFail or onCancel; a download cancelled before it starts only gets onCancel.
 */
public interface HttpDownloadListener {

    void onStart(HttpDownloadInfo info);

    /**
     * The body's length in bytes, when the server gives one.
     */
    void onGetLength(HttpDownloadInfo info, long length);

    /**
     * Bytes received so far.
     */
    void onProgress(HttpDownloadInfo info, long progress);

    void onOK(HttpDownloadInfo info);

    void onFail(HttpDownloadInfo info, String reason);

    void onCancel(HttpDownloadInfo info);
}
