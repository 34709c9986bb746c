package com.qiyukf.nimlib.invocation;

import com.qiyukf.nimlib.sdk.RequestCallback;

public class InvocationManager {

    /**
     * Hands the transaction's answer to its callback: onSuccess with the reply for 200, onFailed
     * with the code otherwise. The result and reply are read now, on the replying thread.
     */
    @SuppressWarnings("unchecked")
    public static void reply(Transaction transaction) {
        final RequestCallback callback = transaction.getCallback();
        if (callback == null) {
            return;
        }
        final int result = transaction.getResult();
        final Object reply = transaction.getReply();
        transaction.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (result == 200) {
                    callback.onSuccess(reply);
                } else {
                    callback.onFailed(result);
                }
            }
        });
    }
}
