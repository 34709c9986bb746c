/*
 * Describes a message withdrawal notice: the withdrawal text, the session and client message ids,
 * a timestamp, a result code and a message. Each field is tied to its tag and has a setter, so the
 * notice can be filled or changed locally.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.NOTIFY_MSG_WITHDRAWAL)
public class NotifyMsgWithdrawalAttachment extends YsfAttachmentBase {
    @AttachTag("withdrawalmsg")
    private String withdrawalMsg;
    /**
     * Unlike the other notices here, the session id is kept as a String rather than a long.
     */
    @AttachTag("sessionid")
    private String sessionid;
    @AttachTag("msgidClient")
    private String msgidClient;
    /**
     * Held as a 32-bit int, so it reaches at most 2147483647.
     */
    @AttachTag("timestamp")
    private int timestamp;
    @AttachTag("result")
    private int result;
    /**
     * Separate from withdrawalMsg; both strings are tagged and stored independently.
     */
    @AttachTag("message")
    private String message;

    public String getWithdrawalMsg() {
        return withdrawalMsg;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getMsgidClient() {
        return msgidClient;
    }

    public void setMsgidClient(String msgidClient) {
        this.msgidClient = msgidClient;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWithdrawalMsg(String withdrawalMsg) {
        this.withdrawalMsg = withdrawalMsg;
    }
}
