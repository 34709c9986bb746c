/*
 * Bean carrying the game's app ID, app key, channel ID and a context.
 */
package com.zentavo.mobile.base;

import android.app.Activity;
import android.content.Context;

/**
 * 游戏接入信息
 */
public class SGAppInfo {
    private Context ctx;
    private String appId;
    private String appKey;
    private String channelId;

    public Context getCtx() {
        return ctx;
    }

    /**
     * The setter accepts only an Activity while the getter returns a plain Context, so the stored
     * object is always an Activity or null.
     */
    public void setCtx(Activity ctx) {
        this.ctx = ctx;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
