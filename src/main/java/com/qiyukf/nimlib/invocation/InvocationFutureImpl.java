package com.qiyukf.nimlib.invocation;

import com.qiyukf.nimlib.sdk.AbortableFuture;
import com.qiyukf.nimlib.sdk.RequestCallback;

/**
 * The future of one service call: its callback gets the call's transaction's answer. Nothing to
 * abort unless a service overrides abort.
 */
public class InvocationFutureImpl<T> implements AbortableFuture<T> {

    private final Transaction transaction;

    public InvocationFutureImpl(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        // A callback set after the answer still gets it, because Transaction delivers at once in
        // that case.
        transaction.setCallback(callback);
    }

    @Override
    public boolean abort() {
        // The call has already run on the caller's thread by the time the future is returned.
        return false;
    }
}
