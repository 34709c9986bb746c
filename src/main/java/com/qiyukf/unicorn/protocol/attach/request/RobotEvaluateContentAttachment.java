/*
 * Follows a useless verdict with the user's reason, linked by msgIdClient to the same answer
 * message that RobotEvaluateAttachment names.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 机器人回答评"没用"后的原因（cmd 66），可为空串
 */
@CmdId(YsfCmd.ROBOT_EVALUATE_CONTENT)
public class RobotEvaluateContentAttachment extends YsfAttachmentBase {

    @AttachTag("msgidClient")
    private String msgIdClient;

    @AttachTag("evaluation_content")
    private String evaluationContent;

    public void setMsgIdClient(String msgIdClient) {
        this.msgIdClient = msgIdClient;
    }

    /**
     * An empty reason is kept as is, since nothing here checks the text.
     */
    public void setEvaluationContent(String evaluationContent) {
        this.evaluationContent = evaluationContent;
    }
}
