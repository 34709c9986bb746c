/*
 * Channel entry point that forwards every call, unchanged, to the SGChannelAPI singleton. The
 * calls cover game operations (init, login, logout, pay, exit and role data) and Activity and
 * Application lifecycle events. It holds no state of its own, so any checks and ordering rules are
 * those of SGChannelAPI. Lifecycle arguments such as the Bundle, Intent and result codes pass
 * through as received.
 */
package com.zentavo.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;

/**
 * 渠道接口。KEY 为 1 表示本包是 SDK 自有渠道（走 SGChannelAPI）；其他渠道包的入口与自有渠道相同，
 * 这里把调用交给 SGChannelAPI 完成。
 */
public class SGOtherChannelApi {

    /**
     * getKey returns this constant. It is not read from configuration, so every build of this
     * class reports the same value.
     */
    private static final int KEY = 1;
    private static SGOtherChannelApi instance;

    public static int getKey() {
        return KEY;
    }

    public static SGOtherChannelApi getInstance() {
        if (instance == null) {
            instance = new SGOtherChannelApi();
        }
        return instance;
    }

    /**
     * The instance is looked up on each call rather than cached, so every forward uses whatever
     * SGChannelAPI.getInstance returns at that moment.
     */
    private SGChannelAPI channel() {
        return SGChannelAPI.getInstance();
    }

    public void initSDK(Activity activity, SGSDKCallBack callBack) {
        channel().initSDK(activity, callBack);
    }

    public void pay(Activity activity, SGPayParams params) {
        channel().pay(activity, params);
    }

    public void login(Activity activity) {
        channel().login(activity);
    }

    public void logout(Activity activity) {
        channel().logout(activity);
    }

    public void exit(Activity activity) {
        channel().exit(activity);
    }

    public void submitExtendData(Activity activity, SGUserExtraData data) {
        channel().submitExtendData(activity, data);
    }

    public void onAppCreate(Application application) {
        channel().onAppCreate(application);
    }

    /**
     * Receives the Activity's saved-state Bundle, which is null on a fresh start.
     */
    public void onCreate(Bundle bundle) {
        channel().onCreate(bundle);
    }

    public void onStart() {
        channel().onStart();
    }

    public void onPause() {
        channel().onPause();
    }

    public void onResume() {
        channel().onResume();
    }

    public void onNewIntent(Intent intent) {
        channel().onNewIntent(intent);
    }

    public void onStop() {
        channel().onStop();
    }

    public void onDestroy() {
        channel().onDestroy();
    }

    public void onRestart() {
        channel().onRestart();
    }

    /**
     * Request code, result code and data pass through untouched; any filtering by request code
     * happens in SGChannelAPI.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(requestCode, resultCode, data);
    }
}
