/*
 * Read-only description of another logged-in client: its OS, client type, login time and IP.
 */
package com.qiyukf.nimlib.sdk.auth;

import java.io.Serializable;

/**
 * 同一账号的其他在线端
 */
public interface OnlineClient extends Serializable {

    String getOs();

    int getClientType();

    int getLoginTime();

    String getClientIp();
}
