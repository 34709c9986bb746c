/*
 * Each method sends one POST with role-aware common parameters through SystemService.request and
 * returns the raw reply. The call blocks until the reply arrives, and network errors, non-200
 * status or an empty body surface as the thrown exception.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

/**
 * 旧版红包活动接口（/sdk/red/*），同步执行，返回服务器响应文本；失败时抛出异常
 */
public class HongbaoService extends BaseService {

    private static HongbaoService instance;

    /**
     * Creates the shared instance on the first call and reuses it afterwards.
     */
    public static HongbaoService getInstance() {
        if (instance == null) {
            instance = new HongbaoService();
        }
        return instance;
    }

    /**
     * user, role, setting and walletList differ only in endpoint; none of them adds fields beyond
     * the common set.
     */
    public String user(Context context) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_USER_URL, "");
    }

    public String role(Context context) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_ROLE_URL, "");
    }

    public String setting(Context context) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_SETTING_URL, "");
    }

    public String walletList(Context context) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_WALLETLIST_URL, "");
    }

    public String exchange(Context context, String id) throws Exception {
        // The id is URL-encoded, and a null id is sent as an empty value, "&id=".
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_EXCHANGE_URL, "&id=" + SystemService.encode(id));
    }

    public String amount(Context context, String amount) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_AMOUNT_URL, "&amount=" + SystemService.encode(amount));
    }

    public String saveWeChatInfo(Context context) throws Exception {
        return SystemService.request(this, context, true, ZENTAVO_HONGBAO_SAVEWECHATINFO_URL, "");
    }
}
