/*
 * Reads and writes one private SharedPreferences file named zentavo_sdk. Each value type has its
 * own setter, and the getters fall back to 0, false or an empty string. Writes use apply, so they
 * return before the data reaches disk. The class also converts dp to pixels and checks whether QQ
 * or TIM is installed.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.log.SGLog;

/**
 * SDK 的本地存储（SharedPreferences）与尺寸换算
 */
public class ImageUtils {

    private static final String SP_NAME = "zentavo_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key is used only in the error log. A null context logs and returns null, and every
     * setter treats that as a skipped write.
     */
    private static SharedPreferences.Editor editor(Context context, String key) {
        if (context == null) {
            SGLog.e("no context to save " + key);
            return null;
        }
        return sp(context).edit();
    }

    public static void setSharePreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = editor(context, key);
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, int value) {
        SharedPreferences.Editor editor = editor(context, key);
        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, long value) {
        SharedPreferences.Editor editor = editor(context, key);
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, float value) {
        SharedPreferences.Editor editor = editor(context, key);
        if (editor != null) {
            editor.putFloat(key, value).apply();
        }
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = editor(context, key);
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    /**
     * 没有保存过时返回空串，不返回 null
     */
    public static String getStringKeyForValue(Context context, String key) {
        // The extra check keeps the promise of never returning null.
        String value = sp(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static int getIntKeyForValue(Context context, String key) {
        // A missing key gives 0; a key stored under another type makes getInt throw
        // ClassCastException.
        return sp(context).getInt(key, 0);
    }

    public static long getLongKeyForValue(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isQQClientAvailable(Context context) {
        // Either QQ or TIM counts as a usable QQ client.
        return CommonFunctionUtils.isAppInstalled(context, "com.tencent.mobileqq")
                || CommonFunctionUtils.isAppInstalled(context, "com.tencent.tim");
    }
}
