/*
 * Device identifier helper backed by a saved preference value.
 */
package com.zentavo.mobile.base;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zentavo.mobile.utils.ImageUtils;

import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneBaseInfoHelper {

    /**
     * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
     */
    public static String getUDID(Context context) {
        // The stored value takes priority, so once saved the ID stays fixed even if ANDROID_ID
        // later changes.
        String udid = ImageUtils.getStringKeyForValue(context, "spfUDID");
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(udid)) {
            // The fallback is a random UUID with its dashes removed, giving a 32-character hex
            // string.
            udid = UUID.randomUUID().toString().replace("-", "");
        }
        ImageUtils.setSharePreferences(context, "spfUDID", udid);
        return udid;
    }
}
