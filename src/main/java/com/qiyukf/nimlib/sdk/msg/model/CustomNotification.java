/*
 * Custom notification whose content is parsed lazily. setContent stores the text and drops any
 * cached attachment; getAttachment parses the text once as a custom-type attachment and caches the
 * result.
 */
package com.qiyukf.nimlib.sdk.msg.model;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.session.MessageManager;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

/**
 * 收到的自定义通知（不入库的指令）。内容是一个自定义附件的 JSON
 */
public class CustomNotification {

    private SessionTypeEnum sessionType;
    private String content;
    private MsgAttachment attachment;

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public void setContent(String content) {
        this.content = content;
        // Clearing the cache makes the next getAttachment parse the new content instead of
        // returning the old attachment.
        this.attachment = null;
    }

    /**
     * 内容按自定义附件解析，解析不出时为 null
     */
    public MsgAttachment getAttachment() {
        // A null parse result is not cached, so while content is set each call tries the parse
        // again.
        if (attachment == null && content != null) {
            attachment = MessageManager.getInstance().getAttachmentCreator().create(MsgTypeEnum.custom.getValue(), content);
        }
        return attachment;
    }
}
