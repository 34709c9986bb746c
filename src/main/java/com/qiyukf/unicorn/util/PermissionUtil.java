/*
 * Reports whether this app's own package holds Android permissions, checking one name or an array
 * against the package manager and returning false instead of throwing when input or the package
 * manager is missing.
 */
package com.qiyukf.unicorn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PermissionUtil {
    /**
     * A null or empty permission name counts as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager != null && packageManager.checkPermission(
                permission, context.getApplicationInfo().packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every entry is granted; an empty array returns true because the loop never
     * runs.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        String pkg = context.getApplicationInfo().packageName;
        for (String permission : permissions) {
            if (packageManager.checkPermission(permission, pkg) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
