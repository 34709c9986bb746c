package com.qiyukf.nimlib.invocation;

import android.os.Handler;
import android.os.Looper;

import com.qiyukf.nimlib.sdk.RequestCallback;

/**
 * One SDK call waiting for its answer: a result code (200 unless set) and a reply, handed to the
 * caller's callback by InvocationManager.reply.
 */
public class Transaction {

    private static final int SUCCESS = 200;

    private final RequestCallback callback;
    private final Handler handler;
    private int result = SUCCESS;
    private Object reply;

    /**
     * The answer comes back on the creating thread's Looper, or on the main one.
     */
    public Transaction(RequestCallback<?> callback) {
        this.callback = callback;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setReply(Object reply) {
        this.reply = reply;
    }

    public void setSuccess(Object reply) {
        this.result = SUCCESS;
        this.reply = reply;
    }

    int getResult() {
        return result;
    }

    Object getReply() {
        return reply;
    }

    RequestCallback getCallback() {
        return callback;
    }

    Handler getHandler() {
        return handler;
    }
}
