/*
 * Sends the user's verdict on one robot answer, identified by msgIdClient. The values mirror
 * RobotAnswerAttachment's evaluation field.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 对机器人回答的评价（cmd 64），msgIdClient 为回答消息的 uuid
 */
@CmdId(YsfCmd.ROBOT_EVALUATE)
public class RobotEvaluateAttachment extends YsfAttachmentBase {

    @AttachTag("msgidClient")
    private String msgIdClient;

    /**
     * 2 有用，3 没用
     */
    @AttachTag("evaluation")
    private int evaluation;

    public void setMsgIdClient(String msgIdClient) {
        this.msgIdClient = msgIdClient;
    }

    /**
     * Takes any int; only 2 and 3 are described for this request.
     */
    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }
}
