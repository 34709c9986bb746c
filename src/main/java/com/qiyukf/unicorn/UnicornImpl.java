package com.qiyukf.unicorn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.config.SDKConfigProvider;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.cache.PersistentOptions;
import com.qiyukf.unicorn.cache.UnicornPreferences;
import com.qiyukf.unicorn.protocol.YSFClient;
import com.qiyukf.unicorn.protocol.attach.request.UserInfoAttachment;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.util.AsyncExecutor;

/**
 * The customer-service SDK's start and its user. init keeps the app key and options
 * (PersistentOptions), sets the IM client up with the servers the manifest's meta-data name
 * (CS_LBS the LBS, CS_LINK the link used when the LBS cannot be asked, CS_NOS_UPLOAD /
 * CS_NOS_DOWNLOAD the storage, CS_DOMAIN the web API YSFClient asks), starts UICore, the sessions
 * and the company setting, and logs in with the app user's IM account, which the server makes on
 * first use (YSFClient.createAccount) and UnicornPreferences keeps. The user's information goes to
 * the server over the link once logged in.
 */
public class UnicornImpl {

    private static final String TAG = "UnicornImpl";

    private static Context context;
    private static String appKey;
    private static YSFOptions options;
    private static String domain;
    private static YSFUserInfo userInfo;

    /**
     * Registered once in init; every LOGINED, a reconnect included, sends any user info still
     * waiting.
     */
    private static final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            if (status == StatusCode.LOGINED) {
                reportUserInfo();
            }
        }
    };

    /**
     * Once per process, on the main thread; later calls are ignored. False when appKey is empty.
     *
     * @param options null for the defaults
     */
    public static synchronized boolean init(Context context, String appKey, YSFOptions options) {
        // A set context marks init as done; a later call returns true without reading its
        // arguments, even a different appKey.
        if (UnicornImpl.context != null) {
            return true;
        }
        if (TextUtils.isEmpty(appKey)) {
            NimLog.e(TAG, "init without an app key");
            return false;
        }
        // Only the application context is kept in a static field, never the caller's activity.
        Context app = context.getApplicationContext();
        UnicornImpl.appKey = appKey;
        UnicornImpl.options = options == null ? new YSFOptions() : options;
        PersistentOptions.save(app, appKey, UnicornImpl.options);
        // Without meta-data every address below is null.
        Bundle meta = metaData(app);
        domain = meta.getString("CS_DOMAIN");
        ServerAddresses addresses = new ServerAddresses();
        addresses.lbs = meta.getString("CS_LBS");
        addresses.defaultLink = meta.getString("CS_LINK");
        addresses.nosUpload = meta.getString("CS_NOS_UPLOAD");
        addresses.nosDownload = meta.getString("CS_NOS_DOWNLOAD");
        SDKCache.init(app, addresses);
        BaseSdk.init(app, new SDKConfigProvider(appKey));
        SDKState.determineProcess(app);
        // Set only after the SDK parts are initialised; reportUserInfo sends nothing while it is
        // null.
        UnicornImpl.context = app;

        // Registered before login starts, so the first LOGINED is not missed.
        NotificationCenter.observeOnlineStatus(statusObserver, true);
        UICore.sharedInstance().startup();
        SessionManager.getInstance().init();
        UIConfigManager.getInstance().init();
        login();
        return true;
    }

    /**
     * The application context; null before init.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * The options given to init; null before init.
     */
    public static YSFOptions getOptions() {
        return options;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The customer-service web API's base address (meta-data CS_DOMAIN).
     */
    public static String getDomain() {
        return domain;
    }

    /**
     * Sent to the server now when logged in, else after the login; a later call replaces an
     * unsent one.
     */
    public static void setUserInfo(YSFUserInfo info) {
        // Under the class lock so it pairs with reportUserInfo's take-and-clear.
        synchronized (UnicornImpl.class) {
            userInfo = info;
        }
        reportUserInfo();
    }

    private static void reportUserInfo() {
        YSFUserInfo info;
        // Taken and cleared under the lock, so one info is sent once even when the observer and
        // setUserInfo run together.
        synchronized (UnicornImpl.class) {
            // Before login the info stays here until the LOGINED event.
            if (userInfo == null || context == null || SDKState.getStatus() != StatusCode.LOGINED) {
                return;
            }
            info = userInfo;
            userInfo = null;
        }
        // Built and sent outside the lock.
        UserInfoAttachment attachment = new UserInfoAttachment();
        attachment.setForeignId(info.userId);
        attachment.setUserInfo(info.data);
        // the company's service is the exchange for what is not about one session
        SessionHelper.sendCustomNotification(attachment, appKey, false);
    }

    /**
     * The account comes from the preferences or the server (over HTTP, off the UI thread), then
     * UICore logs in with it.
     */
    private static void login() {
        new AsyncExecutor<Void, LoginInfo>(AsyncExecutor.HTTP_TAG) {
            @Override
            protected LoginInfo doInBackground(Void... params) {
                // A stored account is reused; the server is asked only when there is none.
                LoginInfo info = UnicornPreferences.getLoginInfo(appKey);
                if (info == null) {
                    info = YSFClient.createAccount();
                    // Saved only when the server returned one; otherwise the next init asks again.
                    if (info != null) {
                        UnicornPreferences.saveLoginInfo(info);
                    }
                }
                return info;
            }

            @Override
            protected void onPostExecute(LoginInfo info) {
                // No retry here: without an account the SDK stays logged out for this process.
                if (info == null) {
                    NimLog.e(TAG, "no account to log in with");
                    return;
                }
                UICore.sharedInstance().login(new Transaction(new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(Object param) {
                        NimLog.i(TAG, "logged in");
                    }

                    @Override
                    public void onFailed(int code) {
                        NimLog.e(TAG, "login failed: " + code);
                    }
                }), info);
            }
        }.execute();
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; an empty Bundle makes every lookup
            // null.
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
