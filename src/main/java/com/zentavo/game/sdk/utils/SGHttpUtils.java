/*
 * Reads application meta-data from the manifest. metaData fetches the Bundle through
 * PackageManager. Each of the three typed getters falls back to its default when the Bundle or the
 * key is absent, and converts a value of another type to the one requested.
 */
package com.zentavo.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data
 */
public class SGHttpUtils {

    /**
     * Returns null if the package lookup fails. info.metaData is also null when the manifest
     * declares no meta-data, and every getter treats both cases as a missing key.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 数字写成字符串的值也按整数读取；没有时为 0
     */
    public static int getIntFromMateData(Context context, String key) {
        Bundle meta = metaData(context);
        if (meta == null || !meta.containsKey(key)) {
            return 0;
        }
        Object value = meta.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // A value of another type is parsed from its string form; for example, " 42 " becomes
            // 42. A Float such as 1.5, or a null value (String.valueOf gives "null"), fails to
            // parse and returns 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 没有时为 null；数字值转为字符串
     */
    public static String getStringFromMateData(Context context, String key) {
        Bundle meta = metaData(context);
        if (meta == null || !meta.containsKey(key)) {
            return null;
        }
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getBooleanFromMateData(Context context, String key, boolean defaultValue) {
        Bundle meta = metaData(context);
        if (meta == null || !meta.containsKey(key)) {
            return defaultValue;
        }
        Object value = meta.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the text true, in any letter case, gives true. Any other text returns false, not
        // defaultValue.
        return Boolean.parseBoolean(String.valueOf(value));
    }
}
