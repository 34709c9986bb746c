package com.qiyukf.nimlib.sdk;

/**
 * 把成功与失败合成一个回调：成功时 code 为 200
 */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    /**
     * @param exception 本 SDK 的调用没有异常结果，总为 null
     */
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        // 200 is the code for success here. It sits alongside the server's failure codes and the
        // SDK's 408 and 415.
        onResult(200, param, null);
    }

    @Override
    public void onFailed(int code) {
        // On failure result is always null, so check code before using it.
        onResult(code, null, null);
    }
}
