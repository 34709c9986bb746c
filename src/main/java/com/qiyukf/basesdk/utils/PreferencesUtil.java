package com.qiyukf.basesdk.utils;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Each save opens its own editor and writes a single key.
 */
public class PreferencesUtil {

    public static void saveLong(SharedPreferences sharedPreferences, String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit().putLong(key, value);
        commit(editor);
    }

    public static void saveInt(SharedPreferences sharedPreferences, String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit().putInt(key, value);
        commit(editor);
    }

    public static void saveString(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit().putString(key, value);
        commit(editor);
    }

    public static void saveBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(key, value);
        commit(editor);
    }

    public static void clear(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit().clear();
        commit(editor);
    }

    /**
     * apply() exists from API level 9. It updates memory at once and persists asynchronously
     * without reporting success. Older versions use the blocking commit().
     */
    public static void commit(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
