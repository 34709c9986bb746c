/*
 * Logs the app's label, package name, version name and code, and first install time from a pool
 * thread. Nothing is returned to the caller.
 */
package com.zentavo.mobile.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ZentaVoThreadManager;

/**
 * 在线程池中读取本应用的包信息（名称、包名、版本、首次安装时间）并写入日志
 */
public class SGAppInfoService {
    private final Context mContext;

    public SGAppInfoService(Activity activity) {
        // Keeps only the application context, so the queued task does not hold the activity.
        mContext = activity.getApplicationContext();
    }

    public void getAppInfoThread() {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = mContext.getPackageManager();
                    // Flags 0 requests the basic package info only. A NameNotFoundException is
                    // logged through SGLog.e.
                    PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
                    SGLog.i("应用信息：" + mContext.getApplicationInfo().loadLabel(pm) + " " + info.packageName
                            + " v" + info.versionName + "(" + info.versionCode + ") 安装时间：" + info.firstInstallTime);
                } catch (PackageManager.NameNotFoundException e) {
                    SGLog.e("读取应用信息失败：" + e.getMessage());
                }
            }
        });
    }
}
