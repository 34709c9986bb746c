package com.qiyukf.nim.uikit;

import android.content.Context;

import com.qiyukf.nimlib.SDKCache;

/**
 * The chat kit's entry: it runs on the IM client's application context.
 */
public class NimUIKit {

    /**
     * Null until the IM client was initialised (SDKCache.init).
     */
    public static Context getContext() {
        // Read from SDKCache on every call and never kept here.
        return SDKCache.getContext();
    }
}
