package com.qiyukf.unicorn.api.msg;

/**
 * 消息状态
 */
public enum MsgStatusEnum {
    /**
     * 发送中
     */
    sending,
    /**
     * 发送成功或已收到
     */
    success,
    /**
     * 发送失败
     */
    fail,
    /**
     * 已读
     */
    read
}
