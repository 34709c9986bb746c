package com.qiyukf.nimlib.session;

import com.qiyukf.unicorn.api.msg.MsgStatusEnum;

/**
 * 最近联系人：一个会话及其最后一条消息的摘要
 */
public class RecentContactImpl {

    private String recentMessageId;
    private int typeOfMsg;
    private String attachStr;
    private MsgStatusEnum msgStatus;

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
    public void setTypeOfMsg(int typeOfMsg) {
        this.typeOfMsg = typeOfMsg;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }
}
