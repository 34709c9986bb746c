package com.qiyukf.unicorn.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.basesdk.utils.PreferencesUtil;
import com.qiyukf.nimlib.SDKCache;

/**
 * Small UI state of the customer-service SDK kept across runs, in one preferences file of the app.
 */
public class UnicornPreferences {

    private static final String FILE = "Unicorn";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_MULTI_EVALUATION_TIME = "multi_evaluation_time_";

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
        return preferences().getLong(KEY_MULTI_EVALUATION_TIME + sessionId, 0L);
    }
}
