/*
 * Tests of MainActivity's game-side behaviour through the SDK. Each test gets a fresh GameServer
 * and SDK from AppHarness and launches the activity. It then calls the page's JS interface or SDK
 * methods as the game page would. Checks cover the server's recorded hits and parameters, stored
 * preferences, toasts, dialogs and the WebView's loaded URL or evaluated script. The SDK answers
 * on background threads and posts to the main looper, so every check follows a waitFor poll or an
 * idle step. start and startAndLogIn fill the fields the tests share.
 */
package com.renneto.mic.and;

import static com.renneto.mic.and.AppHarness.closePreLoginNotice;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.latestDialog;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.loadedUrl;
import static com.renneto.mic.and.AppHarness.pageJsInterface;
import static com.renneto.mic.and.AppHarness.roleJson;
import static com.renneto.mic.and.AppHarness.showing;
import static com.renneto.mic.and.AppHarness.showingDialog;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.toastText;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGLoginDialog;
import com.zentavo.mobile.dialog.SGNoticeDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.dialog.common.SGExitDialog;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.webui.activity.SGOnlineActivity;
import com.zentavo.mobile.webui.activity.WebViewJsInterfaceImp;
import com.zentavo.standin.GameServer;

import java.security.Permission;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGameTest {

    private GameServer server;
    private MainActivity activity;
    /**
     * Shadow of the activity's WebView. It gives the last loaded URL and the last evaluated
     * script.
     */
    private ShadowWebView web;
    /**
     * The object the page's script would call. The tests call its methods directly in place of
     * page script.
     */
    private WebViewJsInterfaceImp page;

    @Before
    public void setUp() {
        // A new server per test means hit counts such as hits(...) == 1 count only this test's
        // requests.
        server = AppHarness.freshServerAndSdk();
    }

    /**
     * Sets the shared fields and leaves the pre-login notice on screen, which every test begins
     * from.
     */
    private void start() {
        activity = launch().get();
        web = shadowOf((WebView) activity.getWebview());
        page = pageJsInterface(activity);
        AppHarness.waitForPreLoginNotice();
    }

    /** Closes the pre-login notice and logs in with the seed account, as the login dialog does. */
    private void startAndLogIn() {
        start();
        closePreLoginNotice();
        // Logs in through the control center directly, skipping the typing and clicking the login
        // dialog needs.
        SGControlCenter.getInstance().doAccountLogin(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        // The game page arrives as an evaluated script of the form
        // loadUrl('<base>/sdk/h5/loginSkip?...'), so the evaluated script is polled, not the
        // loaded URL.
        waitFor("the game page", () -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("loadUrl('" + server.baseUrl() + "/sdk/h5/loginSkip?"));
    }

    /**
     * Only the role type and name vary. For example, role(3, "r1") gives a role whose id is "11",
     * which is what the roleId preference check expects.
     */
    private static String role(int type, String name) {
        return roleJson(type, "1", "s1", "11", name, "5");
    }

    @Test
    public void smallApiCallsFollowTheSession() {
        start();
        SGAPI api = SGAPI.getInstance();
        // Before login there is no session, so the session id is null, while the platform type and
        // version are fixed values.
        assertFalse(api.isLogined(activity));
        assertNull(api.getSessionId(activity));
        assertEquals("1", api.getPlatformType(activity));
        assertEquals("1.1.0", api.getVersion());
        SGControlCenter.getInstance().doAccountLogin(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        // Also waits for the versionUpdate request, because the token and uid checked below are
        // compared with that request's parameters.
        waitFor("the login", () -> api.isLogined(activity) && server.hits("/sdk/info/versionUpdate") == 1);
        assertEquals(GameServer.SEED_USER, api.getAccountName(activity));
        assertEquals(server.lastParams("/sdk/info/versionUpdate").get("token"), api.getSessionId(activity));
        assertEquals(server.lastParams("/sdk/info/versionUpdate").get("uid"), api.getUid());
    }

    @Test
    public void pageCallsBeforeLogin() {
        start();
        page.sgPrintLog("hello");
        // The SDK logs page messages under the "zentavo" tag with the prefix "h5 log ：", which
        // uses a full-width colon.
        assertTrue(ShadowLog.getLogsForTag("zentavo").stream().anyMatch(l -> l.msg.equals("h5 log ：hello")));

        // Paying without a session only shows the "未登录" toast; the zero hit count confirms no
        // order request went out.
        page.pay("1", "100", "ext", "6", "p1", "元宝", "100元宝", "11", "5", "r1", "1", "s1", "vip1");
        idle(100);
        assertTrue(ShadowToast.showedToast("未登录"));
        assertEquals(0, server.hits("/sdk/pay/getOrderId"));

        page.sgReLogin();
        idle(100);
        assertEquals("登录失败,请重新登录", toastText());

        // The first call finds no QQ package and toasts. The second call runs after
        // com.tencent.mobileqq is installed in the shadow package manager, and it starts
        // SGOnlineActivity with the URL under "qqUrl".
        page.sgQQOnline("mqqwpa://im/chat?uin=1");
        idle(100);
        assertEquals("请安装QQ", toastText());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        page.sgQQOnline("mqqwpa://im/chat?uin=1");
        idle(100);
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGOnlineActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("mqqwpa://im/chat?uin=1", online.getStringExtra("qqUrl"));

        // The other online-service call needs no installed package and passes its URL under the
        // "53Url" extra.
        page.sg53Online(server.baseUrl() + "/sdk/setting/qiyu");
        idle(100);
        online = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGOnlineActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/sdk/setting/qiyu", online.getStringExtra("53Url"));
    }

    @Test
    public void pageCallsAfterLogin() {
        startAndLogIn();
        // With a session already open, asking the page for the login dialog only toasts a failure.
        page.sgLogin();
        idle(100);
        assertEquals("show login dialog fail", toastText());

        // The fourth and fifth pay arguments reach the order request as price "6" and product_id
        // "p1".
        page.pay("1", "100", "ext", "6", "p1", "元宝", "100元宝", "11", "5", "r1", "1", "s1", "vip1");
        waitFor("the order", () -> server.hits("/sdk/pay/getOrderId") == 1);
        Map<String, String> order = server.lastParams("/sdk/pay/getOrderId");
        assertEquals("6", order.get("price"));
        assertEquals("p1", order.get("product_id"));

        page.sgSubmitExtendData(role(3, "r1"));
        // Waits for the float ball that entering the game (type 3) shows, so the later check that
        // it is hidden proves sgRefreshGame hid it.
        waitFor("the float ball", () -> SGNewFloatView.getInstance().isShowing());
        // The red-packet switch is reported as roleReport data_type "6" with extension
        // {"red_open":1}. It is also stored under cpRedSwitchSp.
        page.cpRedSwitch(1);
        waitFor("the red-packet report", () -> "6".equals(server.lastParams("/sdk/user/roleReport").get("data_type")));
        assertEquals("{\"red_open\":1}", server.lastParams("/sdk/user/roleReport").get("extension"));
        assertEquals(1, ImageUtils.getIntKeyForValue(activity, "cpRedSwitchSp"));
        page.sgRefreshGame();
        idle(100);
        assertFalse(SGNewFloatView.getInstance().isShowing());
    }

    @Test
    public void enterGameReportsRoleAnswersQaAndShowsNoticesInTurn() {
        // A notice_count of 2 makes the server hand out two notices, id=1 and id=2.
        server.setConfig("notice_count", 2);
        startAndLogIn();
        page.sgSubmitExtendData(role(3, "r1"));
        // Both preferences are polled because the QA and custom-activity answers are separate
        // replies that can land in either order.
        waitFor("the QA and custom activity answers", () -> "1".equals(ImageUtils.getStringKeyForValue(activity, "spCustomActId"))
                && ImageUtils.getIntKeyForValue(activity, "spQaRedPoint") == 1);
        Map<String, String> report = server.lastParams("/sdk/user/roleReport");
        assertEquals("3", report.get("data_type"));
        assertEquals("r1", report.get("role_name"));
        assertEquals("11", ImageUtils.getStringKeyForValue(activity, "roleId"));
        assertEquals(server.baseUrl() + "/sdk/question/h5Question", ImageUtils.getStringKeyForValue(activity, "qaUrl"));
        assertEquals(1, ImageUtils.getIntKeyForValue(activity, "spQaRedPoint"));
        assertEquals(server.baseUrl() + "/sdk/custom_act/h5CustomAct", ImageUtils.getStringKeyForValue(activity, "sgSPCustomActUrl"));
        assertEquals("1", ImageUtils.getStringKeyForValue(activity, "spCustomActId"));

        waitFor("the first notice", () -> showing(SGVoucherDialog.class));
        Dialog first = latestDialog();
        assertEquals(server.baseUrl() + "/sdk/notice/h5Notice?id=1", loadedUrl(first));
        // After 2 s the first notice is still the newest dialog, so the second one waits rather
        // than stacking on top.
        idle(2000);
        assertSame(first, latestDialog());
        first.dismiss();
        // Only dismissing the first notice brings up the id=2 notice.
        waitFor("the second notice", () -> latestDialog() != first && showing(SGVoucherDialog.class));
        assertEquals(server.baseUrl() + "/sdk/notice/h5Notice?id=2", loadedUrl(latestDialog()));
    }

    @Test
    public void minorEnteringTheGameGetsThePlayTimeNoticeAndTimeOut() {
        // Age 15 marks the seed account as a minor, and minor_seconds 3 gives it three seconds of
        // play time.
        server.setAge(GameServer.SEED_USER, 15);
        server.setConfig("minor_seconds", 3);
        startAndLogIn();
        page.sgSubmitExtendData(role(2, "r1"));
        page.sgSubmitExtendData(role(3, "r1"));
        page.sgSubmitExtendData(role(4, "r1"));
        // The play-time notice comes first, then the time-out notice replaces its text once the
        // seconds run out.
        waitFor("the play-time notice", () -> notice().startsWith(Constants.ZENTAVO_FCM_ONLINE_TIME_TEXT));
        waitFor("the time-out", () -> notice().equals(Constants.ZENTAVO_FCM_TIMEOUT_TEXT));
        // Three role submissions still make just one request for the minor's seconds.
        assertEquals(1, server.hits("/sdk/game/getSecondsForMinor"));
    }

    private static String notice() {
        // Returns "" when no notice dialog shows, so the startsWith and equals polls above return
        // false instead of failing on null.
        SGNoticeDialog notice = showingDialog(SGNoticeDialog.class);
        return notice == null ? "" : text(decorView(notice), SGR.id.text_message);
    }

    @Test
    public void enterGameWithoutRoleNameWaitsForTheCreatedRole() {
        startAndLogIn();
        // An enter-game report with an empty role name is held; after 1 s the server has still
        // seen no roleReport.
        page.sgSubmitExtendData(role(3, ""));
        idle(1000);
        assertEquals(0, server.hits("/sdk/user/roleReport"));
        page.sgSubmitExtendData(role(2, "r1"));
        // The create-role report with a name releases the held one. The last report is then the
        // type-3 one carrying "r1".
        waitFor("both reports", () -> server.hits("/sdk/user/roleReport") == 2);
        Map<String, String> report = server.lastParams("/sdk/user/roleReport");
        assertEquals("3", report.get("data_type"));
        assertEquals("r1", report.get("role_name"));
    }

    @Test
    public void logoutReloadsTheBackgroundAndLogsInAgain() throws InterruptedException {
        long started = System.currentTimeMillis();
        startAndLogIn();
        // Makes sure at least 6.5 s have passed since the test began, so the new login start after
        // logout isn't dropped by the 6 s login throttle. For example, if logging in took 2 s,
        // this sleeps 4.5 s. Math.max keeps the sleep from going negative, which Thread.sleep
        // would reject.
        Thread.sleep(Math.max(0, started + 6500 - System.currentTimeMillis()));
        page.sgLogout();
        waitFor("the logout", () -> server.hits("/sdk/user/unLogin") == 1);
        // A second getNotice hit shows the pre-login notice was fetched again before the login
        // dialog came back.
        waitFor("the login again", () -> server.hits("/sdk/notice/getNotice") == 2 && showing(SGLoginDialog.class));
        assertNull(SGBaseInfo.gSessionObj);
        assertEquals("file:///android_asset/background.html", web.getLastLoadedUrl());
        assertTrue(ImageUtils.getStringKeyForBoolValue(activity, "isLogout"));
    }

    @Test
    public void backAsksBeforeExiting() {
        start();
        // A full back press needs both a down and an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertTrue(showing(SGExitDialog.class));
        Dialog exit = latestDialog();
        // Cancelling closes the exit dialog and leaves the activity running.
        AppHarness.click(decorView(exit), SGR.id.sg_exit_cencal);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
        // A second back press builds a new exit dialog instead of reshowing the old one.
        assertNotSame(exit, latestDialog());
        // Held in an array so the anonymous security manager can write it.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything else, while checkExit records the status and throws.
        // The throw makes the activity's System.exit end in the exception rather than the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AppHarness.click(decorView(latestDialog()), SGR.id.sg_exit_sure);
        } catch (SecurityException expected) {
            // MainActivity ends the process after finish(); the test process stays
        } finally {
            // Restored in finally so later tests run under the earlier security manager even if
            // the click throws something else.
            System.setSecurityManager(previous);
        }
        // The default of -1 would stay if exit were never called, so 0 proves it ran with status
        // 0.
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressedAsksWithoutFinishing() {
        start();
        // Reaching the dialog through onBackPressed shows the same exit dialog without finishing
        // the activity.
        activity.onBackPressed();
        idle(100);
        assertTrue(showing(SGExitDialog.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyNoticeListShowsNoNotice() {
        start();
        // Feeds the SDK a getNotice answer directly. Its url_arr is the JSON string "[]", so there
        // is nothing to show even after 1.5 s.
        SGConnectSDK.getInstance().onSGRequestFinished("getNotice", "{\"code\":0,\"data\":{\"status\":1,\"url_arr\":\"[]\"}}");
        idle(1500);
        assertFalse(showing(SGVoucherDialog.class));
    }
}
