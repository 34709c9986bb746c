package com.qiyukf.nimlib.sdk.msg.model;

/**
 * 系统通知。字段随系统通知库一起给出
 */
public class SystemMessage {
}
