/*
 * Plain holder for one session's recent-contact row, filled field by field from a message in
 * MsgHelper.updateRecentContact and stored through MsgDBHelper. No setter checks or converts its
 * value.
 */
package com.qiyukf.nimlib.session;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;

/**
 * 最近联系人：一个会话及其最后一条消息的摘要
 */
public class RecentContactImpl {

    /**
     * Together with sessionType this is the key the row is read by, so one row exists per id and
     * type pair.
     */
    private String contactId;
    private SessionTypeEnum sessionType;
    private String recentMessageId;
    private int typeOfMsg;
    private String content;
    /**
     * The message's attachment string, copied as it is, without parsing.
     */
    private String attachStr;
    /**
     * Copied from the message at the time of the update; a row written during sendMessage holds
     * sending.
     */
    private MsgStatusEnum msgStatus;
    /**
     * Copied from the message, so the row keeps the time of the message it summarizes.
     */
    private long time;
    /**
     * Accumulated by updateRecentContact; the setter overwrites it, so any reset to 0 goes through
     * setUnreadCount.
     */
    private int unreadCount;

    /**
     * 会话 id
     */
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * 最后一条消息的 uuid
     */
    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    /**
     * 最后一条消息的类型，取 MsgTypeEnum 的值
     */
    public int getTypeOfMsg() {
        return typeOfMsg;
    }

    public void setTypeOfMsg(int typeOfMsg) {
        this.typeOfMsg = typeOfMsg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachStr() {
        return attachStr;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * 最后一条消息的时间（毫秒）
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
