package com.qiyukf.unicorn.util;

import android.content.Context;
import android.os.Handler;

/**
 * The chat UI's handler source, handing on to basesdk's Handlers.
 */
public final class Handlers {

    private Handlers() {
    }

    /**
     * A new Handler on the main thread (the thread of the app's context).
     */
    public static Handler newHandler(Context context) {
        // The context is not used; the handler is always on the main looper.
        return com.qiyukf.basesdk.utils.Handlers.newUiHandler();
    }
}
