package com.qiyukf.nimlib.sdk;

/**
 * 可中止的异步调用
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {

    /**
     * @return 是否中止了进行中的操作
     */
    boolean abort();
}
