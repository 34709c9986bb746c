/*
 * Holds an order-status bot notification: a label, a title and a list of actions. Each action
 * keeps type, style, target, params and valid_operation as raw strings from their tagged keys. No
 * parsing, checking or defaulting happens here, so callers of the getters must interpret the
 * values.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

@TmpId(TmpIds.ORDER_STATUS)
public class OrderStatusTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;
    @AttachTag("title")
    private String title;
    @AttachTag("list")
    private List<Action> actionList;

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<Action> getActionList() {
        return actionList;
    }

    /**
     * Static nested, so an action can be created without an enclosing template instance, unlike
     * LogisticTemplate's Title.
     */
    public static class Action implements AttachObject {
        @AttachTag("type")
        private String type;
        @AttachTag("style")
        private String style;
        @AttachTag("target")
        private String target;
        @AttachTag("params")
        private String params;
        @AttachTag("valid_operation")
        private String valid_operation;

        public String getType() {
            return type;
        }

        public String getStyle() {
            return style;
        }

        public String getTarget() {
            return target;
        }

        public String getParams() {
            return params;
        }

        public String getValid_operation() {
            return valid_operation;
        }
    }
}
