/*
 * init reads an id on a pool thread and passes it, wrapped in SGDeviceInfo, to the callback on
 * that same thread. The id is a name-based UUID built from the package name and ANDROID_ID, so it
 * is the same on every call for one app on one device. It is an empty string when ANDROID_ID is
 * missing.
 */
package com.zentavo.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zentavo.mobile.log.SGLog;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备匿名标识（OAID）。不接厂商广告标识服务，由本机 ANDROID_ID 与包名算出稳定的标识，
 * 在线程池中得到后回调；取不到 ANDROID_ID 时回调空串（等同设备不支持）
 */
public class SGDeviceUtil {

    public interface Callback {
        void onResult(SGDeviceInfo info);
    }

    public static class SGDeviceInfo {
        private final String oaid;

        SGDeviceInfo(String oaid) {
            this.oaid = oaid;
        }

        public String getOAID() {
            return oaid;
        }
    }

    private static SGDeviceUtil instance;

    public static SGDeviceUtil getInstance() {
        if (instance == null) {
            instance = new SGDeviceUtil();
        }
        return instance;
    }

    public void init(Activity activity, final Callback callback) {
        final Context context = activity.getApplicationContext();
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String oaid = readOaid(context);
                SGLog.i("oaid获取完成：" + oaid);
                // The callback runs on the pool thread, so any UI work inside it has to switch
                // threads.
                callback.onResult(new SGDeviceInfo(oaid));
            }
        });
    }

    private String readOaid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        String seed = context.getPackageName() + ":" + androidId;
        // nameUUIDFromBytes hashes the seed with MD5 into a version-3 UUID, returned as
        // 36-character text.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
