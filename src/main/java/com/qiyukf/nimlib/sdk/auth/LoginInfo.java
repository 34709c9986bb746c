/*
 * Immutable login credentials: account, token and App Key are set once in the constructor and only
 * read afterwards. The fixed serialVersionUID keeps a serialized copy readable while the fields
 * stay the same.
 */
package com.qiyukf.nimlib.sdk.auth;

import java.io.Serializable;

/**
 * 登录信息：账号、令牌与 App Key
 */
public class LoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String account;
    private final String token;
    private final String appKey;

    public LoginInfo(String account, String token, String appKey) {
        this.account = account;
        this.token = token;
        this.appKey = appKey;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }
}
