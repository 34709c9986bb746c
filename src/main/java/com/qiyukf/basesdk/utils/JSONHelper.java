package com.qiyukf.basesdk.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant wrappers over org.json. Parsing returns null for empty or malformed text. Getters
 * return the opt defaults, or 0/false/null when the container is null. Put methods swallow any
 * exception, including a null target.
 */
public final class JSONHelper {

    public static JSONObject parse(String json) {
        try {
            // Null or "" skips parsing and returns null; a malformed string is caught and also
            // gives null.
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONArray parseArray(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return new JSONArray(json);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean getBoolean(JSONObject object, String name) {
        // false when the object is null, the key is missing or the value cannot be read as a
        // boolean.
        return object != null && object.optBoolean(name);
    }

    public static int getInt(JSONObject object, String name) {
        return object == null ? 0 : object.optInt(name);
    }

    public static long getLong(JSONObject object, String name) {
        return object == null ? 0 : object.optLong(name);
    }

    public static double getDouble(JSONObject object, String name) {
        // Only a null object gives 0; a missing key on a real object gives optDouble's default,
        // NaN.
        return object == null ? 0 : object.optDouble(name);
    }

    public static String getString(JSONObject object, String name) {
        // Default of null, so a missing key gives null, not "".
        return object == null ? null : object.optString(name, null);
    }

    public static JSONObject getJSONObject(JSONObject object, String name) {
        return object == null ? null : object.optJSONObject(name);
    }

    public static JSONArray getJSONArray(JSONObject object, String name) {
        return object == null ? null : object.optJSONArray(name);
    }

    public static JSONArray getJSONArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONArray(index);
    }

    public static Object getObject(JSONObject object, String name) {
        return object == null ? null : object.opt(name);
    }

    public static String getString(JSONArray array, int index) {
        // Unlike the object version, a missing index gives "" here, not null.
        return array == null ? null : array.optString(index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static void put(JSONObject object, String name, String value) {
        try {
            // A null object throws NullPointerException, which is caught, so nothing is stored.
            object.put(name, value);
        } catch (Exception e) {
        }
    }

    public static void put(JSONObject object, String name, int value) {
        try {
            object.put(name, value);
        } catch (Exception e) {
        }
    }

    public static void put(JSONObject object, String name, long value) {
        try {
            object.put(name, value);
        } catch (Exception e) {
        }
    }

    public static void put(JSONObject object, String name, Object value) {
        try {
            // With a null value, JSONObject.put removes the key rather than storing null.
            object.put(name, value);
        } catch (Exception e) {
        }
    }

    public static void put(JSONArray array, Object value) {
        try {
            array.put(value);
        } catch (Exception e) {
        }
    }
}
