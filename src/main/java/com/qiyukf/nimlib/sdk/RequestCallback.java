package com.qiyukf.nimlib.sdk;

/**
 * Answer to an SDK call, delivered on the thread that made the call when it has a Looper, else on
 * the main thread.
 */
public interface RequestCallback<T> {

    /**
     * For calls typed Void, param can only be null.
     */
    void onSuccess(T param);

    /**
     * code: the server's result code, or 408 (timeout) and 415 (not sent) from the SDK itself.
     */
    void onFailed(int code);
}
