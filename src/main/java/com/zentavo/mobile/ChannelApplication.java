/*
 * Application whose onCreate runs the channel-specific application init.
 */
package com.zentavo.mobile;

import android.app.Application;
import android.content.Context;

import com.zentavo.mobile.utils.SGChannels;

/**
 * 渠道 SDK 需要在 Application.onCreate 中初始化时使用，SDK 通过 Instrumentation 调起其 onCreate
 */
public class ChannelApplication extends Application {

    public ChannelApplication(Context context) {
        // Binds the given context as the base context, so getBaseContext in onCreate returns it.
        attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SGChannels.getInstance(getBaseContext()).applicationInit();
    }
}
