/*
 * Uploads local files to NOS storage, each upload using one token taken from a pool that is kept
 * in UploadCache and refilled in batches through BaseSdk.fetchTokens. An upload() call takes a
 * token and starts at once, or, when the pool is empty, parks its UploadRunnable in pendings until
 * addTokens supplies tokens and runs it. CallbackWrapper saves each upload's context and token by
 * path, so a later run for the same path resumes instead of starting over. It also forwards
 * results to the caller's UploadCallback. The fetching flag keeps at most one token request in
 * flight until addTokens or cancelAll clears it.
 */
package com.qiyukf.basesdk.net.http.upload;

import android.text.TextUtils;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.net.http.upload.model.CallRet;
import com.qiyukf.basesdk.net.http.upload.model.Callback;
import com.qiyukf.basesdk.net.http.upload.model.NosToken;
import com.qiyukf.basesdk.net.http.upload.model.WanNOSObject;
import com.qiyukf.basesdk.net.http.upload.protocol.NosUploadConf;
import com.qiyukf.basesdk.net.http.upload.util.LBSStorage;
import com.qiyukf.basesdk.net.http.upload.wrapper2.NosUploadExecutor;
import com.qiyukf.basesdk.net.http.upload.wrapper2.UploadTask;
import com.qiyukf.basesdk.net.http.util.NosUtil;
import com.qiyukf.basesdk.utils.string.StringUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class NosUploadManager {

    private static final String TAG = "NosUploadManager";

    private static NosUploadConf conf;

    /**
     * Number of tokens asked for in each fetch request.
     */
    private static final int BATCH_SIZE = 30;

    private List<NosToken> tokens;

    /**
     * Uploads waiting for a token; guarded by synchronizing on the set itself.
     */
    private Set<UploadRunnable> pendings;

    /**
     * True while a token request is outstanding; set by fetchTokens, reset by addTokens and
     * cancelAll.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);

    private UploadCache cache = new UploadCache();

    public static final NosUploadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Drops queued uploads without calling their callbacks, allows the next fetch to be sent, and
     * shuts down the upload executor.
     */
    public void cancelAll() {
        synchronized (pendings) {
            pendings.clear();
        }
        fetching.set(false);

        NosUploadExecutor.shutdown();
    }

    private static class InstanceHolder {
        private static NosUploadManager instance = new NosUploadManager();
    }

    private NosUploadManager() {
        loadTokens();
        pendings = new HashSet<>();
    }

    /**
     * Receives a fetched token batch. An empty batch counts as a failed fetch. Otherwise the
     * tokens are stored and queued uploads are started one by one until the queue empties or the
     * pool runs dry, which triggers another fetch.
     */
    public void addTokens(List<NosToken> newTokens) {
        fetching.set(false);

        if (newTokens.size() == 0) {
            onGetNosTokenFailed();
            return;
        }
        synchronized (tokens) {
            tokens.addAll(newTokens);
            saveTokens();
        }
        synchronized (pendings) {
            while (pendings.size() > 0) {
                Iterator<UploadRunnable> iterator = pendings.iterator();
                UploadRunnable runnable = iterator.next();
                runnable.token = pickToken();
                if (runnable.token == null) {
                    fetchTokens();
                    break;
                }
                runnable.run();
                iterator.remove();
            }
        }
    }

    /**
     * Returns the runnable so the caller can later pass it to abort(), whether it started now or
     * was queued.
     */
    public UploadRunnable upload(String localPath, String md5, Object param, UploadCallback callback) {
        UploadRunnable runnable = new UploadRunnable(localPath, md5, param, callback);

        NosToken token = pickToken();
        if (token == null) {
            synchronized (pendings) {
                pendings.add(runnable);
            }
        } else {
            runnable.token = token;
            runnable.run();
        }
        return runnable;
    }

    /**
     * A queued upload is only removed from the queue and gets no callback. A started one has its
     * task cancelled.
     */
    public void abort(Runnable r) {
        synchronized (pendings) {
            if (pendings.contains(r)) {
                pendings.remove(r);
                return;
            }
        }
        if (r instanceof UploadRunnable) {
            ((UploadRunnable)r).abort();
        }
    }

    public static NosUploadConf getConf() {
        if (conf == null) {
            conf = new NosUploadConf();
        }
        return conf;
    }

    /**
     * Discards every cached token and requests a fresh batch. The request is skipped if one is
     * already in flight.
     */
    public void refreshTokens() {
        synchronized (tokens) {
            tokens.clear();
        }
        fetchTokens();
    }

    private void loadTokens() {
        tokens = NosToken.load(cache.queryTokens());
        checkTokenSize();
    }

    private void saveTokens() {
        cache.saveTokens(NosToken.save(tokens));
    }

    /**
     * Refills early: 11 tokens left triggers no fetch, but once a pick leaves 10, the next check
     * requests 30 more.
     */
    private void checkTokenSize() {
        if (tokens.size() <= 10) {
            fetchTokens();
        }
    }

    /**
     * Checks the pool size before popping, then takes the last token and persists the shortened
     * list so a used token is not handed out again after restart.
     */
    private NosToken pickToken() {
        checkTokenSize();
        NosToken token;
        synchronized (tokens) {
            if (tokens.size() > 0) {
                // Removing from the end avoids shifting the rest of the list.
                token = tokens.remove(tokens.size() - 1);
                saveTokens();
            } else {
                token = null;
            }
        }
        return token;
    }

    private void fetchTokens() {
        // compareAndSet ensures concurrent callers send only one request.
        if (fetching.compareAndSet(false, true)) {
            BaseSdk.fetchTokens(BATCH_SIZE);
        }
    }

    /**
     * Fails every queued upload with code 408, but only when no token is left to serve them.
     */
    private void onGetNosTokenFailed() {
        if (tokens.size() == 0 && pendings.size() > 0) {
            synchronized (pendings) {
                for (UploadRunnable r : pendings) {
                    if (r.callback != null) {
                        r.callback.onFailure(r.key, 408, null);
                    }
                }
                pendings.clear();
            }
        }
    }

    /**
     * Bridges executor events to the caller's UploadCallback and keeps the per-path resume state
     * in the cache.
     */
    private class CallbackWrapper implements Callback {

        private String path;

        private NosToken token;

        private UploadCallback callback;

        CallbackWrapper(String path, NosToken token, UploadCallback callback) {
            this.path = path;
            this.token = token;
            this.callback = callback;
        }

        /**
         * Persists the upload context with the token used, keyed by file path, so
         * UploadRunnable.run can resume this file later.
         */
        @Override
        public void onUploadContextCreate(Object param, String requestUrl, String uploadContext) {
            cache.saveFileContext(path, uploadContext);
            cache.saveBreakUploadToken(path, token);
        }

        @Override
        public void onProcess(Object param, long currentSize, long totalSize) {
            if (callback != null) {
                callback.onProgress(param, currentSize, totalSize);
            }
        }

        /**
         * The resume state is dropped because the file is complete. The returned URL is built from
         * the token that named the object.
         */
        @Override
        public void onSuccess(CallRet ret) {
            cache.removeFileContext(path);
            cache.removeBreakUploadToken(path);

            if (callback != null) {
                callback.onSuccess(ret.getFileParam(), NosUtil.makeUrl(token));
            }
        }

        /**
         * A 403 fetches new tokens and drops the resume state tied to the old token. Any other
         * failure clears the stored LBS address and keeps the resume state for a retry.
         */
        @Override
        public void onFailure(CallRet ret) {
            if (callback != null) {
                callback.onFailure(ret.getFileParam(), ret.getHttpCode(), ret.getResponse());
            }
            if (ret.getHttpCode() == 403) {
                NosUploadManager.getInstance().refreshTokens();
                cache.removeFileContext(path);
                cache.removeBreakUploadToken(path);
            } else {
                LBSStorage.clearLbsIP(BaseSdk.getContext());
            }
        }

        @Override
        public void onCanceled(CallRet ret) {
            if (callback != null) {
                callback.onCanceled(ret.getFileParam());
            }
        }
    }

    /**
     * One upload of one file. token must be set before run(), either by upload() or by addTokens.
     */
    public class UploadRunnable implements Runnable {

        private String path;

        private String md5;

        private UploadTask task;

        private Object key;

        private UploadCallback callback;

        private NosToken token;

        UploadRunnable(String localPath, String md5, Object key, UploadCallback callback) {
            this.path = localPath;
            this.md5 = md5;

            this.key = key;
            this.callback = callback;
        }

        /**
         * If a saved context exists for this path, the token saved with it replaces the assigned
         * one, so the resumed upload targets the same bucket and object name.
         */
        @Override
        public void run() {
            WanNOSObject object;
            String fileContext = cache.queryFileContext(path);
            if (!TextUtils.isEmpty(fileContext)) {
                NosToken oldToken = cache.queryBreakUploadToken(path);
                if (oldToken != null) {
                    token = oldToken;
                }
            }
            object = new WanNOSObject(token.getToken(), token.getBucket(), token.getObjectName(), md5, null);
            String contentType = StringUtil.getMimeType(path);
            object.setContentType(contentType);
            try {
                task = NosUploadExecutor.upload(BaseSdk.getContext(), new File(path), key, fileContext, object,
                        new CallbackWrapper(path, token, callback));
            }catch (Exception e){
                if (callback != null) {
                    callback.onFailure(key, 1000, "exception: " + e.getMessage());
                }
            }
        }

        /**
         * Has no effect before run() has created a task.
         */
        public void abort() {
            if (task != null) {
                task.cancel();
            }
        }
    }
}
