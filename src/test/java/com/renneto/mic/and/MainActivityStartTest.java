package com.renneto.mic.and;

import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.toastText;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.GameServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private GameServer server;

    @Before
    public void setUp() {
        // A fresh server resets the hit counts, which the assertions of exactly one hit rely on.
        server = AppHarness.freshServerAndSdk();
    }

    @Test
    public void initActivatesFetchesSettingsAndReachesLogin() {
        // These texts are static, so they are cleared here so that the wait below sees them filled
        // by this launch rather than an earlier one.
        Constants.ZENTAVO_FCM_NOTICE_TEXT = "";
        Constants.ZENTAVO_FCM_QSN_TEXT = "";
        MainActivity activity = launch().get();
        AppHarness.waitForPreLoginNotice();
        // The under-age texts and the update check arrive after the notice, so both are waited for
        // before counting.
        waitFor("the under-age texts and the update check", () -> !Constants.ZENTAVO_FCM_QSN_TEXT.isEmpty()
                && server.hits("/sdk/game/getCoerceUpdateSetting") > 0);
        assertEquals(1, server.hits("/sdk/notice/getNotice"));
        assertEquals(1, server.hits("/sdk/info/active"));
        // A 32-character device id must be stored under spfUUID.
        assertEquals(32, ImageUtils.getStringKeyForValue(activity, "spfUUID").length());
        assertEquals(1, server.hits("/sdk/game/getCoerceUpdateSetting"));
        assertEquals(1, server.hits("/sdk/setting/getSetting"));
        assertEquals(1, ImageUtils.getIntKeyForValue(activity, "switchKefu"));
        assertEquals(server.baseUrl() + "/sdk/setting/qiyu", ImageUtils.getStringKeyForValue(activity, "guestUrl"));
        assertTrue(Constants.ZENTAVO_FCM_NOTICE_TEXT.startsWith("根据国家规定"));
        assertTrue(Constants.ZENTAVO_FCM_QSN_TEXT.startsWith("您的账号为未成年人账号 已纳入"));
    }

    @Test
    public void lifecycleReachesTheSdkAndThePage() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ShadowWebView web = shadowOf((WebView) activity.getWebview());
        // The lifecycle is driven only after the report switch is stored as 1.
        waitFor("the server switches", () -> ImageUtils.getIntKeyForValue(activity, "sdkReportSwitchSp") == 1);
        controller.pause();
        assertTrue(last(AppLog.getEvents()).startsWith("pause"));
        controller.resume();
        assertTrue(last(AppLog.getEvents()).startsWith("resume"));
        // Resuming also calls AndroidOnResume() in the page.
        assertEquals("AndroidOnResume()", web.getLastEvaluatedJavascript());

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling lets the broadcast reach its receiver before the web view is checked.
        AppHarness.idle(100);
        assertTrue(web.wasOnPauseCalled());
        // Screen-off pauses the web view without resuming it; only user-present resumes it.
        assertFalse(web.wasOnResumeCalled());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHarness.idle(100);
        assertTrue(web.wasOnResumeCalled());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePermissionPageDecidesTheStart() {
        // Built without launch(), so no permissions are granted and MainActivity has to ask
        // through the permission page.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SGCheckPermissionsActivity.PERMISSIONS_DENIED, answerPermissionPage(denied, PackageManager.PERMISSION_DENIED));
        assertTrue(denied.isFinishing());
        // A denial finishes MainActivity before any activation request.
        assertEquals(0, server.hits("/sdk/info/active"));

        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SGCheckPermissionsActivity.PERMISSIONS_GRANTED, answerPermissionPage(granted, PackageManager.PERMISSION_GRANTED));
        assertFalse(granted.isFinishing());
        waitFor("the activation", () -> server.hits("/sdk/info/active") == 1);
    }

    /** Runs the permission page MainActivity asked for, answers its request and hands its result back. */
    private static int answerPermissionPage(MainActivity main, int answer) {
        // Gives MainActivity time to start the page for a result.
        AppHarness.idle(200);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SGCheckPermissionsActivity page = Robolectric.buildActivity(SGCheckPermissionsActivity.class, request).setup().get();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Also grants them in the application, so later permission checks see them granted.
            shadowOf(main.getApplication()).grantPermissions(asked);
        }
        // Answers with the page's own request code so the page accepts the result.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked, results);
        assertTrue(page.isFinishing());
        // Hands the page's result back to MainActivity as the activity result it requested.
        shadowOf(main).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHarness.idle(200);
        return shadowOf(page).getResultCode();
    }

    @Test
    public void failedActivationStillFetchesSettings() {
        // Only the first activation call gets this code 1 failure.
        server.answerOnce("/sdk/info/active", 200, "{\"code\":1,\"msg\":\"设备激活失败\"}");
        MainActivity activity = launch().get();
        waitFor("the toast", () -> "设备激活失败".equals(toastText()));
        waitFor("the settings", () -> ImageUtils.getIntKeyForValue(activity, "switchKefu") == 1);
        assertEquals(1, server.hits("/sdk/info/active"));
        // After a failed activation no update check follows, although settings are still fetched.
        assertEquals(0, server.hits("/sdk/game/getCoerceUpdateSetting"));
    }

    @Test
    public void customerServiceSwitchedOffClosesTheEntranceOnNextStart() {
        ActivityController<MainActivity> first = launch();
        // The first start must store switchKefu as 1 before the config changes.
        waitFor("the settings", () -> ImageUtils.getIntKeyForValue(first.get(), "switchKefu") == 1);
        first.pause().stop().destroy();
        // The next start sees customer service switched off and the guest service switched on with
        // another URL.
        server.setConfig("qiyu_switch", 0);
        server.setConfig("guest_service_switch", 1);
        server.setConfig("guest_url", server.baseUrl() + "/sdk/setting/kefu");
        Activity second = launch().get();
        waitFor("the settings again", () -> server.hits("/sdk/setting/getSetting") == 2);
        // Even with guest_url set, the entrance is closed: the switch is 0 and the stored URL is
        // empty.
        waitFor("the closed entrance", () -> ImageUtils.getIntKeyForValue(second, "switchKefu") == 0
                && ImageUtils.getStringKeyForValue(second, "guestUrl").isEmpty());
    }

    private static String last(List<String> events) {
        // Throws if no events were recorded.
        return events.get(events.size() - 1);
    }
}
