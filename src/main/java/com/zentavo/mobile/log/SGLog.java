/*
 * Wraps android.util.Log under one tag. i() is gated by a static flag that starts true and is
 * changed by isDebug; e() always writes.
 */
package com.zentavo.mobile.log;

import android.util.Log;

/**
 * SDK 日志。i 只在调试开关打开时输出（服务器 logs_switch 控制），e 总是输出
 */
public class SGLog {

    private static final String TAG = "zentavo";
    private static boolean debug = true;

    public static void isDebug(int logsSwitch) {
        // Only the value 1 turns info logging on; 0 or any other value turns it off.
        debug = logsSwitch == 1;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
