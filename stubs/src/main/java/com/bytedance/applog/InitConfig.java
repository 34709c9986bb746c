// Stand-in for the ad-attribution analytics SDK (AppLog): start settings.
package com.bytedance.applog;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitConfig {
    private final String appId;
    private final String channel;
    private final Map<String, Object> options = new LinkedHashMap<>();
    private ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setAutoStart(boolean autoStart) {
        options.put("autoStart", autoStart);
    }

    public void setUriConfig(int uriConfig) {
        options.put("uriConfig", uriConfig);
    }

    public void setImeiEnable(boolean enable) {
        options.put("imeiEnable", enable);
    }

    public void setEnablePlay(boolean enable) {
        options.put("enablePlay", enable);
    }

    public void setAutoTrackEnabled(boolean enable) {
        options.put("autoTrack", enable);
    }

    public void setAbEnable(boolean enable) {
        options.put("abEnable", enable);
    }

    public void setLocalTest(boolean localTest) {
        options.put("localTest", localTest);
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " " + options;
    }
}
