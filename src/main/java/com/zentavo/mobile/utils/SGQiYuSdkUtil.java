package com.zentavo.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.mobile.log.SGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服（七鱼）接入：init 读取 getSetting 保存的客服开关与链接，report 保存客服会话要带的角色信息
 */
public class SGQiYuSdkUtil {

    private static boolean serviceOpen = false;
    private static String serviceUrl = "";
    private static JSONObject userInfo;

    public static void init(Context context) {
        serviceUrl = ImageUtils.getStringKeyForValue(context, "guestUrl");
        serviceOpen = ImageUtils.getIntKeyForValue(context, "switchKefu") == 1 && !TextUtils.isEmpty(serviceUrl);
        SGLog.i(serviceOpen ? "客服已开启：" + serviceUrl : "客服未开启");
    }

    public static void report(SGUserExtraData data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("server_id", data.getServerID());
            info.put("server_name", data.getServerName());
            info.put("role_id", data.getRoleID());
            info.put("role_name", data.getRoleName());
            info.put("role_level", data.getRoleLevel());
            userInfo = info;
            SGLog.i("客服角色信息：" + info + (serviceOpen ? "" : "（客服未开启）"));
        } catch (JSONException e) {
            SGLog.e(e.getMessage());
        }
    }
}
