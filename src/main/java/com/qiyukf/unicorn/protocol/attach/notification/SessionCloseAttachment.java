/*
 * Records a session's end. The server's text comes from message, and clickReRequest is the one
 * field the client changes, through its setter, to remember the reconnect tap on that message.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 会话结束（cmd 6）。clickReRequest 为本地状态：点过"重新连接"后存回消息
 */
@CmdId(YsfCmd.SESSION_CLOSE)
public class SessionCloseAttachment extends YsfAttachmentBase {

    @AttachTag("message")
    private String message;

    @AttachTag("isclickrerequest")
    private boolean clickReRequest;

    /**
     * Returns the raw message, which may be null; there is no empty-string fallback here.
     */
    public String getCloseSessionText() {
        return message;
    }

    public boolean isClickReRequest() {
        return clickReRequest;
    }

    public void setClickReRequest(boolean clickReRequest) {
        this.clickReRequest = clickReRequest;
    }
}
