/*
 * Bot template, registered under the activity-page id, holding an image, some text and one Action
 * of label and URL, each taken from the key named in its tag.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

/**
 * 活动页模版：图片、文字和一个打开链接的按钮
 */
@TmpId(TmpIds.ACTIVITY_PAGE)
public class ActivityTemplate extends BotNotifyTemplateBase {

    @AttachTag("img")
    private String img;

    @AttachTag("content")
    private String content;

    @AttachTag("action")
    private Action action;

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public Action getAction() {
        return action;
    }

    /**
     * It is static so that it has the no-arg constructor AttachObjectParser's newObject needs when
     * it builds the Action from the "action" object.
     */
    public static class Action implements AttachObject {
        @AttachTag("label")
        private String label;
        @AttachTag("url")
        private String url;

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }
}
