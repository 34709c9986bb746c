/*
 * These tests feed status changes straight into UICore.onStatus and check what the SDK state and
 * online-status observers see. setUp resets the shared SDK state to UNLOGIN, clears the UICore
 * singleton and registers an observer that records each notified StatusCode in order. Each status
 * change idles the main looper before returning, so anything posted to the main thread runs before
 * the test asserts. tearDown removes the observer and shuts the core down, so lists and state from
 * one test do not reach the next.
 */
package com.qiyukf.nimlib.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.config.SDKConfigProvider;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.ipc.model.StatusChangeData;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UICore.onStatus's rules, fed the link's status changes directly (no service is bound here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UICoreStatusTest {

    private static final LoginInfo INFO = new LoginInfo("bob", "tk-bob", "cs-appkey");

    private final List<StatusCode> notified = new ArrayList<>();
    private final Observer<StatusCode> observer = notified::add;
    private UICore core;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // SDKCache and BaseSdk are set up before UICore is created and started, because startup
        // reads this shared state.
        SDKCache.init(app, new ServerAddresses());
        BaseSdk.init(app, new SDKConfigProvider("cs-appkey"));
        SDKState.setStatus(StatusCode.UNLOGIN);
        // Nulling the static singleton makes sharedInstance build a fresh UICore for each test
        // instead of reusing the previous test's pending logins and status.
        ReflectionHelpers.setStaticField(UICore.class, "instance", null);
        NotificationCenter.observeOnlineStatus(observer, true);
        core = UICore.sharedInstance();
        core.startup();
    }

    @After
    public void tearDown() {
        // Passing false removes the observer registered with true in setUp; without this,
        // observers from earlier tests would keep filling their lists.
        NotificationCenter.observeOnlineStatus(observer, false);
        core.shutdown();
    }

    private void status(StatusCode code, int kickedClientType) {
        // Statuses whose wontAutoLogin is true carry null login info; every other status carries
        // INFO.
        core.onStatus(new StatusChangeData(code, kickedClientType, code.wontAutoLogin() ? null : INFO));
        // onStatus may post its work to the main thread, so idling the main looper makes both the
        // notifications and the callbacks land before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPendingLoginFailsWith415OnceTheLinkBreaks() {
        // A one-element array lets the anonymous callback write the failure code; 0 means the
        // login has not failed yet.
        final int[] failed = {0};
        core.login(new Transaction(new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object param) {
            }

            @Override
            public void onFailed(int code) {
                failed[0] = code;
            }
        }), INFO);
        status(StatusCode.CONNECTING, 0);
        status(StatusCode.LOGINING, 0);
        assertEquals(0, failed[0]);
        // CONNECTING and LOGINING leave the pending login alone. NET_BROKEN fails it with 415, and
        // the observer still sees all three statuses.
        status(StatusCode.NET_BROKEN, 0);
        assertEquals(415, failed[0]);
        assertEquals(Arrays.asList(StatusCode.CONNECTING, StatusCode.LOGINING, StatusCode.NET_BROKEN), notified);
    }

    @Test
    public void reconnectStatesAreHiddenWhileLoggedIn() {
        status(StatusCode.LOGINED, 0);
        // Once LOGINED, the CONNECTING and LOGINING reconnect states change neither SDKState nor
        // the observer's list.
        status(StatusCode.CONNECTING, 0);
        status(StatusCode.LOGINING, 0);
        assertEquals(StatusCode.LOGINED, SDKState.getStatus());
        assertEquals(Arrays.asList(StatusCode.LOGINED), notified);

        // KICKOUT does get through. It records client type 4 and clears the cached auth info.
        status(StatusCode.KICKOUT, 4);
        assertEquals(StatusCode.KICKOUT, SDKState.getStatus());
        assertEquals(4, SDKState.getKickedClientType());
        assertEquals(null, SDKCache.getAuthInfo());
        assertEquals(Arrays.asList(StatusCode.LOGINED, StatusCode.KICKOUT), notified);
    }
}
