/*
 * Downloads one URL on a worker thread. run() reports onStart, and fetch() streams the body into a
 * ".tmp" file beside the target while reporting length and progress. run() then renames that file
 * into place and ends with onOK, onFail or onCancel. cancel() can come from any thread: it sets
 * the volatile flag and disconnects the connection that fetch() publishes, so a blocked read fails
 * and run() reports the end as a cancel rather than a failure.
 */
package com.qiyukf.basesdk.net.http.download;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.http.util.ssl.EasyX509TrustManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches one download with a plain GET into "path.tmp" and renames that to path once the whole
 * body is in, so path never holds a partial file.
 */
class HTTPDownload implements Runnable {

    private static final String TAG = "HTTPDownload";

    /**
     * Milliseconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final HttpDownloadInfo info;

    private final HttpDownloadListener listener;

    private volatile boolean canceled;

    /**
     * Set by fetch() while a request is open and cleared after it, so cancel() on another thread
     * can disconnect it.
     */
    private volatile HttpURLConnection connection;

    HTTPDownload(HttpDownloadInfo info, HttpDownloadListener listener) {
        this.info = info;
        this.listener = listener;
    }

    /**
     * Takes effect between reads; a request under way is cut off.
     */
    void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        File temp = new File(info.getPath() + ".tmp");
        String error;
        if (!canceled) {
            listener.onStart(info);
            try {
                error = fetch(temp);
            } catch (IOException e) {
                error = e.toString();
            }
            // A cancel that arrives after fetch() returns still skips the rename and ends in
            // onCancel below.
            if (!canceled && error == null) {
                File target = new File(info.getPath());
                // File.renameTo may not replace an existing file on every platform, so the old
                // target is removed first.
                target.delete();
                if (!temp.renameTo(target)) {
                    error = "cannot rename " + temp + " to " + target;
                }
            }
            if (!canceled) {
                if (error == null) {
                    listener.onOK(info);
                } else {
                    NimLog.w(TAG, "download " + info.getUrl() + " failed: " + error);
                    temp.delete();
                    listener.onFail(info, error);
                }
                return;
            }
        }
        temp.delete();
        listener.onCancel(info);
    }

    /**
     * Returns null once the whole body is in temp, otherwise why not.
     */
    private String fetch(File temp) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        connection = conn;
        try {
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(EasyX509TrustManager.getSslSocketFactory());
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "HTTP " + code;
            }
            // This is -1 when the server sends no length; then onGetLength is skipped and the size
            // check at the end is off.
            long length = conn.getContentLength();
            if (length > 0) {
                listener.onGetLength(info, length);
            }
            File dir = temp.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8 * 1024];
                int n;
                while (!canceled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(info, done);
                }
            }
            // A short body fails: a Content-Length of 1000 with the stream ending at 600 gives
            // "got 600 of 1000 bytes". A cancel returns null here, and run() turns it into
            // onCancel.
            return length > 0 && done != length && !canceled ? "got " + done + " of " + length + " bytes" : null;
        } finally {
            conn.disconnect();
            connection = null;
        }
    }
}
