/*
 * Covers the same account flows for SGHomeDialog, a Dialog rather than a fragment, where each
 * action opens a separate dialog. The tests find those dialogs with showingDialog by class and
 * drive their decor views. They check that the home dialog is showing again afterwards with
 * updated status text. setUp gives every test a new server and a newly launched activity.
 */
package com.zentavo.mobile.widget.view;

import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.logIn;
import static com.renneto.mic.and.AppHarness.registerAndLogIn;
import static com.renneto.mic.and.AppHarness.showingDialog;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.toastText;
import static com.renneto.mic.and.AppHarness.type;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.renneto.mic.and.AppHarness;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.common.SGTipDialog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.GameServer;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGHomeDialogTest {

    private static final String FRESH_USER = "zvfresh02";
    private static final String FRESH_PASSWORD = "pw123456";
    private static final String PHONE = "13712345678";

    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
        activity = launch().get();
    }

    /** Opened as the float menu's account entry opens it. */
    private SGHomeDialog openHome() {
        // Passes null as the second argument to getInstance, as the float menu's account entry
        // does according to the comment above.
        SGHomeDialog home = SGHomeDialog.getInstance(activity, null);
        home.show();
        idle(300);
        return home;
    }

    @Test
    public void bindPhoneFromTheUnboundReminder() {
        registerAndLogIn(activity, server, FRESH_USER, FRESH_PASSWORD);
        SGHomeDialog home = openHome();
        // For an unbound account the home dialog is not showing at first; the reminder is shown in
        // its place.
        assertFalse(home.isShowing());
        click(decorView(showingDialog(SGTipDialog.class)), SGR.id.sg_tip_dialogfragment_confirm_btn);
        idle(300);
        View bind = decorView(showingDialog(SGBindingPhoneDialog.class));
        type(bind, SGR.id.sg_bindingphone_phone_edit, PHONE);
        click(bind, SGR.id.sg_bindingphone_code_btn);
        waitFor("the bind code", () -> server.lastSmsCode(PHONE) != null);
        type(bind, SGR.id.sg_bindingphone_code_edit, server.lastSmsCode(PHONE));
        click(bind, SGR.id.sg_bindingphone_phone_Btn);
        waitFor("the bound phone", () -> PHONE.equals(server.phoneOf(FRESH_USER)));
        idle(300);
        // After a successful bind the home dialog is showing again and displays the new status.
        assertTrue(home.isShowing());
        assertEquals("已绑定", text(decorView(home), SGR.id.sg_personal_center_changebindphone_status));
    }

    @Test
    public void changePassword() {
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        SGHomeDialog home = openHome();
        assertEquals(GameServer.SEED_USER, text(decorView(home), SGR.id.sg_current_account));
        click(decorView(home), SGR.id.sg_personal_center_changepwd_layout);
        idle(300);
        View pwd = decorView(showingDialog(SGChangePwdDialog.class));
        type(pwd, SGR.id.sg_changepwd_old_pwd, GameServer.SEED_PASSWORD);
        type(pwd, SGR.id.sg_changepwd_new_pwd, "newpw123");
        type(pwd, SGR.id.sg_changepwd_confirm_pwd, "newpw123");
        click(pwd, SGR.id.sg_changepwd_confirm_btn);
        waitFor("the new password", () -> "newpw123".equals(server.passwordOf(GameServer.SEED_USER)));
        idle(300);
        assertEquals("密码修改成功", toastText());
        // The home dialog stays open behind the password dialog after the change succeeds.
        assertTrue(home.isShowing());
    }

    @Test
    public void realNameChecksTheIdNumberThenVerifies() {
        registerAndLogIn(activity, server, FRESH_USER, FRESH_PASSWORD);
        // The first open only brings up the reminder, which is cancelled; the second call returns
        // the dialog the assertions use.
        openHome();
        click(decorView(showingDialog(SGTipDialog.class)), SGR.id.sg_tip_dialogfragment_cancel_btn);
        SGHomeDialog home = openHome();
        assertEquals("（未认证）", text(decorView(home), SGR.id.sg_personal_center_fcm_status));
        click(decorView(home), SGR.id.sg_personal_center_fcm_layout);
        idle(300);
        View fcm = decorView(showingDialog(SGFcmDialog.class));
        String id = GameServer.idCardFor(LocalDate.now().minusYears(20));
        type(fcm, SGR.id.sg_realname_edit, "张三");
        // Replaces the 18th character with a different digit ('0' becomes '1', anything else
        // becomes '0'). The length and birth-date part stay the same, and the client rejects the
        // number before any request is sent.
        type(fcm, SGR.id.sg_idCard, id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        click(fcm, SGR.id.sg_fcm_confirm_btn);
        assertEquals("身份证号码格式错误", toastText());
        type(fcm, SGR.id.sg_idCard, id);
        click(fcm, SGR.id.sg_fcm_confirm_btn);
        waitFor("the real name", () -> server.ageOf(FRESH_USER) == 20);
        idle(300);
        // Exactly one request confirms that the malformed number never reached the server.
        assertEquals(1, server.hits("/sdk/user/trueName"));
        assertTrue(home.isShowing());
        assertEquals("已认证", text(decorView(home), SGR.id.sg_personal_center_fcm_status));
    }

    @Test
    public void logout() {
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        SGHomeDialog home = openHome();
        click(decorView(home), SGR.id.sg_logout_account);
        waitFor("the logout", () -> server.hits("/sdk/user/unLogin") == 1);
        idle(500);
        // Logging out closes the home dialog once the request has been sent.
        assertFalse(home.isShowing());
        assertTrue(ImageUtils.getStringKeyForBoolValue(activity, "isLogout"));
    }

    @Test
    public void withoutASessionItAsksForALogin() {
        openHome();
        // With no session, opening the dialog only shows this toast.
        assertEquals("请先登录", toastText());
    }
}
