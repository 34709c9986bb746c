/*
 * Forwards debug messages to SGLog at info level under the given tag.
 */
package com.zentavo.sdk.net.utils;

import com.zentavo.mobile.log.SGLog;

/**
 * 网络层调试输出
 */
public class RuntimeContext {

    public static void writeDebugMsg(String tag, String msg) {
        SGLog.i(tag, msg);
    }
}
