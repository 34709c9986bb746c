/*
 * Wraps Context.checkPermission for this process's pid and uid.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 检查应用是否已获得权限
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Holds the application context, not the one the caller passed.
        mContext = context.getApplicationContext();
    }

    /**
     * 有任何一个权限未授予时返回 true
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission. With no arguments the loop is skipped and the
        // method returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED;
    }
}
