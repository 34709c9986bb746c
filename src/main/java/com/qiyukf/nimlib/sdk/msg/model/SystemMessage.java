/*
 * Plain holder for one system notification as kept in the system_msg table. MsgDBHelper fills it
 * from a row, or saves it and sets messageId from the replaced row.
 */
package com.qiyukf.nimlib.sdk.msg.model;

import com.qiyukf.nimlib.sdk.msg.constant.SystemMessageStatus;

/**
 * 系统通知（入群、好友等事件），存在本地库里
 */
public class SystemMessage {

    private long messageId;
    private int type;
    private String fromAccount;
    private long time;
    private String content;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    private String attach;
    /**
     * Defaults to init, so a notification built in code starts out unhandled.
     */
    private SystemMessageStatus status = SystemMessageStatus.init;

    /**
     * 本地库里的行 id，未存库时为 0
     */
    public long getMessageId() {
        return messageId;
    }

    /**
     * Set by MsgDBHelper.saveSystemMessage and querySystemMessages. setSystemMessageStatus and
     * deleteSystemMessage address the row by this id.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * 协议里的类型（ITalkService.SystemMsgType）
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 附言
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public SystemMessageStatus getStatus() {
        return status;
    }

    public void setStatus(SystemMessageStatus status) {
        this.status = status;
    }
}
