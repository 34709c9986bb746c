package com.qiyukf.nimlib.sdk.msg.constant;

/**
 * 消息方向：本账号发出的为 Out，收到的为 In
 */
public enum MsgDirectionEnum {
    /**
     * Stored by ordinal in msghistory.direct, so keep this order.
     */
    Out,
    In
}
