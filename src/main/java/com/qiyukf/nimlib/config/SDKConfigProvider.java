package com.qiyukf.nimlib.config;

import com.qiyukf.basesdk.ConfigProvider;
import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.request.misc.GetNosTokenRequest;

/**
 * What the base layer (BaseSdk) reads of the IM SDK: the app key it was set up with, the server
 * addresses SDKCache holds with the Servers defaults, and storage tokens, asked of the IM server
 * (GetNosTokenResponseHandler hands them to NosUploadManager).
 */
public class SDKConfigProvider implements ConfigProvider {

    private final String appKey;

    public SDKConfigProvider(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppKey() {
        // Exactly as given to the constructor.
        return appKey;
    }

    /**
     * 0: NosUtil then uses half the shorter screen side.
     */
    @Override
    public int getThumbnailSize() {
        return 0;
    }

    @Override
    public ServerAddresses getAddresses() {
        // Null when none were set.
        return SDKCache.getAddresses();
    }

    @Override
    public String getNosLbs() {
        // The storage addresses always come from Servers, not from SDKCache.
        return Servers.getNosLbs();
    }

    @Override
    public String getNosDown() {
        return Servers.getNosDown();
    }

    @Override
    public String getNosUpload() {
        return Servers.getNosUpload();
    }

    @Override
    public void fetchTokens(int needCount) {
        // Nothing is returned here. The tokens arrive later through GetNosTokenResponseHandler.
        GetNosTokenRequest request = new GetNosTokenRequest();
        // Passed as given.
        request.setCount(needCount);
        UICore.sharedInstance().sendRequest(request);
    }
}
