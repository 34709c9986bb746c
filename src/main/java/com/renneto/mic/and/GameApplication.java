/*
 * Passes three Application lifecycle events on to the SGAPI singleton, each only after the
 * framework's own handling through super.
 */
package com.renneto.mic.and;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zentavo.mobile.SGAPI;

public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so SGAPI receives the base context before onAppCreate is called.
        SGAPI.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SGAPI.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SGAPI.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
