/*
 * Builds and tears down the customer-service setup in a fixed order. The constructor starts the
 * ImServer, swaps the app's three server settings in its meta-data for the server's addresses
 * while remembering the old values, clears static SDK state through reflection and binds
 * NimService. stop() drains the SDK's HTTP thread and then undoes the rest in reverse. A test
 * calls start() before using the SDK and stop() in its teardown.
 */
package com.qiyukf.unicorn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.nimlib.LinkHarness;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.service.NimService;
import com.qiyukf.nimlib.util.storage.NimExternalStorage;
import com.qiyukf.unicorn.session.EvaluationManager;
import com.qiyukf.unicorn.util.AsyncExecutor;
import com.qiyukf.standin.ImServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support for the customer-service SDK as the app starts it: the IM stand-in with the app's
 * CS_APP_KEY, the app's server settings (manifest meta-data CS_DOMAIN, CS_LBS, CS_LINK) pointed
 * at it for the test, NimService created as Android would create it for LocalAgent's bind, and
 * the SDK's process-wide state an earlier test left (UnicornImpl, UICore, login state, LBS answer,
 * attachment storage, evaluated sessions: each stand-in numbers its sessions from 1) cleared, so
 * that the next UnicornImpl.init starts afresh.
 */
public final class UnicornHarness {

    public static final String APP_KEY = "cs-standin-appkey";

    public final ImServer server;
    private final ServiceController<NimService> service;
    /**
     * Holds each overridden meta-data key with the value it had before, which is null when the app
     * did not define it; stop() writes these values back.
     */
    private final Map<String, String> savedSettings = new HashMap<>();

    private UnicornHarness() {
        server = ImServer.start();
        server.setAppKey(APP_KEY);
        setting("CS_DOMAIN", server.httpUrl());
        setting("CS_LBS", server.lbsUrl());
        setting("CS_LINK", server.linkAddress());
        ReflectionHelpers.setStaticField(UnicornImpl.class, "context", null);
        ReflectionHelpers.setStaticField(UnicornImpl.class, "userInfo", null);
        ReflectionHelpers.setField(NimExternalStorage.getInstance(), "root", null);
        // Cleared in place, so EvaluationManager keeps the same set object.
        ReflectionHelpers.<Set<?>>getStaticField(EvaluationManager.class, "evaluatedSessions").clear();
        service = LinkHarness.bindNimService();
    }

    public static UnicornHarness start() {
        return new UnicornHarness();
    }

    /**
     * Ends the SDK's link and the stand-in, and gives the app its own settings back. The SDK stays
     * initialised, logged out, so a later test's app does not start it again. The SDK's HTTP thread
     * first finishes what the test started (the login info is saved there), so none of it runs
     * after Robolectric has reset the application.
     */
    public void stop() {
        CountDownLatch httpDone = new CountDownLatch(1);
        // A Handler runs posted tasks in order, so countDown runs only after the work already
        // queued on the HTTP thread.
        Handlers.getInstance().newThreadHandler(AsyncExecutor.HTTP_TAG).post(httpDone::countDown);
        try {
            // The await result is not checked: after 10 s, stop() continues regardless.
            httpDone.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // UICore is shut down only when init has run and left UnicornImpl a context.
        if (UnicornImpl.getContext() != null) {
            UICore.sharedInstance().shutdown();
        }
        service.destroy();
        SDKState.setStatus(StatusCode.UNLOGIN);
        server.stop();
        for (Map.Entry<String, String> saved : savedSettings.entrySet()) {
            metaData().putString(saved.getKey(), saved.getValue());
        }
    }

    private void setting(String name, String value) {
        // The old value is read before it is overwritten. Setting the same name twice would save
        // the first override, so each name is set only once.
        savedSettings.put(name, metaData().getString(name));
        metaData().putString(name, value);
    }

    /** The app's meta-data as the package manager holds it for this run. */
    private static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow package manager exposes the mutable package info, so code that
        // reads meta-data later in this run sees the changes.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }
}
