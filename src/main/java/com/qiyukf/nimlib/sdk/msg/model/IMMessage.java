/*
 * Read view of a chat message, with setters only for status and ext. A message's identity is its
 * client-made uuid, and the attachment and extension are derived from stored strings.
 */
package com.qiyukf.nimlib.sdk.msg.model;

import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条会话消息
 */
public interface IMMessage extends Serializable {

    /**
     * 客户端生成的消息 id，两端一致
     */
    String getUuid();

    /**
     * uuid 相同即为同一条消息
     */
    boolean isTheSame(IMMessage message);

    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    /**
     * 发送时刻（毫秒）
     */
    long getTime();

    String getContent();

    /**
     * 没有附件时为 null
     */
    MsgAttachment getAttachment();

    AttachStatusEnum getAttachStatus();

    /**
     * 扩展字段解析成的 JSON，没有或不是 JSON 时为 null；改它不影响消息，改动用 setExt 写回
     */
    JSONObject getExtension();

    /**
     * Replaces the raw extension string that getExtension reads; pass the JSON text back after
     * editing the object from getExtension.
     */
    void setExt(String ext);
}
