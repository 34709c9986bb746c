/*
 * Reports whether the device runs API level Q (Android 10) or newer, checked on each call.
 */
package com.qiyukf.unicorn.util;

import android.os.Build;

public class SDKhelper {

    /**
     * Android 10（Q）起为分区存储：公共目录不能按路径读写，要用应用私有目录或 Uri
     */
    public static boolean isHighAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
