/*
 * Carries an evaluation invitation command: the number of evaluations, the session id, an
 * auto-popup flag and an invitation message, each bound to its tag and exposed read-only.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.EVALUATION_INVITATION)
public class EvaluationInvitationAttachment extends YsfAttachmentBase {

    @AttachTag("evaluationTimes")
    private int evaluationTimes;

    @AttachTag("sessionid")
    private long sessionId;

    @AttachTag("evaluation_auto_popup")
    private int evaluationAutoPopup;

    @AttachTag("message")
    private String messageInvite;

    public int getEvaluationTimes() {
        return evaluationTimes;
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Only the value 1 counts as true, so 0 (the default when the tag is absent) or any other
     * number, such as 2, gives false.
     */
    public boolean isEvaluationAutoPopup() {
        return evaluationAutoPopup == 1;
    }

    public String getMessageInvite() {
        return messageInvite;
    }
}
