/*
 * Maps a protocol message type to the attachment class that parses its attach JSON. Media and file
 * types get their own classes, notifications keep the raw string, and custom JSON goes to
 * AttachObjectParser.
 */
package com.qiyukf.nimlib.session;

import com.qiyukf.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.AudioAttachment;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.api.msg.attachment.ImageAttachment;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;

/**
 * 按消息类型把 attach 字符串解析成附件
 */
public class MsgAttachmentCreator {

    /**
     * 文本、提示等不带附件的类型为 null
     */
    public MsgAttachment create(int msgType, String attach) {
        switch (MsgTypeEnum.typeOfValue(msgType)) {
            case image:
                return new ImageAttachment(attach);
            case audio:
                return new AudioAttachment(attach);
            case video:
                return new VideoAttachment(attach);
            case file:
                return new FileAttachment(attach);
            case notification:
                return new NotificationAttachment(attach);
            case custom:
                // AttachObjectParser picks the concrete custom class; its result is returned as
                // is.
                return AttachObjectParser.parse(attach);
            default:
                // IMMessageImpl and CustomNotification do not cache a null, so they call here
                // again on their next get.
                return null;
        }
    }
}
