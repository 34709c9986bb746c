/*
 * Resolves server addresses. The link and LBS come from BaseSdk addresses when SDKCache reports
 * addresses, and otherwise from the fixed ServerEnvs environment. The storage endpoints come from
 * BaseSdk addresses, falling back to built-in values when these are null or empty.
 */
package com.qiyukf.nimlib.config;

import android.text.TextUtils;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.nimlib.SDKCache;

public class Servers {

    public static final String DEFAULT_LINK = "link.chat-host.example:8080";
    public static final String DEFAULT_LINK_PRE = "203.0.113.10:8080";
    public static final String DEFAULT_LINK_TEST = "test.chat-host.example:8000";

    public static final String LBS = "https://lbs.chat-host.example/lbs/conf.jsp";
    public static final String LBS_PRE = "http://203.0.113.20/lbsrc/conf.jsp";
    public static final String LBS_TEST = "http://test.chat-host.example/lbs/conf";

    public static final String NOS_UPLOAD = "upload.storage-host.example";
    private static final String NOS_LBS = "https://proxy.storage-host.example/lbs";

    public static final String getLBS() {
        // The check is on SDKCache, but the value is read from BaseSdk.
        return SDKCache.getAddresses() != null ? BaseSdk.getAddresses().lbs : ServerEnvs.SERVER.getLbsAddress();
    }

    public static final String getLink() {
        return SDKCache.getAddresses() != null ? BaseSdk.getAddresses().defaultLink : ServerEnvs.SERVER.getLinkAddress();
    }

    public static final String getNosLbs() {
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to NOS_LBS.
        String lbs = BaseSdk.getAddresses() == null ? null : BaseSdk.getAddresses().lbs;
        return TextUtils.isEmpty(lbs) ? NOS_LBS : lbs;
    }

    public static final String getNosDown() {
        String nosDown = BaseSdk.getAddresses() == null ? null : BaseSdk.getAddresses().nosDownload;
        return TextUtils.isEmpty(nosDown) ? "download.storage-host.example" : nosDown;
    }

    public static final String getNosUpload() {
        String nosUpload = BaseSdk.getAddresses() == null ? null : BaseSdk.getAddresses().nosUpload;
        return TextUtils.isEmpty(nosUpload) ? NOS_UPLOAD : nosUpload;
    }

    public static final String getNosAccess() {
        // Always null; no access address is configured here.
        return null;
    }
}
