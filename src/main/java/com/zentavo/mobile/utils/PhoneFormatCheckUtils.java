/*
 * Checks a string against one precompiled pattern; null is rejected before matching.
 */
package com.zentavo.mobile.utils;

import java.util.regex.Pattern;

/**
 * 手机号格式校验：中国大陆 11 位手机号
 */
public class PhoneFormatCheckUtils {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits. 13812345678 passes, while 12812345678
     * and 10-digit numbers fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneLegal(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
