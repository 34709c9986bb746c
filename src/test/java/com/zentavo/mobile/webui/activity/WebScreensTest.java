/*
 * Robolectric tests of two web screens. One starts the H5 activity with permissions granted, logs
 * in the seed account and waits for the game page at the loginSkip path. The other calls the
 * online-service bridge, builds the started screen from its intent and checks the loaded page. It
 * then checks that a qqUrl extra is handed on to another activity and that the screen finishes.
 */
package com.zentavo.mobile.webui.activity;

import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renneto.mic.and.AppHarness;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.base.SGR;
import com.zentavo.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private GameServer server;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
    }

    private static String loaded(Activity activity, int webViewId) {
        // Returns the last URL that the activity's web view with the given id was asked to load.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void h5ActivityStartsTheSdkAndLoadsTheGameAfterLogin() {
        // The harness's permission list is granted before the activity is built, so startup begins
        // with those permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHarness.PERMISSIONS);
        H5Activity activity = Robolectric.buildActivity(H5Activity.class).setup().get();
        // the SDK's login screens, starting with the pre-login notice (not a count of its requests,
        // which an earlier test's leftover would spoil)
        AppHarness.waitForPreLoginNotice();
        SGControlCenter.getInstance().doAccountLogin(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        // After login the game web view must load the server's loginSkip path with a query.
        waitFor("the game page", () -> loaded(activity, SGR.id.webviewxx).startsWith(server.baseUrl() + "/sdk/h5/loginSkip?"));
    }

    @Test
    public void onlineServiceOpensWebPagesAndHandsQqLinksOn() {
        Activity main = AppHarness.launch().get();
        String page = server.baseUrl() + "/sdk/setting/qiyu";
        AppHarness.pageJsInterface(main).sg53Online(page);
        AppHarness.idle(100);
        // The bridge call only records a started intent, so the screen is built by hand from that
        // intent to read what it loads.
        Intent online = shadowOf(main).getNextStartedActivity();
        assertEquals(SGOnlineActivity.class.getName(), online.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SGOnlineActivity.class, online).setup().get();
        assertEquals(page, loaded(screen, SGR.id.sg_online_webview));

        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
        Activity qqScreen = Robolectric.buildActivity(SGOnlineActivity.class,
                new Intent(main, SGOnlineActivity.class).putExtra("qqUrl", qq)).setup().get();
        // With a qqUrl extra, the screen starts an activity whose data is the link unchanged, and
        // it is finishing right after setup.
        assertEquals(qq, shadowOf(qqScreen).getNextStartedActivity().getDataString());
        assertTrue(qqScreen.isFinishing());
    }
}
