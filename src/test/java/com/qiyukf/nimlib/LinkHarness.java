package com.qiyukf.nimlib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.push.net.lbs.LbsManager;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.service.NimService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * What the tests that join the SDK to the IM stand-in share: the link's two sides set up as the
 * SDK joins them, and waiting on the main looper.
 */
public final class LinkHarness {

    private LinkHarness() {
    }

    /**
     * A fresh UI side and no LBS answer kept (statics outlive a test in the sandbox), and NimService
     * as Android creates it, whose binder then answers LocalAgent's bindService.
     */
    public static ServiceController<NimService> bindNimService() {
        // Status and singletons are static and survive from one test to the next in the sandbox,
        // so they are reset here.
        SDKState.setStatus(StatusCode.UNLOGIN);
        // Dropping the instance makes the next sharedInstance build a new UICore.
        ReflectionHelpers.setStaticField(UICore.class, "instance", null);
        LbsManager.sharedInstance().resetAll();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NimService> service = Robolectric.buildService(NimService.class).create();
        // After this, any bindService call for NimService gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NimService.class),
                service.get().onBind(null));
        return service;
    }

    /** Runs the main looper (transaction answers, observers) until the condition holds. */
    public static void await(String what, long seconds, BooleanSupplier condition) {
        // Uses the real wall clock, because tests move the shadow clock themselves.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            try {
                // The sleep gives the network and server threads time to make progress between
                // polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted by the change the condition saw, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
