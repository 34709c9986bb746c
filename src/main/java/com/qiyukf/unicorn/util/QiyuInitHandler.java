/*
 * Dispatches runnables to one of two lazily created handlers held in static fields, a thread
 * handler from Handlers or the shared UI handler, reusing each for every later call.
 */
package com.qiyukf.unicorn.util;

import android.os.Handler;
import android.os.Looper;

import com.qiyukf.basesdk.utils.Handlers;

public class QiyuInitHandler {
    private static final String TAG = "Unicorn";
    private static Handler uiHandler;
    private static Handler threadHandler;

    public static void runOnThread(Runnable runnable) {
        getThreadHandler().post(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        // On the main looper the runnable runs synchronously before this returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getUiHandler().post(runnable);
        }
    }

    /**
     * Synchronized so racing first calls create only one handler.
     */
    private static synchronized Handler getThreadHandler() {
        if (threadHandler == null) {
            threadHandler = Handlers.getInstance().newThreadHandler(TAG);
        }
        return threadHandler;
    }

    private static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = Handlers.sharedUiHandler();
        }
        return uiHandler;
    }
}
