package com.qiyukf.nimlib.sdk;

import com.qiyukf.nimlib.invocation.InvocationManager;

/**
 * SDK 服务的入口
 */
public class NIMClient {

    /**
     * @param clazz MsgService、MsgServiceObserve 或 SystemMessageService
     */
    public static <T> T getService(Class<T> clazz) {
        // InvocationManager does the lookup; this class holds no state of its own.
        return InvocationManager.getService(clazz);
    }
}
