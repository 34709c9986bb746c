/*
 * Filled only by AttachObjectParser, which matches each @AttachTag key in the option's JSON to the
 * field below it. There are no setters, so after parsing the values are read-only, apart from the
 * tag list handed out by getTagList.
 */
package com.qiyukf.unicorn.api.evaluation.entry;

import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价的一个选项：名称、分值及可选标签，标签和备注是否必填（1 为必填）
 */
public class EvaluationOptionEntry implements AttachObject {

    @AttachTag("name")
    private String name;

    @AttachTag("value")
    private int value;

    /** Empty when the option's JSON carries no tagList. */
    @AttachTag("tagList")
    private List<String> tagList = new ArrayList<>();

    /**
     * 1 means at least one tag must be picked for this option.
     */
    @AttachTag("tagRequired")
    private int tagRequired;

    /**
     * 1 means a remark must be written for this option.
     */
    @AttachTag("commentRequired")
    private int commentRequired;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public int getTagRequired() {
        return tagRequired;
    }

    public int getCommentRequired() {
        return commentRequired;
    }
}
