/*
 * Enumerates the SDK's notification kinds, each carrying an int category that category() returns;
 * ALL caches values() in declaration order.
 */
package com.qiyukf.nimlib.notifier;

/**
 * SDK 发出的状态栏通知的种类，CleanNotify 按类别清除
 */
public enum NotificationTag {
    /**
     * 新消息通知
     */
    MESSAGE(1);

    /**
     * 全部种类
     */
    public static final NotificationTag[] ALL = values();

    private final int category;

    NotificationTag(int category) {
        this.category = category;
    }

    public int category() {
        return category;
    }
}
