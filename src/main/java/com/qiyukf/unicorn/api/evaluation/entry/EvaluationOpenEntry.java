/*
 * A plain bean with no logic: the SDK fills it through the setters, and the app's evaluation
 * listener reads it through the getters. Nothing is checked or copied on the way in, so a list or
 * string that was set is handed out as it is, and null stays null.
 */
package com.qiyukf.unicorn.api.evaluation.entry;

import java.util.List;

/**
 * What the app's evaluation listener gets when the user opens an evaluation: the options, title
 * and type of the session's evaluation settings, the previous score and remark, and whether the
 * "solved" choice is shown (resolvedEnabled 1) and required (resolvedRequired 1).
 */
public class EvaluationOpenEntry {

    /**
     * One entry for each option the user can pick. Each entry carries its own name, value, tags
     * and required flags.
     */
    private List<EvaluationOptionEntry> evaluationEntryList;
    private String exchange;
    private String lastRemark;
    /**
     * The previous evaluation's choice, kept beside lastRemark.
     */
    private int lastSource;
    /**
     * The session the evaluation belongs to.
     */
    private long sessionId;
    private String title;
    private int type;
    /**
     * Read as a flag: 1 shows the "solved" choice.
     */
    private int resolvedEnabled;
    /**
     * 1 makes the "solved" choice required. It only matters when resolvedEnabled is 1.
     */
    private int resolvedRequired;

    public List<EvaluationOptionEntry> getEvaluationEntryList() {
        return evaluationEntryList;
    }

    public void setEvaluationEntryList(List<EvaluationOptionEntry> evaluationEntryList) {
        this.evaluationEntryList = evaluationEntryList;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getLastRemark() {
        return lastRemark;
    }

    public void setLastRemark(String lastRemark) {
        this.lastRemark = lastRemark;
    }

    public int getLastSource() {
        return lastSource;
    }

    public void setLastSource(int lastSource) {
        this.lastSource = lastSource;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResolvedEnabled() {
        return resolvedEnabled;
    }

    public void setResolvedEnabled(int resolvedEnabled) {
        this.resolvedEnabled = resolvedEnabled;
    }

    public int getResolvedRequired() {
        return resolvedRequired;
    }

    public void setResolvedRequired(int resolvedRequired) {
        this.resolvedRequired = resolvedRequired;
    }
}
