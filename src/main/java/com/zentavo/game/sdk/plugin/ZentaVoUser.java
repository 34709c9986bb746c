/*
 * Third-party user plugin singleton. init reads a comma-separated list from the
 * ZENTAVO_USER_SUPPORT manifest meta-data into a set, and isSupport checks a method name against
 * that set. logout forwards to SGSDK's onLogout, and exit goes to the game callback held by
 * SGConnectSDK. submitExtraData only logs.
 */
package com.zentavo.game.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.log.SGLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 第三方用户插件（联运渠道登录）。渠道在 meta-data ZENTAVO_USER_SUPPORT 中以逗号分隔声明它支持的方法，
 * 例如 "exit,logout"；未声明的方法由 SDK 自己处理。
 */
public class ZentaVoUser {

    private static ZentaVoUser instance;
    /**
     * Names are stored exactly as split, so a space after a comma becomes part of the next name;
     * for example "exit, logout" stores " logout".
     */
    private final Set<String> supported = new HashSet<>();

    public static ZentaVoUser getInstance() {
        if (instance == null) {
            instance = new ZentaVoUser();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Clearing first means a second init replaces the earlier list rather than merging with
        // it.
        supported.clear();
        String methods = SGHttpUtils.getStringFromMateData(activity, "ZENTAVO_USER_SUPPORT");
        if (!TextUtils.isEmpty(methods)) {
            supported.addAll(Arrays.asList(methods.split(",")));
        }
        SGLog.i("user plugin init, support:" + supported);
    }

    public boolean isSupport(String method) {
        return supported.contains(method);
    }

    public void submitExtraData(SGUserExtraData data) {
        SGLog.i("user plugin submitExtraData:" + data);
    }

    public void logout() {
        SGSDK.getInstance().onLogout();
    }

    public void exit() {
        // When no callback is registered, exit does nothing.
        if (SGConnectSDK.getInstance().getCallBackListener() != null) {
            SGConnectSDK.getInstance().getCallBackListener().onExit();
        }
    }
}
