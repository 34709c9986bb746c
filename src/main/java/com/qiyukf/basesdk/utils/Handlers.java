/*
 * Hands out Android Handlers, either on the main looper or on background HandlerThreads kept one
 * per tag in a map. Handlers with the same tag post to the same thread. Threads start on first use
 * and none is quit here.
 */
package com.qiyukf.basesdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 线程管理器
 */
public final class Handlers {

    private final HashMap<String, HandlerThread> threads = new HashMap<>();

    private static final String DEFAULT_TAG = "Default";
    private static Handlers instance;
    private static Handler sharedUiHandler;

    private Handlers() {
    }

    /**
     * Synchronized, so only one instance is created.
     */
    public static synchronized Handlers getInstance() {
        if (instance == null) {
            instance = new Handlers();
        }
        return instance;
    }

    public static Handler sharedUiHandler() {
        // Created lazily on first call, with no lock.
        if (sharedUiHandler == null) {
            sharedUiHandler = new Handler(Looper.getMainLooper());
        }
        return sharedUiHandler;
    }

    public static Handler newUiHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public Handler newThreadHandler() {
        return newThreadHandler(DEFAULT_TAG);
    }

    public Handler newThreadHandler(String tag) {
        // getLooper blocks until the new thread has prepared its looper.
        Looper looper = getHandlerThread(tag).getLooper();
        return new Handler(looper);
    }

    private HandlerThread getHandlerThread(String tag) {
        synchronized (threads) {
            HandlerThread t = threads.get(tag);
            if (t == null) {
                // The map key is the raw tag, but the name comes from nameOfTag, so null and ""
                // both give the name "HT-Default" yet get separate threads.
                t = new HandlerThread(nameOfTag(tag));
                t.start();
                threads.put(tag, t);
            }
            return t;
        }
    }

    private String nameOfTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }
        return "HT-" + tag;
    }
}
