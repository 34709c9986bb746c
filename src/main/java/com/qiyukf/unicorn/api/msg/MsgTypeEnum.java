/*
 * Maps the protocol's numeric message type to a constant, and a constant back to its number
 * through getValue.
 */
package com.qiyukf.unicorn.api.msg;

/**
 * 消息类型，值即协议里消息的 type（ITalkService.MsgType）
 */
public enum MsgTypeEnum {
    /**
     * 本端不处理的类型
     */
    undef(-1),
    text(0),
    image(1),
    audio(2),
    video(3),
    notification(5),
    file(6),
    tips(10),
    custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 其他值（如位置、音视频通话）为 undef
     */
    public static MsgTypeEnum typeOfValue(int value) {
        // Scans the constants in declaration order. For example, 4 matches no constant, so the
        // loop ends and undef is returned.
        for (MsgTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return undef;
    }
}
