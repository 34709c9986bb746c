/*
 * Robolectric tests of the SDK's login paths as a user drives them: account login, registration,
 * password reset, one-key login through JVerificationInterface's test phone, auto-login with a
 * stored token, the real-name form and the input checks. Each test starts from a fresh GameServer
 * and SDK, launches MainActivity and passes the pre-login notice. It then fills and clicks dialog
 * views by id. Success is judged from the server's recorded requests, the stored preferences and
 * the game page. The game page is checked by fetching the URL taken from the evaluated loadUrl
 * script and finding the account name in the reply.
 */
package com.zentavo.mobile.dialog;

import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.domain;
import static com.renneto.mic.and.AppHarness.fetch;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.latestDialog;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.showing;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.toastText;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.renneto.mic.and.AppHarness;
import com.renneto.mic.and.MainActivity;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.widget.view.SGFcmDialog;
import com.zentavo.standin.GameServer;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginPathsTest {

    private GameServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.freshServerAndSdk();
        // No test phone means one-key login doesn't succeed, so the login dialog appears unless a
        // test sets one.
        JVerificationInterface.setTestPhone(null);
        // SGLoginDialog's loginTime is a static field read by reflection. Setting it to 0 keeps a
        // login made before this test from putting the first tap here inside its throttle window.
        Field throttle = SGLoginDialog.class.getDeclaredField("loginTime");
        throttle.setAccessible(true);
        throttle.setLong(null, 0);
    }

    @After
    public void tearDown() {
        // Cleared again so a phone set by this test doesn't turn on one-key login for the next.
        JVerificationInterface.setTestPhone(null);
    }

    @Test
    public void accountLogin() throws Exception {
        Dialog login = loginDialog();
        login(login, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        assertGamePageFor(GameServer.SEED_USER);
        assertFalse(login.isShowing());
        // Saved accounts are stored as account@password#; for example, account "a" with password
        // "b" gives "a@b#".
        assertEquals(GameServer.SEED_USER + "@" + GameServer.SEED_PASSWORD + "#", pref("loginAccounts"));
        TextView banner = activity.findViewById(SGR.id.text_fast_login_account);
        assertEquals("欢迎回来，" + GameServer.SEED_USER, banner.getText().toString());
    }

    @Test
    public void registrationThenLogin() {
        Dialog login = loginDialog();
        click(decorView(login), SGR.id.sg_account_login_reg);
        setText(login, SGR.id.sg_account_register_account_dialog, "zvnewbie1");
        setText(login, SGR.id.sg_account_register_password_dialog, "pass1234");
        click(decorView(login), SGR.id.sg_account_register_log_dialog);
        // Without the agreement ticked, the first tap only toasts.
        assertEquals("请阅读并同意用户协议", toastText());
        ((CheckBox) login.findViewById(SGR.id.sg_cbox_register_agreement)).setChecked(true);
        click(decorView(login), SGR.id.sg_account_register_log_dialog);
        waitFor("the new account's session", () -> SGBaseInfo.gSessionObj != null
                && "zvnewbie1".equals(SGBaseInfo.gSessionObj.getUname()));
        // A new account has age 0, so a real-name notice shows instead of the game page.
        assertEquals(0, server.ageOf("zvnewbie1"));
        // age 0: no game page yet, the real-name notice instead
        waitFor("the real-name notice", () -> showing(SGNoticeDialog.class));
        assertEquals("去实名认证", text(decorView(latestDialog()), SGR.id.text_notice_sure));
        assertFalse(gameLoaded());
        assertFalse(login.isShowing());
    }

    @Test
    public void forgotPassword() throws Exception {
        Dialog login = loginDialog();
        click(decorView(login), SGR.id.sg_login_forget_password);
        waitFor("the reset dialog", () -> showing(SGSetPwdDialog.class));
        Dialog reset = latestDialog();
        EditText phone = reset.findViewById(SGR.id.sg_setpwd_phone_dialog);
        // Typing the phone and then moving focus to the code field starts the lookup of the
        // account bound to that phone.
        phone.requestFocus();
        phone.setText(GameServer.SEED_PHONE);
        reset.findViewById(SGR.id.sg_setpwd_phone_code_dialog).requestFocus();
        // a tap while the account lookup runs sends nothing
        click(decorView(reset), SGR.id.sg_setpwd_get_code);
        waitFor("the bound account", () -> text(decorView(reset), SGR.id.sg_setpwd_username_dialog).contains(GameServer.SEED_USER));
        // The button still shows its plain label, so the early tap started no countdown.
        assertEquals("获取验证码", text(decorView(reset), SGR.id.sg_setpwd_get_code));
        click(decorView(reset), SGR.id.sg_setpwd_get_code);
        waitFor("the code sent", () -> "验证码已发送".equals(toastText()));
        // Uses the code the server recorded for the phone.
        setText(reset, SGR.id.sg_setpwd_phone_code_dialog, server.lastSmsCode(GameServer.SEED_PHONE));
        setText(reset, SGR.id.sg_setpwd_password_dialog, "newpass99");
        click(decorView(reset), SGR.id.sg_setpwd_log_dialog);
        waitFor("the login dialog again", () -> showing(SGLoginDialog.class));
        assertEquals("newpass99", server.passwordOf(GameServer.SEED_USER));
        // The reset brings back the login dialog with the new password filled in; the account is
        // set again before logging in.
        assertEquals("newpass99", text(decorView(login), SGR.id.sg_account_login_password));
        setText(login, SGR.id.sg_account_login_account, GameServer.SEED_USER);
        click(decorView(login), SGR.id.sg_account_login_log);
        assertGamePageFor(GameServer.SEED_USER);
    }

    @Test
    public void oneKeyLogin() throws Exception {
        // With a test phone, one-key login succeeds at launch without any dialog.
        JVerificationInterface.setTestPhone(GameServer.SEED_PHONE);
        activity = launch().get();
        assertGamePageFor(GameServer.SEED_USER);
        // The one-key token is "jvtoken-" plus the phone, and no account login request is made.
        assertEquals("jvtoken-" + GameServer.SEED_PHONE, server.lastParams("/sdk/user/JGLogin").get("jg_token"));
        assertEquals(0, server.hits("/sdk/user/login"));
    }

    @Test
    public void quickAutoLoginWithStoredToken() throws Exception {
        // The stored token and name make the launch show the quick-login bar and then auto-login
        // with that same token.
        String token = earlierLogin(GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        activity = launch().get();
        waitFor("the quick-login bar", () -> activity.findViewById(SGR.id.text_change_fast_login) != null);
        assertEquals(GameServer.SEED_USER, text(activity.findViewById(SGR.id.layout_fast_login), SGR.id.text_fast_login_account));
        assertGamePageFor(GameServer.SEED_USER);
        assertEquals(token, SGBaseInfo.gSessionObj.getToken());
        assertEquals(1, server.hits("/sdk/user/autoLogin"));
    }

    @Test
    public void switchAccountFromQuickBar() throws Exception {
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "loginToken", "sometoken");
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "loginUserName", GameServer.SEED_USER);
        activity = launch().get();
        waitFor("the quick-login bar", () -> activity.findViewById(SGR.id.text_change_fast_login) != null);
        // Tapping change on the quick bar cancels the pending auto-login.
        click(activity.findViewById(SGR.id.layout_fast_login), SGR.id.text_change_fast_login);
        passNotice();
        // Real time has to pass so that a delayed auto-login would have had its chance to run; the
        // zero hit count shows none was sent.
        Thread.sleep(2500);
        idle(100);
        assertEquals(0, server.hits("/sdk/user/autoLogin"));
    }

    @Test
    public void refusedAutoLoginFallsBackToLogin() throws Exception {
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "loginToken", "stale0token");
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "loginUserName", GameServer.SEED_USER);
        activity = launch().get();
        // The server refuses the unknown token, and the app toasts before falling back.
        waitFor("the refusal", () -> "登录已过期，请重新登录".equals(toastText()));
        Dialog login = passNotice();
        // The login dialog comes up with the stored user name filled in.
        assertEquals(GameServer.SEED_USER, text(decorView(login), SGR.id.sg_account_login_account));
        login(login, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        assertGamePageFor(GameServer.SEED_USER);
    }

    @Test
    public void failedAutoLoginFallsBackToLogin() throws Exception {
        earlierLogin(GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        // Only the next autoLogin request gets a 500, which is enough to make the launch fall back
        // to the login dialog.
        server.answerOnce("/sdk/user/autoLogin", 500, "down");
        activity = launch().get();
        Dialog login = passNotice();
        assertEquals(GameServer.SEED_USER, text(decorView(login), SGR.id.sg_account_login_account));
    }

    @Test
    public void realNameForAgeZeroAccount() throws Exception {
        // A phone the server hasn't seen gets a new account with age 0 through one-key login.
        String phone = "13912345678";
        JVerificationInterface.setTestPhone(phone);
        // the switch as getSetting saved it on an earlier start
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "realname_switch", 1);
        activity = launch().get();
        waitFor("the real-name notice", () -> showing(SGNoticeDialog.class));
        // The notice window is 320 dp wide, converted to pixels for this device.
        assertEquals(ImageUtils.dip2px(activity, 320), latestDialog().getWindow().getAttributes().width);
        assertEquals(0, server.ageOf(phone));
        assertFalse(gameLoaded());
        click(decorView(latestDialog()), SGR.id.text_notice_sure);
        waitFor("the real-name form", () -> showing(SGFcmDialog.class));
        Dialog fcm = latestDialog();
        setText(fcm, SGR.id.sg_realname_edit, "张三");
        String idCard = GameServer.idCardFor(LocalDate.now().minusYears(20));
        // The last character is swapped between '0' and '1', or set to '0' if it is anything else,
        // so it always differs from the true check character. For example, an ending of '7'
        // becomes '0' and the number fails the format check.
        setText(fcm, SGR.id.sg_idCard, idCard.substring(0, 17) + (idCard.charAt(17) == '0' ? '1' : '0'));
        click(decorView(fcm), SGR.id.sg_fcm_confirm_btn);
        assertEquals("身份证号码格式错误", toastText());
        setText(fcm, SGR.id.sg_idCard, idCard);
        click(decorView(fcm), SGR.id.sg_fcm_confirm_btn);
        ShadowWebView web = shadowOf((WebView) activity.getWebview());
        // Here the game page is polled through the loaded URL, not the evaluated script.
        waitFor("the game page", () -> web.getLastLoadedUrl().startsWith(domain() + "/sdk/h5/loginSkip?"));
        assertEquals(20, server.ageOf(phone));
        // The served page names the phone as the account.
        assertTrue(fetch(web.getLastLoadedUrl()).contains(">" + phone + "<"));
    }

    @Test
    public void loginChecks() {
        Dialog login = loginDialog();
        // a second login start inside 6 s (e.g. the page's sgLogin) is dropped
        SGAPI.getInstance().login(activity);
        idle(500);
        // One getNotice hit shows the second login start ran nothing.
        assertEquals(1, server.hits("/sdk/notice/getNotice"));
        login(login, "", "x");
        assertEquals("账号不能为空", toastText());
        login(login, GameServer.SEED_USER, "");
        assertEquals("密码不能为空", toastText());
        // Eleven digits are checked as a phone number, and this one is rejected; the zero hit
        // count below shows none of these inputs reached the server.
        login(login, "12345678901", "secret1");
        assertEquals("手机号码格式错误", toastText());
        assertEquals(0, server.hits("/sdk/user/login"));

        // A wrong password makes one request, which is refused; the dialog stays open and no
        // session is set.
        login(login, GameServer.SEED_USER, "wrongpass");
        waitFor("the refusal", () -> "账号或密码错误".equals(toastText()));
        assertNull(SGBaseInfo.gSessionObj);
        assertTrue(login.isShowing());
        // a second tap inside 3 s is dropped
        login(login, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        idle(1000);
        // Still one hit, so the quick second tap never reached the server.
        assertEquals(1, server.hits("/sdk/user/login"));
        assertNull(SGBaseInfo.gSessionObj);
    }

    @Test
    public void resetChecksBadPhone() {
        Dialog login = loginDialog();
        click(decorView(login), SGR.id.sg_login_forget_password);
        waitFor("the reset dialog", () -> showing(SGSetPwdDialog.class));
        Dialog reset = latestDialog();
        // With an empty phone, an ill-formed phone and an unbound phone in turn, each tap toasts.
        // No code is ever recorded for the unbound number.
        click(decorView(reset), SGR.id.sg_setpwd_get_code);
        assertEquals("手机号码不能为空", toastText());
        setText(reset, SGR.id.sg_setpwd_phone_dialog, "12345678901");
        click(decorView(reset), SGR.id.sg_setpwd_get_code);
        assertEquals("手机号码格式错误", toastText());
        setText(reset, SGR.id.sg_setpwd_phone_dialog, "13700000000");
        click(decorView(reset), SGR.id.sg_setpwd_get_code);
        waitFor("the refusal", () -> "该手机号未绑定账号".equals(toastText()));
        assertNull(server.lastSmsCode("13700000000"));
    }

    /** Starts the app (no stored login, no one-key) and passes the pre-login notice. */
    private Dialog loginDialog() {
        activity = launch().get();
        return passNotice();
    }

    private Dialog passNotice() {
        // The pre-login notice is told apart from other dialogs by its sg_notice_wrap view.
        waitFor("the pre-login notice", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(SGR.id.sg_notice_wrap) != null);
        click(decorView(latestDialog()), SGR.id.text_notice_sure);
        waitFor("the login dialog", () -> showing(SGLoginDialog.class));
        return latestDialog();
    }

    private static void setText(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static void login(Dialog dialog, String account, String password) {
        setText(dialog, SGR.id.sg_account_login_account, account);
        setText(dialog, SGR.id.sg_account_login_password, password);
        click(decorView(dialog), SGR.id.sg_account_login_log);
        // The short idle lets the work the click posted run, so toast checks right after see its
        // result.
        idle(100);
    }

    private static String pref(String key) {
        return ImageUtils.getStringKeyForValue(RuntimeEnvironment.getApplication(), key);
    }

    private boolean gameLoaded() {
        // The script is null until anything has been evaluated, so it is checked before
        // startsWith.
        return gameJs() != null && gameJs().startsWith("loadUrl('");
    }

    private String gameJs() {
        return shadowOf((WebView) activity.getWebview()).getLastEvaluatedJavascript();
    }

    /** Waits for MainActivity to load the game page and checks the stand-in serves it to uname. */
    private void assertGamePageFor(String uname) throws Exception {
        waitFor("the game page", this::gameLoaded);
        String url = gameJs().substring("loadUrl('".length(), gameJs().length() - 2);
        assertTrue(url, url.startsWith(domain() + "/sdk/h5/loginSkip?"));
        // The page URL carries the token stored as loginToken.
        assertTrue(url, url.contains("&token=" + pref("loginToken")));
        assertTrue(fetch(url).contains(">" + uname + "<"));
    }

    /** A login made before this start, leaving its token and account in the preferences. */
    private String earlierLogin(String uname, String password) throws Exception {
        // The time is in whole seconds, and the same value is sent and signed.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is the MD5 of the app key, with the time appended and hashed, then "0"
        // appended and hashed again.
        String signature = md5(md5(md5(GameServer.DEFAULT_APP_KEY) + time) + "0");
        // Logs in by requesting the server's login endpoint directly, without the app.
        String answer = fetch(server.baseUrl() + "/sdk/user/login?game_id=" + GameServer.DEFAULT_GAME_ID + "&time=" + time
                + "&uid=0&signature=" + signature + "&username=" + uname + "&password=" + password);
        // The token is read from data.token in the JSON reply.
        String token = new JSONObject(answer).getJSONObject("data").getString("token");
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "loginToken", token);
        ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "loginUserName", uname);
        return token;
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) treats the digest as positive, and %032x pads with leading zeros to 32
        // hex characters. For example, a digest starting with byte 0x0a keeps its leading "0a".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
