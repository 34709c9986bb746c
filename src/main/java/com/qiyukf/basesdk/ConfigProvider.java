/*
 * Supplies every value and action that BaseSdk forwards, so hosts choose configuration and token
 * fetching.
 */
package com.qiyukf.basesdk;

import com.qiyukf.basesdk.sdk.ServerAddresses;

public interface ConfigProvider {

    String getAppKey();

    int getThumbnailSize();

    ServerAddresses getAddresses();

    String getNosLbs();

    String getNosDown();

    String getNosUpload();

    void fetchTokens(int needCount);

}
