package com.qiyukf.basesdk.net.http.download;

import com.qiyukf.basesdk.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs downloads from a queue, a few at a time, and reports progress to each download's listener
 * at most once per hundredth of its length.
 */
public class HttpDownloadManager {

    private static final String TAG = "HttpDownloadManager";

    private final TaskExecutor executor = new TaskExecutor(TAG, TaskExecutor.defaultConfig, true);

    /**
     * Downloads queued or running, until they end.
     */
    private final Map<HttpDownloadInfo, HttpDownloadState> downloads = new HashMap<>();

    public static HttpDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final HttpDownloadManager instance = new HttpDownloadManager();
    }

    private HttpDownloadManager() {
    }

    public void download(HttpDownloadInfo info) {
        // The Relay sits between downloader and caller so the manager can drop the entry and thin
        // progress before passing events on.
        HTTPDownload downloader = new HTTPDownload(info, new Relay(info.getListener()));
        synchronized (downloads) {
            // Stored before the task is queued, so the downloader's first events find the entry.
            downloads.put(info, new HttpDownloadState(downloader));
        }
        executor.execute(downloader);
    }

    /**
     * A download queued or running ends with onCancel; false when it had ended already.
     */
    public boolean cancel(HttpDownloadInfo info) {
        // Removing first makes a second cancel() of the same info return false.
        HttpDownloadState state = remove(info);
        if (state != null) {
            state.downloader.cancel();
        }
        return state != null;
    }

    /**
     * Every download queued or running ends with onCancel.
     */
    public void cancelAll() {
        synchronized (downloads) {
            for (HttpDownloadState state : downloads.values()) {
                state.downloader.cancel();
            }
            downloads.clear();
        }
    }

    private HttpDownloadState remove(HttpDownloadInfo info) {
        synchronized (downloads) {
            return downloads.remove(info);
        }
    }

    /**
     * Passes the downloader's events on; a download is forgotten before its last event.
     */
    private class Relay implements HttpDownloadListener {

        private final HttpDownloadListener listener;

        /**
         * Stays 0 when the server gave no length; then the step length / 100 is 0 and every
         * progress passes.
         */
        private long length;

        Relay(HttpDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(HttpDownloadInfo info) {
            listener.onStart(info);
        }

        @Override
        public void onGetLength(HttpDownloadInfo info, long length) {
            this.length = length;
            listener.onGetLength(info, length);
        }

        @Override
        public void onProgress(HttpDownloadInfo info, long progress) {
            HttpDownloadState state;
            synchronized (downloads) {
                state = downloads.get(info);
            }
            // With a length of 1,000,000 the step is 10,000 bytes, about 100 calls; the last count
            // (progress == length) always passes. A removed download gets no more progress.
            if (state != null && (progress - state.progress >= length / 100 || progress == length)) {
                state.updateProgress(progress);
                listener.onProgress(info, progress);
            }
        }

        @Override
        public void onOK(HttpDownloadInfo info) {
            // Removed before the listener hears, so a listener that calls download() again with
            // the same info keeps its new entry.
            remove(info);
            listener.onOK(info);
        }

        @Override
        public void onFail(HttpDownloadInfo info, String reason) {
            remove(info);
            listener.onFail(info, reason);
        }

        @Override
        public void onCancel(HttpDownloadInfo info) {
            remove(info);
            listener.onCancel(info);
        }
    }
}
