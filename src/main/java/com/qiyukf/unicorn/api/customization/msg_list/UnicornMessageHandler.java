package com.qiyukf.unicorn.api.customization.msg_list;

import android.content.Context;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

/**
 * The app's hook for a message row as the list shows it.
 */
public interface UnicornMessageHandler {

    /**
     * isPast: the message was already in the list when it opened. Returning true marks an unread
     * message as read.
     */
    boolean onMessage(Context context, IMMessage message, boolean isPast);
}
