/*
 * A lazily created singleton that holds the server domains, the Application and two listeners.
 * onAppAttachBaseContext reads the domains from manifest meta-data, and until it succeeds both
 * domain getters return an empty string. onAppCreate stores the Application. SDK events leave
 * through onResult, onLoginResult and onLogout to the SGSDKListener, while activity lifecycle
 * calls go one-to-one to the SGActivityCallback. Both kinds of event are dropped silently while
 * their listener is unset.
 */
package com.zentavo.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zentavo.game.sdk.plugin.ZentaVoUser;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.model.LoginReturn;

/**
 * SDK 核心：保存服务器域名，分发 SDK 事件与 Activity 生命周期
 */
public class SGSDK {

    /**
     * Created on the first getInstance call and kept from then on, so every caller shares the same
     * domains and listeners.
     */
    private static SGSDK instance;

    /**
     * 接口域名与统计域名，由 Application 的 attachBaseContext 从 manifest meta-data 读取
     */
    public static class DomainInfo {
        public final String domain;
        public final String statDomain;

        /**
         * Package-private, so only code in this package builds one. Both fields are final once
         * built.
         */
        DomainInfo(String domain, String statDomain) {
            this.domain = domain;
            this.statDomain = statDomain;
        }
    }

    public Application application;
    public DomainInfo domainInfo;
    private SGSDKListener listener;
    private SGActivityCallback activityCallback;

    public static SGSDK getInstance() {
        if (instance == null) {
            instance = new SGSDK();
        }
        return instance;
    }

    public String getDomain() {
        // Returns an empty string, not null, while domainInfo is unset, so callers can concatenate
        // the result without a null check.
        return domainInfo == null ? "" : domainInfo.domain;
    }

    public String getStatDomain() {
        return domainInfo == null ? "" : domainInfo.statDomain;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        String domain = SGHttpUtils.getStringFromMateData(base, "ZENTAVO_DOMAIN");
        String statDomain = SGHttpUtils.getStringFromMateData(base, "ZENTAVO_STAT_DOMAIN");
        // A missing main domain leaves domainInfo null, and both getters then return an empty
        // string.
        if (domain == null) {
            SGLog.e("meta-data ZENTAVO_DOMAIN is missing");
            return;
        }
        // A missing stat domain falls back to the main one. With only ZENTAVO_DOMAIN present,
        // getDomain and getStatDomain return the same host.
        domainInfo = new DomainInfo(domain, statDomain == null ? domain : statDomain);
    }

    public void onAppCreate(Application application) {
        // A public field that stays null until this runs, which happens after
        // onAppAttachBaseContext.
        this.application = application;
    }

    public void onAppConfigurationChanged(Application application, Configuration configuration) {
        // Only logs the orientation; nothing else here reacts to an application configuration
        // change.
        SGLog.i("onAppConfigurationChanged:" + configuration.orientation);
    }

    public void setSDKListener(SGSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(SGActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    /**
     * 第三方用户插件初始化
     */
    public void init(Activity activity) {
        // The user plugin is initialised before any result is reported. The listener then hears
        // code 1 followed by code 33, in that order.
        ZentaVoUser.getInstance().init(activity);
        onResult(1, "init success");
        onResult(33, "init userPlugin");
    }

    public void onResult(int code, String msg) {
        // Logs every result, even when no listener is set, then passes the code and message on
        // unchanged.
        SGLog.i("onResult:" + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(LoginReturn loginReturn) {
        if (listener != null) {
            // The listener method is named onAuthResult, and it receives the LoginReturn exactly
            // as given, without checks.
            listener.onAuthResult(loginReturn);
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * This method and every one below hand their arguments unchanged to the activity callback and
     * do nothing while none is set. The callback hears only the events the game activity actually
     * forwards here.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (activityCallback != null) {
            activityCallback.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) {
            activityCallback.onSaveInstanceState(outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
