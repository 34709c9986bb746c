package com.qiyukf.nimlib.notifier;

import android.app.NotificationManager;
import android.content.Context;

import com.qiyukf.nimlib.SDKCache;

/**
 * The status-bar notification of incoming messages.
 */
public class MessageNotifier {

    /**
     * Id of that notification in the app's NotificationManager.
     */
    private static final int MSG_NOTIFY_ID = 0x4e494d;

    public static void clearMsgNotify() {
        NotificationManager manager = (NotificationManager) SDKCache.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(MSG_NOTIFY_ID);
        }
    }
}
