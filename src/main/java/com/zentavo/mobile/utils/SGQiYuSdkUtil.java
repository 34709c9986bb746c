/*
 * init turns customer service on only when the stored switchKefu preference is 1 and guestUrl is
 * non-empty. It then starts the service SDK on the main thread with the CS_APP_KEY meta-data
 * value. report builds a JSON object of server and role fields and logs it, and only while the
 * service is open does it also pass that object to the SDK as user data. serviceOpen stays false
 * until init runs, so report called before init only logs.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服（七鱼）接入：init 读取 getSetting 保存的客服开关与链接，开启时以 meta-data CS_APP_KEY
 * 启动客服 SDK（UnicornImpl）；report 把角色信息交给客服 SDK 作为用户信息
 */
public class SGQiYuSdkUtil {

    /**
     * Both fields are written by init and read by report.
     */
    private static boolean serviceOpen = false;
    private static String serviceUrl = "";

    public static void init(Context context) {
        serviceUrl = ImageUtils.getStringKeyForValue(context, "guestUrl");
        // A stored URL with the switch at 0, or the switch at 1 with no URL, both leave the
        // service off.
        serviceOpen = ImageUtils.getIntKeyForValue(context, "switchKefu") == 1 && !TextUtils.isEmpty(serviceUrl);
        SGLog.i(serviceOpen ? "客服已开启：" + serviceUrl : "客服未开启");
        if (!serviceOpen) {
            return;
        }
        final Context app = context.getApplicationContext();
        final String appKey = SGHttpUtils.getStringFromMateData(app, "CS_APP_KEY");
        // Without the meta-data key the SDK is not started.
        if (TextUtils.isEmpty(appKey)) {
            SGLog.e("meta-data CS_APP_KEY is missing");
            return;
        }
        // 客服 SDK 在主线程启动
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnicornImpl.init(app, appKey, new YSFOptions());
            }
        });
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
            SGLog.i("客服角色信息：" + info + (serviceOpen ? "" : "（客服未开启）"));
            if (serviceOpen) {
                YSFUserInfo userInfo = new YSFUserInfo();
                // The user id is the logged-in uid, or null before login.
                userInfo.userId = SGBaseInfo.gSessionObj == null ? null : SGBaseInfo.gSessionObj.getUid();
                userInfo.data = info.toString();
                UnicornImpl.setUserInfo(userInfo);
            }
        } catch (JSONException e) {
            SGLog.e(e.getMessage());
        }
    }
}
