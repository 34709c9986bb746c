/*
 * Bot template, registered under the action-list id, holding a caption and a list of buttons. Its
 * tagged fields map to the JSON keys named in their tags, and each button is an Action built from
 * one element of the "list" array.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

/**
 * 按钮列表模版：一段说明加一列按钮
 */
@TmpId(TmpIds.ACTION_LIST)
public class ActionListTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;

    /**
     * Elements of "list" that do not parse to an object are left out of the list.
     */
    @AttachTag("list")
    private List<Action> actionList;

    public String getLabel() {
        return label;
    }

    public List<Action> getActionList() {
        return actionList;
    }

    /**
     * type 为 "url" 时 target 是链接，否则 target/params 发回机器人
     */
    public static class Action implements AttachObject {
        @AttachTag("p_name")
        private String p_name;
        @AttachTag("type")
        private String type;
        @AttachTag("target")
        private String target;
        @AttachTag("params")
        private String params;

        public String getP_name() {
            return p_name;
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
