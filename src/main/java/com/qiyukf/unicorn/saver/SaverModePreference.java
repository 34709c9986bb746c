package com.qiyukf.unicorn.saver;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.basesdk.utils.PreferencesUtil;
import com.qiyukf.nimlib.SDKCache;

/**
 * Stored state of the saver mode, in one preferences file of the app.
 */
public class SaverModePreference {

    private static final String FILE = "YSF_SAVER_MODE";
    private static final String KEY_LATEST_MSG_TIME = "latest_msg_time";

    private static SaverModePreference instance;

    private final SharedPreferences preferences;

    private SaverModePreference(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads never create two instances. SDKCache's context must be set
     * before the first call.
     */
    public static synchronized SaverModePreference getPreferences() {
        if (instance == null) {
            instance = new SaverModePreference(SDKCache.getContext());
        }
        return instance;
    }

    /**
     * Server time (ms) of the latest message the link has synced up to.
     */
    public void saveLatestMsgTime(long time) {
        // Overwrites the saved value unconditionally. An earlier time replaces a later one too.
        PreferencesUtil.saveLong(preferences, KEY_LATEST_MSG_TIME, time);
    }
}
