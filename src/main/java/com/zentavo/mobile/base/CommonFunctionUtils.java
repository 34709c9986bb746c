/*
 * Static SDK helpers. Channel values are read from the sg_config.ini asset, whose whole text is
 * loaded into a Properties object on every call, and a default is returned when the file or the
 * key is absent. The other methods report the SDK and app versions and the package name, check
 * whether another package is installed, and dismiss a dialog only if it is showing.
 */
package com.zentavo.mobile.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.log.SGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

/**
 * 公共方法。渠道参数（agent_id、site_id、params）来自 assets 下的 sg_config.ini（key=value 格式）
 */
public class CommonFunctionUtils {

    public static final String CONFIG_INI = "sg_config.ini";

    /**
     * Reads the asset fully into memory in 1 KB chunks and decodes it as UTF-8. The stream is
     * closed even if reading fails. A missing file throws IOException to the caller.
     */
    public static String getSGConfigIniFileContent(AssetManager assetManager) throws IOException {
        InputStream in = assetManager.open(CONFIG_INI);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String getConfigValue(Context context, String key, String defaultValue) {
        try {
            Properties properties = new Properties();
            // Loading from a StringReader keeps the UTF-8 decoding above; Properties.load on a raw
            // stream would read ISO-8859-1. Nothing is cached, so each lookup reopens and parses
            // the file again.
            properties.load(new StringReader(getSGConfigIniFileContent(context.getAssets())));
            // Properties drops leading spaces but keeps trailing ones, so trim removes the rest;
            // for example, "agent_id=123  " yields "123".
            return properties.getProperty(key, defaultValue).trim();
        } catch (IOException e) {
            SGLog.e("read " + CONFIG_INI + " failed: " + e.getMessage());
            // Any IO failure, including a missing asset, returns the default: "0" for agent_id and
            // site_id, and empty for params.
            return defaultValue;
        }
    }

    public static String getAgentId(Context context) {
        return getConfigValue(context, "agent_id", "0");
    }

    public static String getSiteId(Context context) {
        return getConfigValue(context, "site_id", "0");
    }

    /**
     * 头条上报的 key，新版为 "key@@appid"
     */
    public static String getParams(Context context) {
        return getConfigValue(context, "params", "");
    }

    public static String getSDKVersion(Context context) {
        return SGAPI.getInstance().getVersion();
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none. That case, like a failed lookup,
            // becomes an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // If the lookup succeeds, the package counts as installed; NameNotFoundException means
            // it is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
