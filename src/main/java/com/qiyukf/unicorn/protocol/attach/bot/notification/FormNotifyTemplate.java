/*
 * Bot template registered under the bot-form id. It declares no fields itself and only defines
 * FormItem, the label, type and value of one form entry.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

/**
 * 机器人表单模版。用户填好的各项（FormItem）由 FormRequestTemplate 发回
 */
@TmpId(TmpIds.BOT_FORM)
public class FormNotifyTemplate extends BotNotifyTemplateBase {

    /**
     * It is static, with a no-arg constructor, so AttachObjectParser can build it from a JSON
     * object.
     */
    public static class FormItem implements AttachObject {
        @AttachTag("label")
        private String label;
        @AttachTag("type")
        private String type;
        @AttachTag("value")
        private String value;

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
