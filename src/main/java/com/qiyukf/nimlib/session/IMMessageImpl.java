/*
 * Mutable message bean behind IMMessage, filled by MessageBuilder for outgoing messages and by
 * MsgDBHelper from msghistory rows. The attachment has two forms kept mutually exclusive:
 * attachStr, the raw JSON, and attachment, a parsed object. Each setter clears the other form;
 * getAttachment parses attachStr on demand and caches the result, and getAttachStr serialises the
 * object when one exists. Two messages count as the same by uuid alone, through isTheSame.
 */
package com.qiyukf.nimlib.session;

import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 消息的实现。msgType 按协议的整数保存，本端不认识的类型也原样保留；
 * 附件在第一次取用时由 attach 字符串解析
 */
public class IMMessageImpl implements IMMessage {

    private static final long serialVersionUID = 1L;

    private long messageId;
    private String uuid;
    private long serverId;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private long time;
    private int msgType;
    private String content;
    private String attachStr;
    private MsgAttachment attachment;
    private String ext;
    private MsgStatusEnum status;
    /**
     * Starts at def, so a new message has no download state until one is set.
     */
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgDirectionEnum direct;

    public IMMessageImpl() {
    }

    /**
     * 消息在本地库里的行 id，未存库时为 0
     */
    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        // False when the other message is null or this uuid is null, so two messages without uuids
        // are never the same.
        return message != null && uuid != null && uuid.equals(message.getUuid());
    }

    /**
     * 服务器给的消息 id，服务器确认前为 0
     */
    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        // Maps the stored int through MsgTypeEnum.typeOfValue each time; the raw int stays
        // untouched in msgType.
        return MsgTypeEnum.typeOfValue(msgType);
    }

    /**
     * 协议里的类型值，本端不认识的也原样
     */
    int getMsgTypeValue() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 附件的 JSON（本端构造的附件含本地路径），没有附件时为 attach 字符串
     */
    public String getAttachStr() {
        // Serialises with send=false, the stored form. Because a parsed attachment is serialised
        // again here, changes made to the attachment object reach the stored string.
        return attachment != null ? attachment.toJson(false) : attachStr;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
        // Drops the parsed object so the next getAttachment parses the new string instead of
        // returning a stale one.
        this.attachment = null;
    }

    /**
     * 本端构造的附件，取代 attach 字符串
     */
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
        // With attachStr cleared, getAttachStr always serialises this object from now on.
        this.attachStr = null;
    }

    @Override
    public MsgAttachment getAttachment() {
        // Parses only when nothing is cached and the string is non-empty. A null from the creator,
        // as for a type without an attachment, is not cached, so later calls parse again.
        if (attachment == null && !TextUtils.isEmpty(attachStr)) {
            // msgType picks the attachment class; see MsgAttachmentCreator.
            attachment = MessageManager.getInstance().getAttachmentCreator().create(msgType, attachStr);
        }
        return attachment;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public JSONObject getExtension() {
        // Parses on every call, so each caller gets a fresh object and edits to it do not reach
        // ext.
        return JSONHelper.parse(ext);
    }

    public String getExt() {
        return ext;
    }

    @Override
    public void setExt(String ext) {
        // Reaches the database when MsgDBHelper.saveMessage or updateMessage writes the message.
        this.ext = ext;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }
}
