package com.qiyukf.basesdk.utils;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Writes single SharedPreferences values, or clears them all, using a fresh editor per call and
 * finishing each edit through commit().
 */
public class PreferencesUtil {

    public static void saveLong(SharedPreferences sharedPreferences, String key, long value) {
        commit(sharedPreferences.edit().putLong(key, value));
    }

    public static void saveInt(SharedPreferences sharedPreferences, String key, int value) {
        commit(sharedPreferences.edit().putInt(key, value));
    }

    public static void saveString(SharedPreferences sharedPreferences, String key, String value) {
        commit(sharedPreferences.edit().putString(key, value));
    }

    public static void saveBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        commit(sharedPreferences.edit().putBoolean(key, value));
    }

    public static void clear(SharedPreferences sharedPreferences) {
        commit(sharedPreferences.edit().clear());
    }

    public static void commit(SharedPreferences.Editor editor) {
        // apply() exists from API 9; it updates memory at once and writes to disk in the
        // background without a result. Older versions use the synchronous commit().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
