/*
 * toastShow accepts a string or a resource id from any thread and posts to a main-looper handler
 * when called off the main thread. show builds either the SDK's custom toast layout or a plain
 * platform toast.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavo.mobile.base.SGR;

/**
 * 提示。可在任意线程调用，提示总在主线程显示
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void toastShow(final Context context, final String msg) {
        // A null context or message is dropped without any log.
        if (context == null || msg == null) {
            return;
        }
        // Calls show directly when already on the main thread, so the toast does not wait behind
        // queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, msg);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
        }
    }

    public static void toastShow(Context context, int resId) {
        if (context != null) {
            toastShow(context, context.getString(resId));
        }
    }

    private static void show(Context context, String msg) {
        Toast toast = new Toast(context.getApplicationContext());
        // A zero layout id falls back to Toast.makeText; both forms use a short duration.
        if (SGR.layout.sg_custom_toast != 0) {
            View view = LayoutInflater.from(context).inflate(SGR.layout.sg_custom_toast, null);
            ((TextView) view.findViewById(SGR.id.sg_toast_tv)).setText(msg);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
