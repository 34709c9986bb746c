/*
 * Lets an attachment supply the text used when its message is copied.
 */
package com.qiyukf.unicorn.protocol.attach;

import android.content.Context;

/**
 * 消息可复制时复制出的文本
 */
public interface CopyableAttachment {

    String getCopyText(Context context);
}
