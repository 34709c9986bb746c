/*
 * Checks the red-envelope task states and records the answer in preferences.
 */
package com.zentavo.mobile.utils;

import android.content.Context;

import com.zentavo.sdk.net.model.HongbaoSettingBean;

import java.util.List;

/**
 * SDK 杂项
 */
public class SdkUtils {

    /**
     * 红包任务是否都已领取；结果存入偏好 hongbaoAllReceived
     */
    public static boolean isDou(List<HongbaoSettingBean.Condition> conditions, Context context) {
        // A null or empty list counts as not all received. Otherwise, the first condition whose
        // status differs from STATUS_RECEIVED makes the result false.
        boolean all = conditions != null && !conditions.isEmpty();
        if (conditions != null) {
            for (HongbaoSettingBean.Condition condition : conditions) {
                if (condition.getStatus() != HongbaoSettingBean.Condition.STATUS_RECEIVED) {
                    all = false;
                    break;
                }
            }
        }
        ImageUtils.setSharePreferences(context, "hongbaoAllReceived", all);
        return all;
    }
}
