/*
 * Holds the SDK's process-wide state in static fields. init stores the application context and
 * server addresses and prepares storage through NimStorageUtil, setAuthInfo records the login, and
 * the getters read these back. getContext returns null until init has run.
 */
package com.qiyukf.nimlib;

import android.content.Context;

import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.nimlib.sdk.SDKOptions;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.util.storage.NimStorageUtil;

/**
 * SDK 进程内的共享状态：Context、服务器地址、选项与当前登录信息；init 同时建好附件的存储目录
 */
public final class SDKCache {

    private static Context context;
    private static ServerAddresses addresses;
    /**
     * Volatile so that a login set on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile LoginInfo authInfo;
    private static final SDKOptions options = new SDKOptions();

    private SDKCache() {
    }

    public static void init(Context context, ServerAddresses addresses) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held for the life of the process.
        SDKCache.context = context.getApplicationContext();
        SDKCache.addresses = addresses;
        NimStorageUtil.init(SDKCache.context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 未设置时为 null，此时使用内置服务器地址
     */
    public static ServerAddresses getAddresses() {
        return addresses;
    }

    /**
     * 不为 null；上层把自己的选项值写进来
     */
    public static SDKOptions getOptions() {
        return options;
    }

    public static void setAuthInfo(LoginInfo info) {
        authInfo = info;
    }

    public static LoginInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * 当前登录账号，未登录时为 null
     */
    public static String getAccount() {
        // Reads the volatile field once into a local, so a setAuthInfo(null) on another thread
        // between the check and the call cannot cause a NullPointerException.
        LoginInfo info = authInfo;
        return info == null ? null : info.getAccount();
    }
}
