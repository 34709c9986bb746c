/*
 * isNotBlank treats null and whitespace-only text as blank; for example, "  " gives false and " a
 * " gives true.
 */
package com.zentavo.sdk.net.utils;

/**
 * 字符串工具
 */
public class StringHelper {

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
