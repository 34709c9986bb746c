/*
 * Collects device and app facts: external storage totals through StatFs, total RAM from the
 * MemTotal line of /proc/meminfo, the default time zone and locale, the app's version code and
 * name from PackageManager, and a name for an integer network code. getTotalMemory passes the file
 * and key to parseFile, then converts the unit suffix with getSize; the other methods stand alone.
 * Failures are caught and turned into fallback values such as 0, -1, "" or "UNKNOWN" instead of
 * being thrown.
 */
package com.qiyukf.unicorn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qiyukf.basesdk.log.NimLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Returns {total bytes, available bytes} for external storage; both stay 0 when storage is not
     * mounted or any call throws.
     */
    private static long[] getSdCardMemory() {
        long[] sdCardInfo = new long[2];
        // 判断SDCard是否存在
        try {
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (sdCardExist) {
                // 获取根目录
                File sdcardDir = Environment.getExternalStorageDirectory();
                // 获取SDCard上每个block的SIZE
                StatFs sf = new StatFs(sdcardDir.getPath());

                // 获取可使用的总容量
                long bSize;
                long bCount;
                long availBlocks;
                // API 18 added the long-returning StatFs getters, and older releases use the int
                // ones. Both branches store into long locals, so the product is computed in long:
                // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which is past the
                // int range.
                if (Build.VERSION.SDK_INT >= 18) {
                    bSize = sf.getBlockSizeLong();
                    // 获取所有Block的数目
                    bCount = sf.getBlockCountLong();
                    //获取可使用的Block数量
                    availBlocks = sf.getAvailableBlocksLong();
                    sdCardInfo[0] = bCount * bSize;
                    sdCardInfo[1] = availBlocks * bSize;
                } else {
                    bSize = sf.getBlockSize();
                    // 获取所有Block的数目
                    bCount = sf.getBlockCount();
                    //获取可使用的Block数量
                    availBlocks = sf.getAvailableBlocks();
                    sdCardInfo[0] = bCount * bSize;
                    sdCardInfo[1] = availBlocks * bSize;
                }
            } else {
                sdCardInfo[0] = 0;
                sdCardInfo[1] = 0;
            }
        } catch (Exception e) {
            NimLog.e("AppUtils.getSdCardMemory", "is error", e);
            sdCardInfo[0] = 0;
            sdCardInfo[1] = 0;
        }
        return sdCardInfo;
    }

    /**
     * Returns total RAM in bytes. The result is 0 when the file or the MemTotal line is missing or
     * parsing throws, and -1 when the value ends in a unit other than KB, MB or GB.
     */
    private static synchronized long getTotalMemory() {
        long totalMemorySize = 0;
        try {
            String strMemInfo = parseFile(new File("/proc/meminfo"), "MemTotal");
            if (!TextUtils.isEmpty(strMemInfo)) {
                // Upper-casing lets a lower-case "kB" suffix match "KB": "3857000 kB" becomes
                // "3857000 KB" and yields 3857000 × 1024 bytes.
                strMemInfo = strMemInfo.toUpperCase(Locale.US);
                if (strMemInfo.endsWith("KB")) {
                    totalMemorySize = getSize(strMemInfo, "KB", 1024);
                } else if (strMemInfo.endsWith("MB")) {
                    totalMemorySize = getSize(strMemInfo, "MB", 1048576);
                } else if (strMemInfo.endsWith("GB")) {
                    totalMemorySize = getSize(strMemInfo, "GB", 1073741824);
                } else {
                    totalMemorySize = -1;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logError("getTotalMemory error=" + e.getMessage());
        }
        return totalMemorySize;
    }

    /**
     * Reads the file line by line and splits each line at the first colon and the whitespace
     * around it. Returns the text after the colon for the first line whose key equals targetKey
     * exactly, or null if the file is missing, no line matches, or reading fails.
     */
    private static String parseFile(File srcFile, String targetKey) {
        String value = null;
        if (srcFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(srcFile), 1024);
                String str;
                while ((str = reader.readLine()) != null) {
                    Pattern p = Pattern.compile("\\s*:\\s*");
                    // The limit of 2 keeps any later colons inside the value part.
                    String[] keyValue = p.split(str, 2);
                    if (keyValue != null && keyValue.length > 1 && keyValue[0].equals(targetKey)) {
                        value = keyValue[1];
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return value;
    }

    /**
     * Takes the text before the unit tag, trims it and multiplies it by the unit size. A
     * non-numeric prefix throws NumberFormatException, which getTotalMemory catches.
     */
    private static long getSize(String strMemInfo, String tag, int unit) {
        String[] tmpArray = strMemInfo.split(tag);
        long size = Long.parseLong(tmpArray[0].trim());
        size *= unit;
        return size;
    }

    /**
     * 获取当前时区
     *
     * @return String timezone
     */
    private static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false for daylight gives the short name of the standard-time zone.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取当前语言和地区
     *
     * @param context final Context context
     * @return String language+"_"+country
     */
    private static String getCurrentLanguage(final Context context) {
        String language;
        Locale l = context.getResources().getConfiguration().locale;
        // Gives, for example, "zh_CN"; a locale with no country gives "zh_".
        language = l.getLanguage() + "_" + l.getCountry();
        return language;
    }

    private static void logError(String message) {
        NimLog.e("AppUtils", message);
    }

    /**
     * Returns -1 on any failure to read the package info.
     */
    public static int getVersionCode(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode;
        } catch (Exception e) {
            NimLog.e("get package name fail,threadId = {}, e={}", Thread.currentThread().getId() + e.getMessage());
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays "" when the package name is not found.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Maps codes 1 through 18 to fixed network names; any other value gives "UNKNOWN".
     */
    private static String getNetworkType(int i) {
        String str = "UNKNOWN";
        switch (i) {
            case 1:
                str = "GPRS";
                break;
            case 2:
                str = "EDGE";
                break;
            case 3:
                str = "UMTS";
                break;
            case 4:
                str = "CDMA";
                break;
            case 5:
                str = "EVDO_0";
                break;
            case 6:
                str = "EVDO_A";
                break;
            case 7:
                str = "1xRTT";
                break;
            case 8:
                str = "HSDPA";
                break;
            case 9:
                str = "HSUPA";
                break;
            case 10:
                str = "HSPA";
                break;
            case 11:
                str = "IDEN";
                break;
            case 12:
                str = "EVDO_B";
                break;
            case 13:
                str = "LTE";
                break;
            case 14:
                str = "EHRPD";
                break;
            case 15:
                str = "HSPAP";
                break;
            case 16:
                str = "GSM";
                break;
            case 17:
                str = "TD_SCDMA";
                break;
            case 18:
                str = "IWLAN";
                break;
            default:
                break;
        }
        return str;
    }

}
