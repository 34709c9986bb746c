/*
 * Builds outgoing messages. Each public factory fills the common fields through createSendMessage,
 * then sets its own payload: text content or a custom attachment.
 */
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.basesdk.utils.string.StringUtil;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

/**
 * 构造待发送的消息：新 uuid，当前账号发出，状态为发送中，时间取本机当前时刻
 */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessageImpl message = createSendMessage(sessionId, sessionType, MsgTypeEnum.text);
        // Only the content is set; no attachment is attached, so getAttachStr stays null for a
        // text message.
        message.setContent(text);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        IMMessageImpl message = createSendMessage(sessionId, sessionType, MsgTypeEnum.custom);
        // setAttachment clears any attach string, so the attachment's own JSON is what later gets
        // stored.
        message.setAttachment(attachment);
        return message;
    }

    /**
     * Shared by both factories. The sender is the account SDKCache holds when this runs, and the
     * direction is Out.
     */
    private static IMMessageImpl createSendMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        IMMessageImpl message = new IMMessageImpl();
        message.setUuid(StringUtil.get32UUID());
        message.setSessionId(sessionId);
        message.setSessionType(sessionType);
        message.setFromAccount(SDKCache.getAccount());
        // The type is stored as its protocol int, the form IMMessageImpl keeps.
        message.setMsgType(type.getValue());
        message.setDirect(MsgDirectionEnum.Out);
        message.setStatus(MsgStatusEnum.sending);
        message.setTime(System.currentTimeMillis());
        return message;
    }
}
