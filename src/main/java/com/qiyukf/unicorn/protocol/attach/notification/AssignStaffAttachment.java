/*
 * Models the server's staff assignment as read-only data: the tagged fields are filled from the
 * message and only getters are exposed, so nothing here writes back. Its session id and evaluation
 * config are the values that EvaluationManager.onSessionStart takes to track an exchange's last
 * session.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;

/**
 * 分配客服的结果（cmd 2），在会话里显示为提示。带新会话的 id、客服类型（0 人工，1 机器人）和
 * 这次会话的评价配置
 */
@CmdId(YsfCmd.ASSIGN_STAFF)
public class AssignStaffAttachment extends YsfAttachmentBase {

    @AttachTag("message")
    private String message;

    @AttachTag("sessionid")
    private long sessionId;

    @AttachTag("stafftype")
    private int staffType;

    @AttachTag("evaluation_setting")
    private EvaluationConfig evaluationConfig;

    /**
     * 没有提示文本时为空串
     */
    public CharSequence getDisplayText(Context context) {
        return message == null ? "" : message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStaffType() {
        return staffType;
    }

    /**
     * 没有时为 null
     */
    public EvaluationConfig getEvaluationConfig() {
        return evaluationConfig;
    }
}
