/*
 * Fetches two activity configurations with role-aware common parameters. Both go through
 * SystemService.post, which calls back on the current thread with the raw reply and stays silent
 * on failure, because no error runnable is passed.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

import com.zentavo.sdk.net.SGRequestCallback;

/**
 * 自定义活动与凑单活动配置。结果在调用线程以原始响应文本回调。
 */
public class CustomActService extends BaseService {

    /**
     * This endpoint is defined here rather than inherited, built on the shared domain constant.
     */
    private static final String ZENTAVO_CUSTOM_ACT_URL = ZENTAVO_DOMAIN + "/sdk/custom_act/getCustomAct";

    private static CustomActService instance;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static CustomActService getInstance() {
        if (instance == null) {
            instance = new CustomActService();
        }
        return instance;
    }

    public void getAmassPaySet(Context context, String flag, SGRequestCallback callback) {
        SystemService.post(this, context, true, ZENTAVO_AMASS_GET_AMASS_PAY_SET_URL, "", flag, callback, null);
    }

    public void getCustomAct(Context context, String flag, SGRequestCallback callback) {
        SystemService.post(this, context, true, ZENTAVO_CUSTOM_ACT_URL, "", flag, callback, null);
    }
}
