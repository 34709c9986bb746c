/*
 * Keeps the system-message unread count in a SharedPreferences file named after the current
 * account, so each account has its own count. SDKCache must already hold a context.
 */
package com.qiyukf.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.basesdk.utils.PreferencesUtil;
import com.qiyukf.nimlib.SDKCache;

/**
 * Values kept per logged-in account, one preferences file each.
 */
public class UserPreferences {

    private static final String KEY_SYS_MSG_UNREAD_COUNT = "sys_msg_unread_count";

    public static int getSysMsgUnreadCount() {
        return getPreferences().getInt(KEY_SYS_MSG_UNREAD_COUNT, 0);
    }

    public static void saveSysMsgUnreadCount(int count) {
        PreferencesUtil.saveInt(getPreferences(), KEY_SYS_MSG_UNREAD_COUNT, count);
    }

    private static SharedPreferences getPreferences() {
        // With no login, getAccount is null and the concatenation gives the name NIMSDK_User_null.
        return SDKCache.getContext().getSharedPreferences("NIMSDK_User_" + SDKCache.getAccount(), Context.MODE_PRIVATE);
    }
}
