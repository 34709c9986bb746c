/*
 * Session kind with its protocol value. typeOfValue scans values() to map a received value back: 2
 * gives Ysf, while 5 gives null, which callers must handle.
 */
package com.qiyukf.nimlib.sdk.msg.constant;

/**
 * 会话类型，值即协议里消息的 ReceiverType（ITalkService.SessionType）
 */
public enum SessionTypeEnum {
    /**
     * 单聊
     */
    P2P(0),
    /**
     * 群聊
     */
    Team(1),
    /**
     * 客服会话
     */
    Ysf(2);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 协议里没有的值为 null
     */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Reached for any value outside 0 to 2.
        return null;
    }
}
