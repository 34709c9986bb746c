/*
 * Exercises the personal-centre fragment end to end under Robolectric, against a GameServer that
 * each test gets anew from AppHarness in setUp. Each test logs in with the seed account or
 * registers a new one, then opens the centre through the float ball. It drives views by resource
 * id and waits until the server has recorded the request, because the calls are asynchronous. It
 * then checks three places: the server's state, the SDK session in SGBaseInfo.gSessionObj, and the
 * values saved through ImageUtils and shown in the views.
 */
package com.zentavo.mobile.dialog.personal;

import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.fetch;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.logIn;
import static com.renneto.mic.and.AppHarness.registerAndLogIn;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.toastText;
import static com.renneto.mic.and.AppHarness.type;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renneto.mic.and.AppHarness;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.common.SGTipDialog;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.GameServer;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterDialogTest {

    /**
     * The newly registered account has no phone and no real name, so tests that need the unbound
     * reminder or the verification form use it; the seed account already shows as bound.
     */
    private static final String FRESH_USER = "zvfresh01";
    private static final String FRESH_PASSWORD = "pw123456";
    /**
     * Passes the client's format check, unlike the number starting with 129 that bindPhoneChecks
     * expects to be rejected.
     */
    private static final String PHONE = "13912345678";

    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // Reassigned before every test, and the waits and asserts on hit counts (== 1, == 0) read
        // from this object.
        server = AppHarness.freshServerAndSdk();
        activity = launch().get();
    }

    /** Enters the game with a role, so the float ball starts, then taps the ball. */
    private PersonalCenterDialog openCentre() {
        // A role with data type 3, submitted through submitExtendData, is the step this helper
        // relies on to get the float ball shown; if the ball never appears, waitFor fails the
        // test.
        SGUserExtraData role = new SGUserExtraData();
        role.setDataType(3);
        role.setServerID("1");
        role.setServerName("s1");
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("1");
        SGAPI.getInstance().submitExtendData(activity, role);
        SGNewFloatView ball = SGNewFloatView.getInstance();
        // The content view must exist and be showing before the click below can find the ball's
        // image by id.
        waitFor("the float ball", () -> ball.getContentView() != null && ball.isShowing());
        idle(300);
        click(ball.getContentView(), SGR.id.img_floatwindows);
        // centre() stays null until the fragment is added, and getView() stays null until its view
        // is created; tests read the view straight away, so both must be ready.
        waitFor("the personal centre", () -> centre() != null && centre().getView() != null);
        idle(300);
        return centre();
    }

    private PersonalCenterDialog centre() {
        // The tag matches the one withoutASessionItAsksForALogin uses to show the fragment
        // directly, and logout expects null here once the fragment is gone.
        return (PersonalCenterDialog) activity.getFragmentManager().findFragmentByTag("newPersonalCenter");
    }


    /**
     * Scans every dialog Robolectric recorded as shown and returns the first SGTipDialog still
     * showing, so one dismissed earlier is skipped. It throws instead of returning null, so a
     * missing reminder fails with a clear message.
     */
    private static SGTipDialog reminder() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SGTipDialog && dialog.isShowing()) {
                return (SGTipDialog) dialog;
            }
        }
        throw new AssertionError("no unbound-phone reminder");
    }

    private static View icon(View root, String name) {
        // Looks in the main icon row first, then the extra icons. A slot matches only if its label
        // equals name and it is visible, so a hidden slot carrying the same label is passed over.
        for (int id : new int[]{SGR.id.sg_personal_icons_wrap, SGR.id.sg_personal_more_icons}) {
            ViewGroup slots = root.findViewById(id);
            for (int i = 0; i < slots.getChildCount(); i++) {
                View slot = slots.getChildAt(i);
                if (name.equals(text(slot, SGR.id.sg_personal_icon_mv)) && slot.getVisibility() == View.VISIBLE) {
                    return slot;
                }
            }
        }
        throw new AssertionError("no icon " + name);
    }

    @Test
    public void bindPhoneFromTheUnboundReminder() {
        registerAndLogIn(activity, server, FRESH_USER, FRESH_PASSWORD);
        View view = openCentre().getView();
        assertEquals("未绑定", text(view, SGR.id.sg_personal_center_changebindphone_status));
        // Opening the centre for an account without a phone also shows this reminder over it.
        SGTipDialog tip = reminder();
        click(decorView(tip), SGR.id.sg_tip_dialogfragment_confirm_btn);
        idle(300);
        // Confirming the reminder opens the binding form inside the centre's own fragment
        // container, which is why the same view is used for typing below.
        assertEquals(View.VISIBLE, view.findViewById(SGR.id.sg_personal_fragment).getVisibility());

        type(view, SGR.id.sg_bindingphone_phone_edit, PHONE);
        click(view, SGR.id.sg_bindingphone_code_btn);
        // The code exists only after the server handles the request, so it is read from the
        // server's SMS log once it appears.
        waitFor("the bind code", () -> server.lastSmsCode(PHONE) != null);
        type(view, SGR.id.sg_bindingphone_code_edit, server.lastSmsCode(PHONE));
        click(view, SGR.id.sg_bindingphone_phone_Btn);
        waitFor("the bound phone", () -> PHONE.equals(server.phoneOf(FRESH_USER)));
        idle(300);
        assertEquals("已绑定", text(view, SGR.id.sg_personal_center_changebindphone_status));
        assertEquals(View.VISIBLE, view.findViewById(SGR.id.sg_account_container_layout).getVisibility());
        // The session's bind flag is updated locally as well, not only the status text.
        assertEquals("1", SGBaseInfo.gSessionObj.getBindPhone());
    }

    @Test
    public void changePassword() {
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        View view = openCentre().getView();
        assertEquals(GameServer.SEED_USER, text(view, SGR.id.sg_current_account));
        // The seed account is already bound, which the password form requires; bindPhoneChecks
        // shows an unbound account being turned away.
        assertEquals("已绑定", text(view, SGR.id.sg_personal_center_changebindphone_status));
        click(view, SGR.id.sg_personal_center_changepwd_layout);
        idle(300);
        type(view, SGR.id.sg_changepwd_old_pwd, GameServer.SEED_PASSWORD);
        type(view, SGR.id.sg_changepwd_new_pwd, "newpw123");
        type(view, SGR.id.sg_changepwd_confirm_pwd, "newpw123");
        click(view, SGR.id.sg_changepwd_confirm_btn);
        waitFor("the new password", () -> "newpw123".equals(server.passwordOf(GameServer.SEED_USER)));
        idle(300);
        assertEquals("密码修改成功", toastText());
        // The saved login password is replaced as well as the server's copy.
        assertEquals("newpw123", ImageUtils.getStringKeyForValue(activity, "loginPassword"));
    }

    @Test
    public void realName() {
        registerAndLogIn(activity, server, FRESH_USER, FRESH_PASSWORD);
        View view = openCentre().getView();
        // The reminder is cancelled first because it is still showing over the centre.
        click(decorView(reminder()), SGR.id.sg_tip_dialogfragment_cancel_btn);
        assertEquals("未认证", text(view, SGR.id.sg_personal_center_fcm_status));
        click(view, SGR.id.sg_personal_center_fcm_layout);
        idle(300);
        type(view, SGR.id.sg_realname_edit, "张三");
        // The ID number is built for a birth date exactly 20 years back, so the wait below expects
        // the server to record age 20.
        type(view, SGR.id.sg_idCard, GameServer.idCardFor(LocalDate.now().minusYears(20)));
        click(view, SGR.id.sg_fcm_confirm_btn);
        waitFor("the real name", () -> server.ageOf(FRESH_USER) == 20);
        idle(300);
        assertEquals("已认证", text(view, SGR.id.sg_personal_center_fcm_status));
        // Once verified, the entry is disabled, so clicks on it no longer reopen the form.
        assertFalse(view.findViewById(SGR.id.sg_personal_center_fcm_layout).isEnabled());
        assertEquals(20, SGBaseInfo.gSessionObj.getAge());
    }

    @Test
    public void lotteryTabLoadsTheStandInPageAndClearsItsRedPoint() throws Exception {
        // Set before the centre opens; the icon's red point is asserted visible right afterwards.
        server.setConfig("lottery_red_point", 1);
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        View view = openCentre().getView();
        View lottery = icon(view, "h5Lottery");
        assertEquals(View.VISIBLE, lottery.findViewById(SGR.id.sg_personal_icon_red_point).getVisibility());
        lottery.performClick();
        idle(500);
        assertEquals(View.VISIBLE, view.findViewById(SGR.id.sg_personal_fragment).getVisibility());
        // The lottery page is the first child of the fragment container, and Robolectric's shadow
        // records the last URL it loaded.
        WebView web = (WebView) ((ViewGroup) view.findViewById(SGR.id.sg_personal_fragment)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHarness.domain() + "/sdk/lottery/h5Lottery?"));
        // The URL carries the session token as a query parameter, alongside the domain and path
        // checked above.
        assertTrue(url, url.contains("token=" + SGBaseInfo.gSessionObj.getToken()));
        // Fetching the same URL from the server shows that the loaded page has the expected
        // content.
        assertTrue(fetch(url).contains("幸运抽奖"));
        assertEquals(View.GONE, lottery.findViewById(SGR.id.sg_personal_icon_red_point).getVisibility());
        // Clearing the red point is also saved as 0, not just hidden in the view.
        assertEquals(0, ImageUtils.getIntKeyForValue(activity, "lottery_red_point"));
    }

    @Test
    public void logout() {
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        PersonalCenterDialog dialog = openCentre();
        click(dialog.getView(), SGR.id.sg_logout_account);
        // The hit count confirms the logout request was sent exactly once before local state is
        // checked.
        waitFor("the logout", () -> server.hits("/sdk/user/unLogin") == 1);
        idle(500);
        assertNull(centre());
        // getDialog() may already be null after dismissal, so either null or not showing passes.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertTrue(ImageUtils.getStringKeyForBoolValue(activity, "isLogout"));
        assertFalse(SGNewFloatView.getInstance().isShowing());
    }

    @Test
    public void passwordChecks() {
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        View view = openCentre().getView();
        click(view, SGR.id.sg_personal_center_changepwd_layout);
        idle(300);
        click(view, SGR.id.sg_changepwd_confirm_btn);
        // Each rejection here is a toast shown right after the click, with no wait, because the
        // check happens in the client.
        assertEquals("旧密码不能为空", toastText());
        type(view, SGR.id.sg_changepwd_old_pwd, "wrongpw1");
        type(view, SGR.id.sg_changepwd_new_pwd, "newpw123");
        type(view, SGR.id.sg_changepwd_confirm_pwd, "newpw124");
        click(view, SGR.id.sg_changepwd_confirm_btn);
        assertEquals("两次输入的新密码不一致", toastText());
        // Neither the empty old password nor the mismatched confirmation produced a request.
        assertEquals(0, server.hits("/sdk/user/password"));
        type(view, SGR.id.sg_changepwd_confirm_pwd, "newpw123");
        click(view, SGR.id.sg_changepwd_confirm_btn);
        // Only once the fields are well-formed does the wrong old password reach the server, which
        // rejects it and leaves the stored password unchanged.
        waitFor("the stand-in's answer", () -> server.hits("/sdk/user/password") == 1);
        idle(300);
        assertEquals("原密码错误", toastText());
        assertEquals(GameServer.SEED_PASSWORD, server.passwordOf(GameServer.SEED_USER));
    }

    @Test
    public void bindPhoneChecks() {
        registerAndLogIn(activity, server, FRESH_USER, FRESH_PASSWORD);
        View view = openCentre().getView();
        click(decorView(reminder()), SGR.id.sg_tip_dialogfragment_cancel_btn);
        click(view, SGR.id.sg_personal_center_changepwd_layout);
        // An account without a phone cannot open the password form and gets a toast instead.
        assertEquals("请先绑定手机！", toastText());
        click(view, SGR.id.sg_personal_center_changebindphone_layout);
        idle(300);
        click(view, SGR.id.sg_bindingphone_code_btn);
        assertEquals("手机号码不能为空", toastText());
        type(view, SGR.id.sg_bindingphone_phone_edit, "12912345678");
        click(view, SGR.id.sg_bindingphone_code_btn);
        assertEquals("手机号码格式错误", toastText());
        type(view, SGR.id.sg_bindingphone_phone_edit, PHONE);
        click(view, SGR.id.sg_bindingphone_phone_Btn);
        assertEquals("验证码不能为空", toastText());
        type(view, SGR.id.sg_bindingphone_code_edit, "000000");
        click(view, SGR.id.sg_bindingphone_phone_Btn);
        waitFor("the stand-in's answer", () -> server.hits("/sdk/user/bindPhone") == 1);
        idle(300);
        assertEquals("验证码错误", toastText());
        // The code button was pressed only with an empty or malformed number, so no code request
        // was sent; the bind attempt with 000000 is the single server call.
        assertEquals(0, server.hits("/sdk/user/bindPhoneCode"));
        assertEquals("", server.phoneOf(FRESH_USER));
        assertEquals("未绑定", text(view, SGR.id.sg_personal_center_changebindphone_status));
    }

    @Test
    public void withoutASessionItAsksForALogin() {
        // Shown with no login at all; the view is still created and the toast asks the user to log
        // in.
        new PersonalCenterDialog().show(activity.getFragmentManager(), "newPersonalCenter");
        idle(300);
        assertNotNull(centre().getView());
        assertEquals("请先登录", toastText());
    }
}
