/*
 * Holds the raw attach string and hands it back unchanged from toJson, for sending and for storing
 * alike.
 */
package com.qiyukf.nimlib.sdk.msg.attachment;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

/**
 * 通知类消息（群事件等）的附件。客服会话不解读它，界面显示消息的 content，
 * 所以只原样保留 attach 字符串
 */
public class NotificationAttachment implements MsgAttachment {

    private static final long serialVersionUID = 1L;

    private final String attach;

    public NotificationAttachment(String attach) {
        this.attach = attach;
    }

    /**
     * The send flag is ignored, so storing and resending both keep the string exactly as received.
     */
    @Override
    public String toJson(boolean send) {
        return attach;
    }

    /**
     * 通知不计入未读
     */
    @Override
    public boolean countToUnread() {
        return false;
    }
}
