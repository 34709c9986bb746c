package com.qiyukf.unicorn.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.basesdk.utils.PreferencesUtil;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;

/**
 * Small UI state of the customer-service SDK kept across runs, in one preferences file of the app.
 */
public class UnicornPreferences {

    private static final String FILE = "Unicorn";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_MULTI_EVALUATION_TIME = "multi_evaluation_time_";
    /**
     * Account and token are keyed per app key, so each app key keeps its own login.
     */
    private static final String KEY_ACCOUNT = "account_";
    private static final String KEY_TOKEN = "token_";

    private static SharedPreferences preferences() {
        return SDKCache.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Last soft-keyboard height in pixels, or defaultHeight when none was saved.
     */
    public static int getKeyboardHeight(int defaultHeight) {
        return preferences().getInt(KEY_KEYBOARD_HEIGHT, defaultHeight);
    }

    public static void setKeyboardHeight(int height) {
        PreferencesUtil.saveInt(preferences(), KEY_KEYBOARD_HEIGHT, height);
    }

    /**
     * Time (ms) the evaluation period of the session began, the evaluation timeout counting from
     * it; 0 when none is recorded.
     */
    public static long getMultiEvaluationTime(String sessionId) {
        // Key example: session "42" gives "multi_evaluation_time_42". A null id gives
        // "multi_evaluation_time_null".
        return preferences().getLong(KEY_MULTI_EVALUATION_TIME + sessionId, 0L);
    }

    public static void setMultiEvaluationTime(String sessionId, long time) {
        PreferencesUtil.saveLong(preferences(), KEY_MULTI_EVALUATION_TIME + sessionId, time);
    }

    /**
     * The IM account the server made for this app key's user, or null before one was made.
     */
    public static LoginInfo getLoginInfo(String appKey) {
        String account = preferences().getString(KEY_ACCOUNT + appKey, null);
        String token = preferences().getString(KEY_TOKEN + appKey, null);
        // Both parts must be present. If only one was written, this reads as no login.
        return account == null || token == null ? null : new LoginInfo(account, token, appKey);
    }

    public static void saveLoginInfo(LoginInfo info) {
        // Two separate writes. If the second is lost, getLoginInfo returns null rather than half a
        // login.
        PreferencesUtil.saveString(preferences(), KEY_ACCOUNT + info.getAppKey(), info.getAccount());
        PreferencesUtil.saveString(preferences(), KEY_TOKEN + info.getAppKey(), info.getToken());
    }
}
