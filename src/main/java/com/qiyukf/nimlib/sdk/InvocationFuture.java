/*
 * Async result handle; callers attach a RequestCallback after the call returns.
 */
package com.qiyukf.nimlib.sdk;

/**
 * 异步调用的结果，回调设在调用返回之后也能收到
 */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
