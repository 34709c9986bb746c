package com.qiyukf.unicorn.api;

/**
 * Answer to an SDK call, as the IM client's RequestCallback gives it.
 */
public interface RequestCallback<T> extends com.qiyukf.nimlib.sdk.RequestCallback<T> {
}
