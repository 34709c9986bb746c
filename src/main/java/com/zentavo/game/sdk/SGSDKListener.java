/*
 * Event interface whose methods carry SDK outcomes: a generic code-and-message result, then init,
 * login, auth, logout and payment results.
 */
package com.zentavo.game.sdk;

import com.zentavo.sdk.net.model.LoginReturn;

/**
 * SDK 事件回调，由 SGSDK 分发
 */
public interface SGSDKListener {

    void onResult(int code, String msg);

    void onInitResult(SGInitResult result);

    void onLoginResult(String result);

    void onAuthResult(LoginReturn loginReturn);

    void onLogout();

    void onPayResult(SGPayResult result);
}
