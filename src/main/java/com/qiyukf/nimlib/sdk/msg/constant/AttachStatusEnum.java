/*
 * Download state of a message attachment. The explicit value, not the ordinal, goes into the
 * attachstatus column, and MsgDBHelper maps unknown stored values back to def.
 */
package com.qiyukf.nimlib.sdk.msg.constant;

/**
 * 附件的下载状态，值存入消息库
 */
public enum AttachStatusEnum {
    /**
     * 未下载
     */
    def(0),
    /**
     * 下载中
     */
    transferring(1),
    /**
     * 已下载
     */
    transferred(2),
    /**
     * 下载失败
     */
    fail(3);

    private final int value;

    AttachStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
