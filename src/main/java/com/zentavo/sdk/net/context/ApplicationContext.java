/*
 * Keeps one eagerly created, process-wide instance whose public UDID field starts empty until a
 * caller assigns it.
 */
package com.zentavo.sdk.net.context;

/**
 * 网络层共享的设备信息
 */
public class ApplicationContext {

    private static final ApplicationContext INSTANCE = new ApplicationContext();

    public String UDID = "";

    public static ApplicationContext shareContext() {
        return INSTANCE;
    }
}
