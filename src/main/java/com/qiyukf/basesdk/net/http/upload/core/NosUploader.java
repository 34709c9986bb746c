/*
 * Drives one chunked upload on the caller's thread. upload() picks a node with uploadNode() and
 * asks the server for the resume offset when an upload context is known. It then posts the file
 * chunk by chunk through request() and reports each step to the Callback. The context from the
 * first chunk's answer is kept in uploadContext and sent with each later chunk. cancel() may come
 * from another thread: it sets the volatile flag and disconnects the connection that request()
 * publishes, and upload() turns the resulting IOException into onCanceled.
 */
package com.qiyukf.basesdk.net.http.upload.core;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.http.upload.NosUploadManager;
import com.qiyukf.basesdk.net.http.upload.model.CallRet;
import com.qiyukf.basesdk.net.http.upload.model.Callback;
import com.qiyukf.basesdk.net.http.upload.model.WanNOSObject;
import com.qiyukf.basesdk.net.http.upload.protocol.NosUploadConf;
import com.qiyukf.basesdk.net.http.upload.util.LBSStorage;
import com.qiyukf.basesdk.net.http.upload.util.Util;
import com.qiyukf.basesdk.net.http.util.ssl.EasyX509TrustManager;
import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.basesdk.utils.file.FileUtil;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Uploads one file to NOS in chunks, resuming from an upload context saved by an earlier try.
 * <p>
 * Every request carries the upload token in the header x-nos-token; a refused token gets 403.
 * <ul>
 * <li>Upload node: GET {BaseSdk.getNosLbs()}?version=1.0&bucketname={bucket} answers
 * {"upload": ["scheme://host[:port]", ...]}; the first is kept in LBSStorage. Without one,
 * BaseSdk.getNosUpload() is the node. A node without a scheme gets https (http when the
 * constructor's https is false).</li>
 * <li>Resume: GET {node}/{bucket}/{object}?version=1.0&uploadContext={context} answers
 * {"offset": n}; 404 means the context is unknown and the upload starts over.</li>
 * <li>Chunk: POST {node}/{bucket}/{object}?version=1.0&offset={n}&complete={true|false}[&context={context}]
 * with the bytes as body answers {"context": "...", "offset": n}; the first chunk's answer gives
 * the context.</li>
 * </ul>
 */
public class NosUploader {
    private static final String LOGTAG = Util.makeLogTag(NosUploader.class);

    private final Context context;
    private final String uploadToken;
    private final String bucket;
    private final String objectName;
    private final File file;
    private final Object fileParam;
    /**
     * Starts as the context handed in, is reset to null when the server no longer knows it, and is
     * filled from the first chunk's answer.
     */
    private String uploadContext;
    private final boolean https;
    private final WanNOSObject object;
    private Callback callback;
    private volatile boolean canceled;
    /**
     * Published by request() while a request is open and cleared after it, so cancel() can cut it
     * off from another thread.
     */
    private volatile HttpURLConnection connection;

    public NosUploader(Context context, String uploadToken, String bucket, String objectName, File file, Object fileParam,
                       String uploadContext, boolean https, WanNOSObject object) {
        this.context = context;
        this.uploadToken = uploadToken;
        this.bucket = bucket;
        this.objectName = objectName;
        this.file = file;
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.https = https;
        this.object = object;
    }

    /**
     * Must be set before upload(), which reports every end and progress step through it without a
     * null check.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect between chunks; a request under way is cut off.
     */
    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Blocks until the upload ends in onSuccess, onFailure or onCanceled.
     */
    public void upload() {
        // The file stays open for the whole upload, and each chunk is read by seeking to its
        // offset. A file that cannot be opened ends in onFailure with code 0.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            String url = uploadNode() + "/" + encode(bucket) + "/" + encode(objectName);
            long offset = 0;
            if (!TextUtils.isEmpty(uploadContext)) {
                Answer answer = request("GET", url + "?version=1.0&uploadContext=" + encode(uploadContext), null, false);
                // 404 means the context is unknown: offset stays 0, and the first chunk's answer
                // brings a new context.
                if (answer.code == HttpURLConnection.HTTP_NOT_FOUND) {
                    uploadContext = null;
                } else if (answer.code != HttpURLConnection.HTTP_OK) {
                    callback.onFailure(new CallRet(fileParam, answer.code, answer.body));
                    return;
                } else {
                    // Resume point: bytes before this offset are already stored and are not sent
                    // again.
                    offset = JSONHelper.getLong(JSONHelper.parse(answer.body), "offset");
                }
            }
            long length = in.length();
            NosUploadConf conf = NosUploadManager.getConf();
            boolean complete;
            Answer answer;
            do {
                // Checked before each chunk, so a cancel between chunks ends here without another
                // request.
                if (canceled) {
                    callback.onCanceled(new CallRet(fileParam, 0, null));
                    return;
                }
                // The last chunk may be shorter: a 307200-byte file with a 131072-byte chunk size
                // is sent as 131072, 131072 and 45056 bytes, and only the third has complete=true.
                // An empty file still sends one empty chunk with complete=true.
                byte[] chunk = new byte[(int) Math.min(conf.getChunkSize(), length - offset)];
                in.seek(offset);
                in.readFully(chunk);
                complete = offset + chunk.length >= length;
                answer = request("POST", url + "?version=1.0&offset=" + offset + "&complete=" + complete
                        + (TextUtils.isEmpty(uploadContext) ? "" : "&context=" + encode(uploadContext)), chunk, complete);
                if (answer.code != HttpURLConnection.HTTP_OK) {
                    callback.onFailure(new CallRet(fileParam, answer.code, answer.body));
                    return;
                }
                // Only the first chunk of a fresh upload sets the context. onUploadContextCreate
                // hands it to the caller with the URL so a later try can resume.
                if (TextUtils.isEmpty(uploadContext)) {
                    uploadContext = JSONHelper.getString(JSONHelper.parse(answer.body), "context");
                    callback.onUploadContextCreate(fileParam, url, uploadContext);
                }
                offset += chunk.length;
                callback.onProcess(fileParam, offset, length);
            } while (!complete);
            // answer is the last chunk's, since the loop ends only after a chunk marked complete
            // returned 200.
            callback.onSuccess(new CallRet(fileParam, answer.code, answer.body));
        } catch (IOException e) {
            // cancel() disconnects the open connection, which surfaces here as an IOException; the
            // flag tells it apart from a real failure.
            if (canceled) {
                callback.onCanceled(new CallRet(fileParam, 0, null));
            } else {
                NimLog.w(LOGTAG, "upload of " + file + " failed", e);
                callback.onFailure(new CallRet(fileParam, 0, e.toString()));
            }
        }
    }

    /**
     * The kept LBS node, else one asked of the LBS, else BaseSdk.getNosUpload().
     */
    private String uploadNode() {
        // A node kept from an earlier LBS answer wins. The LBS is asked only when no node is kept
        // and an LBS address is set.
        String node = LBSStorage.getUploadNode(context);
        String lbs = BaseSdk.getNosLbs();
        if (TextUtils.isEmpty(node) && !TextUtils.isEmpty(lbs)) {
            try {
                Answer answer = request("GET", lbs + "?version=1.0&bucketname=" + encode(bucket), null, false);
                // Any answer but 200, or one without an "upload" array, leaves node null, so it
                // falls back to BaseSdk.getNosUpload().
                JSONArray nodes = answer.code == HttpURLConnection.HTTP_OK
                        ? JSONHelper.getJSONArray(JSONHelper.parse(answer.body), "upload") : null;
                node = nodes == null ? null : nodes.optString(0, null);
                if (!TextUtils.isEmpty(node)) {
                    LBSStorage.saveUploadNode(context, node);
                }
            } catch (IOException e) {
                NimLog.w(LOGTAG, "NOS LBS " + lbs + " failed", e);
            }
        }
        if (TextUtils.isEmpty(node)) {
            node = BaseSdk.getNosUpload();
        }
        if (!node.contains("://")) {
            node = (https ? "https://" : "http://") + node;
        }
        return node.endsWith("/") ? node.substring(0, node.length() - 1) : node;
    }

    private Answer request(String method, String url, byte[] body, boolean last) throws IOException {
        NosUploadConf conf = NosUploadManager.getConf();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Published before the canceled check, so a cancel() that lands either before or after
        // this line stops the request.
        connection = conn;
        try {
            if (canceled) {
                throw new IOException("canceled");
            }
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(EasyX509TrustManager.getSslSocketFactory());
            }
            conn.setConnectTimeout(conf.getConnectionTimeout());
            conn.setReadTimeout(conf.getSoTimeout());
            conn.setRequestMethod(method);
            conn.setRequestProperty("x-nos-token", uploadToken);
            if (body != null) {
                if (!TextUtils.isEmpty(object.getContentType())) {
                    conn.setRequestProperty("Content-Type", object.getContentType());
                }
                // Content-MD5 is sent only with the chunk marked complete. Content type and
                // metadata go with every request that has a body.
                if (last && !TextUtils.isEmpty(object.getContentMD5())) {
                    conn.setRequestProperty("Content-MD5", object.getContentMD5());
                }
                if (object.getUserMetadata() != null) {
                    for (Map.Entry<String, String> meta : object.getUserMetadata().entrySet()) {
                        conn.setRequestProperty("x-nos-meta-" + meta.getKey(), meta.getValue());
                    }
                }
                conn.setDoOutput(true);
                // The body length is known, so the connection streams it without buffering and
                // sets Content-Length from it.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Codes 400 and up carry their body in the error stream, which may be null. The body
            // is then null, and the caller still gets the code.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            return new Answer(code, in == null ? null : FileUtil.readUtf8(in));
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    /**
     * URLEncoder encodes for forms and turns a space into "+", so that is replaced by "%20" for
     * paths and queries: "a b.jpg" becomes "a%20b.jpg". A literal "+" is already "%2B" and is left
     * as it is.
     */
    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static class Answer {
        final int code;
        final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
