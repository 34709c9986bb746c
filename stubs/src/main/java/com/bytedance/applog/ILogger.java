// Stand-in for the ad-attribution analytics SDK (AppLog): log sink set through InitConfig.
package com.bytedance.applog;

public interface ILogger {
    void log(String message, Throwable throwable);
}
