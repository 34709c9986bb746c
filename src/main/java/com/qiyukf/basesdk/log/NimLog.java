/*
 * Thin static wrapper over android.util.Log: each method prefixes the tag and logs at the level
 * its name gives, while core, test and ui log under a fixed tag.
 */
package com.qiyukf.basesdk.log;

import android.util.Log;

/**
 * SDK 日志：按级别写到 android.util.Log，core/test/ui 为固定标签的便捷方法
 */
public final class NimLog {

    /**
     * Prepended to every tag, so v("net", ...) logs under "NIM-net" and core(...) under
     * "NIM-core".
     */
    private static final String PREFIX = "NIM-";

    private NimLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    public static void core(String msg) {
        i("core", msg);
    }

    /**
     * Logs at debug level, unlike core and ui, which log at info level.
     */
    public static void test(String msg) {
        d("test", msg);
    }

    public static void ui(String msg) {
        i("ui", msg);
    }
}
