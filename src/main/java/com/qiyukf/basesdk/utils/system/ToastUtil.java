/*
 * Shows short or long toasts from any thread by posting to the shared UI handler.
 */
package com.qiyukf.basesdk.utils.system;

import android.widget.Toast;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.utils.Handlers;

/**
 * 在主线程弹出 Toast，使用 BaseSdk 的 Context
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(int resId) {
        // The resource string is resolved on the caller's thread, before the post.
        showToast(BaseSdk.getContext().getString(resId));
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(BaseSdk.getContext().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        Handlers.sharedUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The context is read when the post runs, not when show was called.
                Toast.makeText(BaseSdk.getContext(), text, duration).show();
            }
        });
    }
}
