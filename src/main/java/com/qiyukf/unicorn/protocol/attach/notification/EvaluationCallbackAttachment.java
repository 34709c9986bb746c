/*
 * Holds an evaluation callback command registered under EVALUATION_CALLBACK. Four int constants
 * name evaluation status codes, and the tagged fields hold a body code, a session id, a message
 * and a description. Only the message can be replaced after creation.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.EVALUATION_CALLBACK)
public class EvaluationCallbackAttachment extends YsfAttachmentBase {

    public static final int EVALUATION_ALREADY = 411;         // 已评价
    public static final int EVALUATION_OVERTIME = 412;        // 超时
    public static final int EVALUATION_ALLOW = 413;           // 可以评价
    public static final int EVALUATION_NOT_ALLOW = 414;       // 不允许评价

    /**
     * This is a plain int, so it reads as 0 when the body tag never set it.
     */
    @AttachTag("body")
    private int body;

    @AttachTag("sessionid")
    private long sessionid;

    @AttachTag("message")
    private String richMessage;

    @AttachTag("desc")
    private String desc;

    public int getBody() {
        return body;
    }

    public long getSessionid() {
        return sessionid;
    }

    public String getRichMessage() {
        return richMessage;
    }

    /**
     * Only richMessage has a setter, so callers can swap the tagged message text while the other
     * fields stay as received.
     */
    public void setRichMessage(String richMessage) {
        this.richMessage = richMessage;
    }


}
