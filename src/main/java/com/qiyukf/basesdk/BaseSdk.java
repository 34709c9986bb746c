/*
 * Holds process-wide SDK state in static fields: init stores a context and a ConfigProvider, and
 * every other getter either returns that context or forwards the call to the provider. init must
 * run first; until it does, getContext returns null and each forwarding method throws
 * NullPointerException.
 */
package com.qiyukf.basesdk;

import android.content.Context;

import com.qiyukf.basesdk.sdk.ServerAddresses;

public class BaseSdk {

    private static Context context;
    private static ConfigProvider configProvider;

    public static void init(Context context, ConfigProvider configProvider) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // statically.
        BaseSdk.context = context.getApplicationContext();
        BaseSdk.configProvider = configProvider;
    }

    public static Context getContext() {
        return BaseSdk.context;
    }

    public static String getAppKey() {
        return configProvider.getAppKey();
    }

    public static int getThumbnailSize() {
        return configProvider.getThumbnailSize();
    }

    public static ServerAddresses getAddresses() {
        return configProvider.getAddresses();
    }

    public static String getNosLbs() {
        return configProvider.getNosLbs();
    }

    public static String getNosDown() {
        return configProvider.getNosDown();
    }

    public static String getNosUpload() {
        return configProvider.getNosUpload();
    }

    public static void fetchTokens(int needCount) {
        configProvider.fetchTokens(needCount);
    }

}
