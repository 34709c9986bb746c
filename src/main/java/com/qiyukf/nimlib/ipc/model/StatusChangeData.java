/*
 * Immutable, serializable record of a login status change: a status code, a client type value and
 * login info, all set once in the constructor.
 */
package com.qiyukf.nimlib.ipc.model;

import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;

import java.io.Serializable;

public class StatusChangeData implements Serializable {

    public final StatusCode status;
    public final int kickedClientType;
    public final LoginInfo loginInfo;

    public StatusChangeData(StatusCode status, int kickedClientType, LoginInfo loginInfo) {
        this.status = status;
        this.kickedClientType = kickedClientType;
        this.loginInfo = loginInfo;
    }
}
