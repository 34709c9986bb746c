/*
 * Handling state of a system notification, stored by its explicit value. statusOfValue maps a
 * stored or received value back with a linear scan over values().
 */
package com.qiyukf.nimlib.sdk.msg.constant;

/**
 * 系统通知的处理状态，值存入消息库
 */
public enum SystemMessageStatus {
    /**
     * 未处理
     */
    init(0),
    /**
     * 已通过
     */
    passed(1),
    /**
     * 已拒绝
     */
    declined(2),
    /**
     * 已忽略
     */
    ignored(3),
    /**
     * 已过期
     */
    expired(4);

    private final int value;

    SystemMessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 不认识的值为 init
     */
    public static SystemMessageStatus statusOfValue(int value) {
        for (SystemMessageStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        // Unknown values fall back to init rather than null, so a row holding an unexpected value,
        // such as 7, still loads as unhandled.
        return init;
    }
}
