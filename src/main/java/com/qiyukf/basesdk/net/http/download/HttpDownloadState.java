/*
 * Holds a downloader together with the last progress value recorded for it.
 */
package com.qiyukf.basesdk.net.http.download;

class HttpDownloadState {

    HTTPDownload downloader;

    long progress;

    HttpDownloadState(HTTPDownload downloader) {
        this.downloader = downloader;
    }

    void updateProgress(long progress) {
        this.progress = progress;
    }
}
