/*
 * Sends the user's pick among a robot answer's candidate questions. questionId and question mirror
 * a RobotQuestion's id and question, and msgidClient points back to the answer message that listed
 * it.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 用户点选的机器人候选问题（cmd 63），questionMsgidClient 为给出候选的回答消息的 uuid
 */
@CmdId(YsfCmd.ROBOT_QUESTION)
public class RobotQuestionAttachment extends YsfAttachmentBase {

    @AttachTag("questionid")
    private long questionId;

    @AttachTag("question")
    private String question;

    @AttachTag("msgidClient")
    private String questionMsgidClient;

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    /**
     * question is the one field with a getter; the others can only be set.
     */
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionMsgidClient(String questionMsgidClient) {
        this.questionMsgidClient = questionMsgidClient;
    }
}
