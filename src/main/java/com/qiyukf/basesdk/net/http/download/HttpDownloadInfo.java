package com.qiyukf.basesdk.net.http.download;

/**
 * One download: the URL fetched with GET, the file it is saved to and who hears about it.
 */
public class HttpDownloadInfo {

    private final String url;

    private final String path;

    private final HttpDownloadListener listener;

    /**
     * The manager keys downloads by this object, and no equals() is defined, so cancel() needs the
     * very instance given to download().
     */
    public HttpDownloadInfo(String url, String path, HttpDownloadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public HttpDownloadListener getListener() {
        return listener;
    }
}
