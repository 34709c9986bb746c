/*
 * Connection and login states, with predicates that group them: only LOGINED counts as logged in,
 * KICKOUT and PWD_ERROR stop automatic login, and NET_BROKEN alone calls for a relogin.
 */
package com.qiyukf.nimlib.sdk;

/**
 * 连接与登录状态
 */
public enum StatusCode {
    /**
     * 未登录
     */
    UNLOGIN,
    /**
     * 连接断开，等待重连
     */
    NET_BROKEN,
    /**
     * 正在连接服务器
     */
    CONNECTING,
    /**
     * 正在登录
     */
    LOGINING,
    /**
     * 已登录
     */
    LOGINED,
    /**
     * 被其他端踢下线，不再自动登录
     */
    KICKOUT,
    /**
     * 账号或 App Key 错误，登录被拒，不再自动登录
     */
    PWD_ERROR;

    public boolean logined() {
        return this == LOGINED;
    }

    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }

    /**
     * 连接断开后需要重连登录
     */
    public boolean shouldReLogin() {
        return this == NET_BROKEN;
    }
}
