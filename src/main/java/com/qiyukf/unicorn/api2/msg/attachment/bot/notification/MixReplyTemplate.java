/*
 * Mixed-reply notification template registered under FAQ_BOT_QUESTION, holding a label and a list
 * of question entries, each mapped from the attachment through AttachTag keys. The nested
 * MixReplyQuestion implements AttachObject and carries its own tags for each entry's style, label,
 * type, target and params. Both classes only expose getters.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot.notification;

import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

/**
 * 混合应答模版
 */
@TmpId(TmpIds.FAQ_BOT_QUESTION)
public class MixReplyTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;

    /**
     * Filled from the "list" tag despite the field name; its elements are MixReplyQuestion
     * objects.
     */
    @AttachTag("list")
    private List<MixReplyQuestion> questions;

    public String getLabel() {
        return label;
    }

    public List<MixReplyQuestion> getQuestions() {
        return questions;
    }

    public static class MixReplyQuestion implements AttachObject {

        @AttachTag("style")
        private String style;

        @AttachTag("label")
        private String label;

        @AttachTag("type")
        private String type;

        @AttachTag("target")
        private String target;

        /**
         * Held as a plain string; nothing here parses it as JSON.
         */
        @AttachTag("params")
        private String params;

        public String getStyle() {
            return style;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }

        public String getParams() {
            return params;
        }
    }
}
