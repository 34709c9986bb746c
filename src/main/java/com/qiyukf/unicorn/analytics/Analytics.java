package com.qiyukf.unicorn.analytics;

import com.qiyukf.basesdk.log.NimLog;

/**
 * Reports failures the SDK recovers from; they go to the SDK log.
 */
public class Analytics {

    public static void exception(Throwable e) {
        // Only logs; the throwable is not rethrown, so the caller carries on.
        NimLog.e("Analytics", "exception", e);
    }
}
