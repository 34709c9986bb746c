package com.qiyukf.nimlib.invocation;

/**
 * Base of the services behind NIMClient.getService. Each call through the service's proxy gets a
 * transaction, which the method answers with InvocationManager.reply.
 */
public abstract class ServiceRemoteImpl {

    /**
     * Per thread, so calls running on different threads each see their own transaction.
     */
    private static final ThreadLocal<Transaction> current = new ThreadLocal<>();

    static Transaction swap(Transaction transaction) {
        Transaction previous = current.get();
        current.set(transaction);
        return previous;
    }

    /**
     * The transaction of the call running on this thread; null outside a call through the proxy.
     */
    protected Transaction transactionCache() {
        // Only set while the service method runs, so read it before handing work to another
        // thread.
        return current.get();
    }
}
