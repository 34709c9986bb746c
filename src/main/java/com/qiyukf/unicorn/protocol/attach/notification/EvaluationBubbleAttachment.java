/*
 * Holds the state of one evaluation bubble. The rated session and its config are read-only.
 * Evaluation, remarks, tags, resolved state and the cancel flag have setters, so the user's
 * choices can be written into the attachment before the message is stored again.
 * EvaluationManager.doEvaluate(IMMessage, ...) casts a message's attachment to this type and, only
 * after the server confirms, copies the submitted score, remarks, tags and resolved value into it.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;

import java.util.List;

/**
 * 会话里的评价气泡（本地消息，cmd 89759）。评分、标签、备注和是否解决随用户填写存回消息；
 * evaluation 为 -1 表示取消了选择
 */
@CmdId(YsfCmd.EVALUATION_BUBBLE_CMD)
public class EvaluationBubbleAttachment extends YsfAttachmentBase {

    /**
     * This is the customer-service session being rated. doEvaluate sends this id, not the
     * message's own session id, so the evaluation is matched to whatever session this holds.
     */
    @AttachTag("sessionid")
    private long sessionId;

    /**
     * 没有时界面用会话当前的评价配置
     */
    @AttachTag("evaluation_setting")
    private EvaluationConfig evaluationConfig;

    /**
     * 所选选项的 value
     */
    @AttachTag("evaluation")
    private int evaluation;

    @AttachTag("remarks")
    private String remarks;

    /**
     * setTagList keeps the caller's list by reference, so later changes to that list show here
     * too.
     */
    @AttachTag("tagList")
    private List<String> tagList;

    /**
     * 0 未选，1 已解决，2 未解决
     */
    @AttachTag("evaluation_resolved")
    private int evaluation_resolved;

    /**
     * 已提交评价
     */
    @AttachTag("ISEVALUATOR")
    private boolean clickEvaluator;

    @AttachTag("evaluator_is_cancel")
    private boolean clickCancel;

    @AttachTag("evaluator_is_re_start")
    private boolean clickReStart;

    public long getSessionId() {
        return sessionId;
    }

    public EvaluationConfig getEvaluationConfig() {
        return evaluationConfig;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public int getEvaluation_resolved() {
        return evaluation_resolved;
    }

    public void setEvaluation_resolved(int evaluation_resolved) {
        this.evaluation_resolved = evaluation_resolved;
    }

    public boolean isClickEvaluator() {
        return clickEvaluator;
    }

    public boolean isClickCancel() {
        return clickCancel;
    }

    public void setClickCancel(boolean clickCancel) {
        this.clickCancel = clickCancel;
    }

    public boolean isClickReStart() {
        return clickReStart;
    }
}
