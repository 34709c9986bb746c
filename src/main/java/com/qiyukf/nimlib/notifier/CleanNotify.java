/*
 * Clears notifications by tag. The clear-all call passes the ALL tag, a list is cleared tag by tag
 * and a null list is ignored. Only a tag in category 1 clears message notifications.
 */
package com.qiyukf.nimlib.notifier;

public class CleanNotify {

    /**
     * 清除全部通知
     */
    public static final void clearAll() {
        clear(NotificationTag.ALL);
    }

    /**
     * 按标签列表清除通知
     */
    public static final void clear(NotificationTag[] tagList) {
        if (tagList == null) {
            return;
        }
        for (NotificationTag tag : tagList) {
            clear(tag);
        }
    }

    /**
     * 清除指定标签的通知
     */
    public static final void clear(NotificationTag tag) {
        // 类别1为消息通知
        if (tag.category() == 1) {
            MessageNotifier.clearMsgNotify();
        }
    }
}
