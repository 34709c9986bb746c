package com.qiyukf.nimlib.invocation;

import android.os.Handler;
import android.os.Looper;

import com.qiyukf.nimlib.sdk.RequestCallback;

/**
 * One SDK call waiting for its answer: a result code (200 unless set) and a reply, handed to the
 * caller's callback by InvocationManager.reply. A callback set after the reply gets it then.
 */
public class Transaction {

    private static final int SUCCESS = 200;

    private RequestCallback callback;
    private final Handler handler;
    private int result = SUCCESS;
    private Object reply;
    /**
     * Set by reply, so a callback set afterwards still gets the answer.
     */
    private boolean replied;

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

    /**
     * Also resets an earlier failure code back to 200.
     */
    public void setSuccess(Object reply) {
        this.result = SUCCESS;
        this.reply = reply;
    }

    /**
     * Synchronized with reply, so whichever of the two comes last delivers, and a race between
     * them cannot skip the answer.
     */
    synchronized void setCallback(RequestCallback<?> callback) {
        this.callback = callback;
        if (replied) {
            deliver();
        }
    }

    synchronized void reply() {
        replied = true;
        deliver();
    }

    /**
     * onSuccess with the reply for 200, onFailed with the code otherwise. The result and reply are
     * read now, on the replying thread.
     */
    @SuppressWarnings("unchecked")
    private void deliver() {
        // With no callback yet, nothing is posted; setCallback delivers later.
        final RequestCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        // Copied now so that a later setResult or setReply does not change an answer already
        // posted.
        final int result = this.result;
        final Object reply = this.reply;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == SUCCESS) {
                    callback.onSuccess(reply);
                } else {
                    callback.onFailed(result);
                }
            }
        });
    }
}
