/*
 * Base class for the game's SDK callbacks. Every method has a default body that only logs the
 * event name and its argument through SGLog. A subclass overrides just the events it handles and
 * keeps the logging for the rest.
 */
package com.zentavo.game.sdk;

import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.log.SGLog;

/**
 * 游戏接入方的回调，子类按需覆盖
 */
public abstract class SGSDKCallBack {

    public void onInitResult(int code) {
        SGLog.i("onInitResult:" + code);
    }

    public void onInitUserPluginResult(int code) {
        SGLog.i("onInitUserPluginResult:" + code);
    }

    /**
     * The token is logged through SGToken.toString, which leaves out the token string itself.
     */
    public void onLoginResult(SGToken token) {
        SGLog.i("onLoginResult:" + token);
    }

    public void onLoginCancel() {
        SGLog.i("onLoginCancel");
    }

    public void onLogoutResult(int code) {
        SGLog.i("onLogoutResult:" + code);
    }

    public void onPayResult(int code) {
        SGLog.i("onPayResult:" + code);
    }

    public void onPermissionsResult(int code) {
        SGLog.i("onPermissionsResult:" + code);
    }

    public void onRealNameResult() {
        SGLog.i("onRealNameResult");
    }

    public void onExit() {
        SGLog.i("onExit");
    }
}
