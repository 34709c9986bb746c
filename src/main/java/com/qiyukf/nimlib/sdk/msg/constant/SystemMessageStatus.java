package com.qiyukf.nimlib.sdk.msg.constant;

/**
 * 系统通知的处理状态。取值随系统通知库一起给出
 */
public enum SystemMessageStatus {
}
