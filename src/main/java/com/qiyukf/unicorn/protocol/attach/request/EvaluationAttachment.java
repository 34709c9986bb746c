/*
 * Serves both as the outgoing evaluation request and as the stored invitation message.
 * EvaluationManager.evaluate builds a fresh one with session id, score, remarks, tags, label (put
 * in message) and resolved state. showEvaluationDialog reads one from a message and, after the
 * server confirms, writes the submitted values back into it.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import android.content.Context;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;

import java.util.List;

/**
 * 满意度评价（cmd 51）：会话里的"评价"消息，带评价配置和上一次的评价
 */
@CmdId(YsfCmd.EVALUATION)
public class EvaluationAttachment extends YsfAttachmentBase {

    /**
     * evaluate sets this to the customer-service session, which is also the key the server's
     * answer is matched on.
     */
    @AttachTag("sessionid")
    private long sessionId;

    @AttachTag("evaluation_setting")
    private EvaluationConfig evaluationConfig;

    /**
     * Holds the chosen option's label when built by EvaluationManager.evaluate, which passes it
     * through setMessage.
     */
    @AttachTag("message")
    private String message;

    /**
     * 所选选项的 value，0 为未评价
     */
    @AttachTag("evaluation")
    private int evaluation;

    @AttachTag("remarks")
    private String remarks;

    @AttachTag("tagList")
    private List<String> tagList;

    @AttachTag("evaluation_resolved")
    private int evaluation_resolved;

    @AttachTag("evaluationTimes")
    private int evaluationTimes;

    @AttachTag("ISEVALUATOR")
    private boolean clickEvaluator;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public EvaluationConfig getEvaluationConfig() {
        return evaluationConfig;
    }

    /**
     * 没有文本时为空串
     */
    public CharSequence getDisplayText(Context context) {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Tests only the score: for example, evaluation 5 gives true even when evaluationTimes is 0.
     */
    public boolean isEvaluated() {
        return evaluation != 0;
    }

    /**
     * 评价配置允许多次评价
     */
    public boolean isOpenMultiEvaluator() {
        // Null-safe: an invitation without evaluation_setting gives false, so multiple evaluation
        // counts as off.
        return evaluationConfig != null && evaluationConfig.isEnableEvaluationMuttimes();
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

    public int getEvaluationTimes() {
        return evaluationTimes;
    }

    public boolean isClickEvaluator() {
        return clickEvaluator;
    }
}
