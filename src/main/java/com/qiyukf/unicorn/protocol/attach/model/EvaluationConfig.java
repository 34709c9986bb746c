/*
 * Holds the satisfaction-evaluation settings as @AttachTag fields. The class has only getters, so
 * each value is either what was filled into the field or its Java default (0, false or null).
 */
package com.qiyukf.unicorn.protocol.attach.model;

import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOptionEntry;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;

import java.util.List;

/**
 * 满意度评价的配置：样式（2 为赞/踩，3、4、5 为星数）、选项、超时和"是否解决"设置
 */
public class EvaluationConfig implements AttachObject {

    @AttachTag("type")
    private int type;

    @AttachTag("title")
    private String title;

    /**
     * Stays null until it is filled, so a caller should check it before iterating.
     */
    @AttachTag("list")
    private List<EvaluationOptionEntry> evaluationEntryList;

    /**
     * 会话结束后可评价的分钟数
     */
    @AttachTag("evaluation_timeout")
    private long evaluationTimeout;

    /**
     * Whether a session may be evaluated more than once; false until it is filled.
     */
    @AttachTag("enable_evaluation_muttimes")
    private boolean enableEvaluationMuttimes;

    @AttachTag("resolvedEnabled")
    private int resolvedEnabled;

    @AttachTag("resolvedRequired")
    private int resolvedRequired;

    /**
     * 1 为默认选中最满意的一项
     */
    @AttachTag("defaultSatisfied")
    private int defaultSatisfied;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<EvaluationOptionEntry> getEvaluationEntryList() {
        return evaluationEntryList;
    }

    /**
     * The value is in minutes, so a caller needing milliseconds multiplies by 60,000; for example,
     * 30 gives 1,800,000 ms.
     */
    public long getEvaluationTimeout() {
        return evaluationTimeout;
    }

    public boolean isEnableEvaluationMuttimes() {
        return enableEvaluationMuttimes;
    }

    public int getResolvedEnabled() {
        return resolvedEnabled;
    }

    public int getResolvedRequired() {
        return resolvedRequired;
    }

    public int getDefaultSatisfied() {
        return defaultSatisfied;
    }
}
