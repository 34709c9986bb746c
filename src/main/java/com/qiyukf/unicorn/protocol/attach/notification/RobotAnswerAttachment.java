/*
 * Models a robot reply. The tagged fields arrive as sent, and afterParse then turns the
 * answer_list JSON text into RobotQuestion objects, so the UI gets a typed list. The evaluation
 * and evaluationContent setters let the UI record the user's useful or useless verdict and reason
 * on the attachment. These match the fields of the separate RobotEvaluateAttachment and
 * RobotEvaluateContentAttachment requests.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.model.RobotQuestion;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人的回答（cmd 25）：回答或候选问题列表，以及"有用/没用"评价。
 * evaluation 与 evaluationContent 由界面改后存回消息
 */
@CmdId(YsfCmd.FAQ_RESPONSE)
public class RobotAnswerAttachment extends YsfAttachmentBase {

    @AttachTag("sessionid")
    private long sessionId;

    @AttachTag("answer_label")
    private String answerLabel;

    /**
     * 问题数组的 JSON 文本，afterParse 展开为 questionList
     */
    @AttachTag("answer_list")
    private String answerList;

    @AttachTag("answer_rich")
    private boolean answerRichText;

    @AttachTag("operator_hint_desc")
    private String operatorHint;

    @AttachTag("hint_rich")
    private boolean hintRichText;

    /**
     * 0 及以下为不可评价，1 可评价未评价，2 有用，3 没用
     */
    @AttachTag("evaluation")
    private int evaluation;

    /**
     * 评"没用"后可否填原因
     */
    @AttachTag("evaluation_reason")
    private boolean evaluationReason;

    @AttachTag("evaluation_guide")
    private String evaluationGuide;

    @AttachTag("evaluation_content")
    private String evaluationContent;

    private List<RobotQuestion> questionList;

    /**
     * This relies on answerList already being set. When parseArray returns null, questionList
     * stays null rather than becoming an empty list, so getQuestionList callers must handle null.
     */
    @Override
    protected void afterParse(JSONObject json) {
        JSONArray array = JSONHelper.parseArray(answerList);
        if (array == null) {
            return;
        }
        // Sized to the array, so a three-item array yields three RobotQuestion entries in the same
        // order.
        questionList = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = JSONHelper.getJSONObject(array, i);
            RobotQuestion question = new RobotQuestion();
            // Only id, question, answer and answer_flag are copied; any other keys in an item are
            // ignored.
            question.id = JSONHelper.getLong(item, "id");
            question.question = JSONHelper.getString(item, "question");
            question.answer = JSONHelper.getString(item, "answer");
            question.answer_flag = JSONHelper.getInt(item, "answer_flag");
            questionList.add(question);
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getAnswerLabel() {
        return answerLabel;
    }

    public List<RobotQuestion> getQuestionList() {
        return questionList;
    }

    public boolean isAnswerRichText() {
        return answerRichText;
    }

    public String getOperatorHint() {
        return operatorHint;
    }

    public boolean isHintRichText() {
        return hintRichText;
    }

    public int getEvaluation() {
        return evaluation;
    }

    /**
     * Takes any int without checking it against the 0 to 3 meanings of the field.
     */
    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public boolean canInputEvaluateReason() {
        return evaluationReason;
    }

    /**
     * 原因输入框的提示，服务端没给时用默认文本
     */
    public String getEvaluation_guide(Context context) {
        // An empty string counts the same as a missing guide, because TextUtils.isEmpty treats
        // both null and "" as empty.
        return TextUtils.isEmpty(evaluationGuide) ? "请输入您觉得没有帮助的原因" : evaluationGuide;
    }

    public String getEvaluationContent() {
        return evaluationContent;
    }

    public void setEvaluationContent(String evaluationContent) {
        this.evaluationContent = evaluationContent;
    }

    /**
     * Robot replies count toward unread, as rich-text ones do.
     */
    @Override
    public boolean countToUnread() {
        return true;
    }
}
