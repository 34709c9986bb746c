package com.zentavo.mobile;

import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renneto.mic.and.AppHarness;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;
import com.zentavo.sdk.net.model.HongbaoSettingBean;
import com.zentavo.sdk.net.model.RedPacketBean;
import com.zentavo.sdk.net.service.SystemService;
import com.zentavo.standin.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login, voucher and old red-packet controls against the stand-in, on the app's own activity. */
@RunWith(RobolectricTestRunner.class)
public class NetControlsTest {

    private GameServer server;
    private Activity activity;
    /**
     * Volatile so that got()'s polling sees the callback's write; null means no answer is pending.
     */
    private volatile String flag;
    private Object result;
    private final SGRequestCallback callback = (f, r) -> {
        flag = f;
        result = r;
    };

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
        activity = AppHarness.launchAndWaitForInit(server);
    }

    /**
     * Clearing the flag after the check is what lets the next call be awaited; without it, a
     * second got() would return at once with the previous answer.
     */
    private Object got(String expected) {
        waitFor(expected, () -> flag != null);
        assertEquals(expected, flag);
        flag = null;
        return result;
    }

    /**
     * Only for results whose string form is the server's JSON body; the typed beans are cast
     * through got() instead.
     */
    private JSONObject answer(String expected) throws Exception {
        return new JSONObject(got(expected).toString());
    }

    @Test
    public void loginControlsOpenKeepAndEndTheSession() throws Exception {
        SGLoginControl control = SGLoginControl.getInstance();
        // A wrong password must cause exactly one login request, leave no session and show the
        // refusal toast.
        control.startLoginThread(activity, GameServer.SEED_USER, "wrong99");
        waitFor("the refusal", () -> server.hits("/sdk/user/login") == 1);
        // Runs the looper so the toast is shown before it is read.
        idle(300);
        assertNull(SGBaseInfo.gSessionObj);
        assertEquals("账号或密码错误", AppHarness.toastText());
        AppHarness.logInSeedAccountOnLoginThread(activity);
        String token = SGBaseInfo.gSessionObj.getToken();
        // A successful login stores the session token in preferences under "loginToken", and a
        // single device report follows.
        assertEquals(token, ImageUtils.getStringKeyForValue(activity, "loginToken"));
        waitFor("the device report", () -> server.hits("/sdk/info/versionUpdate") == 1);

        control.doAutomaticLogin(activity, GameServer.SEED_USER, "flagLoginResult", callback);
        JSONObject auto = answer("flagLoginResult").getJSONObject("data");
        assertEquals(SGBaseInfo.gSessionObj.getUid(), auto.getString("uid"));
        assertEquals(token, auto.getString("token"));
        control.getMinorGameTime(activity, "flagGetMinorGameTime", callback);
        assertEquals(0, answer("flagGetMinorGameTime").getJSONObject("data").getInt("open"));
        // The first upload of a fresh one-key token for the seed phone answers with the seed user;
        // reusing the same token gets code 1.
        String oneKey = server.issueOneKeyToken(GameServer.SEED_PHONE);
        control.uploadJGLoginToken(activity, oneKey, "flagLoginToken", callback);
        assertEquals(GameServer.SEED_USER, answer("flagLoginToken").getJSONObject("data").getString("uname"));
        control.uploadJGLoginToken(activity, oneKey, "flagLoginToken", callback);
        assertEquals(1, answer("flagLoginToken").getInt("code"));

        // Single-element array so the lambda can write the logout code.
        int[] logout = {0};
        SGControlCenter.getInstance().logout(activity, code -> logout[0] = code);
        waitFor("the logout", () -> logout[0] == ZentaVoCallBackListener.OnLoginProcessListener.LOGOUT_SUCCESS);
        // After logout, automatic login for the same user is refused with code 1.
        control.doAutomaticLogin(activity, GameServer.SEED_USER, "flagLoginResult", callback);
        assertEquals(1, answer("flagLoginResult").getInt("code"));
    }

    @Test
    public void findPasswordStepsSetANewPassword() throws Exception {
        SGLoginControl control = SGLoginControl.getInstance();
        String phone = GameServer.SEED_PHONE;
        // The steps run in order: step 2 looks up the username for the phone, step 1 sends an SMS
        // code, and step 3 changes the password only with the right code; the code with "9"
        // appended gets code 1.
        control.stepFindPassword2(activity, phone, "2", callback);
        assertEquals(GameServer.SEED_USER, ((CommenHttpResult) got("2")).getData().getString("username"));
        control.doFindPasswordCode(activity, "", phone, "1", callback);
        assertEquals(0, ((CommenHttpResult) got("1")).getCode());
        String code = server.lastSmsCode(phone);
        control.findPwdAndChangePwd(activity, GameServer.SEED_USER, phone, code + "9", "3", "newpass88", callback);
        assertEquals(1, ((CommenHttpResult) got("3")).getCode());
        control.findPwdAndChangePwd(activity, GameServer.SEED_USER, phone, code, "3", "newpass88", callback);
        assertEquals(0, ((CommenHttpResult) got("3")).getCode());
        assertEquals("newpass88", server.passwordOf(GameServer.SEED_USER));
    }

    @Test
    public void vouchersArePushedOnceAndPickedByPrice() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        SGVoucherControl vouchers = SGVoucherControl.getInstance();
        vouchers.getPushCoupon(activity, "flagGetPushCoupon", callback);
        // The pushed coupon comes with an h5Coupon URL only the first time; the second call
        // answers with an empty array.
        assertTrue(answer("flagGetPushCoupon").getJSONObject("data").getString("url").contains("/sdk/coupon/h5Coupon"));
        vouchers.getPushCoupon(activity, "flagGetPushCoupon", callback);
        assertEquals("[]", answer("flagGetPushCoupon").getString("data"));
        // For price 30 the answer has status "2" and a real payment of 27; for price 5 it has
        // status "1".
        vouchers.getCouponPay(activity, "flagGetCouponPay", "30", callback);
        JSONObject best = answer("flagGetCouponPay").getJSONObject("data");
        assertEquals("2", best.getString("status"));
        assertEquals("27", best.getString("reality_pay"));
        vouchers.getCouponPay(activity, "flagGetCouponPay", "5", callback);
        assertEquals("1", answer("flagGetCouponPay").getJSONObject("data").getString("status"));
    }

    @Test
    public void oldRedPacketsAreReceivedOnceAndWithdrawnFromTheBalance() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        // A role report with data type 3 is sent first and its "flagRoleReport" answer awaited,
        // before the red-packet settings are read.
        SystemService.getInstance().upDataToServer(activity, 3, "s1", "一服", "r1", "勇者", "10", "0", 0, "0", "", callback);
        got("flagRoleReport");
        SGRedPacketControl red = SGRedPacketControl.getInstance();
        red.getSetting(activity, "hongbaoSetting", callback);
        // Takes the first condition whose status is available.
        HongbaoSettingBean.Condition open = null;
        for (HongbaoSettingBean.Condition c : ((HongbaoSettingBean) got("hongbaoSetting")).getData().getConditions()) {
            if (open == null && c.getStatus() == HongbaoSettingBean.Condition.STATUS_AVAILABLE) {
                open = c;
            }
        }
        // Exchanging the same condition twice: the first gives code 0, the second code 1, and the
        // balance then equals that condition's amount.
        red.exchange(activity, open.getId(), "hongbaoExchange", callback);
        assertEquals(0, ((RedPacketBean) got("hongbaoExchange")).getCode());
        red.exchange(activity, open.getId(), "hongbaoExchange", callback);
        assertEquals(1, ((RedPacketBean) got("hongbaoExchange")).getCode());
        red.getUser(activity, "hongbaoUser", callback);
        assertEquals(Integer.parseInt(open.getAmount()), answer("hongbaoUser").getJSONObject("data").getInt("amount"));

        red.amount(activity, "1", "hongbaoAmount", callback);
        // Withdrawing 1 before WeChat is bound answers code 10002.
        assertEquals(10002, answer("hongbaoAmount").getInt("code"));
        red.saveWeChatInfo(activity, "hongbaoBangWeixin", callback);
        String bindPage = answer("hongbaoBangWeixin").getJSONObject("data").getString("url");
        new java.net.URL(bindPage + "&code=wx-auth-1").openStream().close();
        // After binding, a withdrawal of 5 gets code 1, one of 1 gets code 0, and the wallet
        // list's first entry shows money "-1".
        red.amount(activity, "5", "hongbaoAmount", callback);
        assertEquals(1, answer("hongbaoAmount").getInt("code"));
        red.amount(activity, "1", "hongbaoAmount", callback);
        assertEquals(0, answer("hongbaoAmount").getInt("code"));
        red.getWalletList(activity, "flagWalletList", callback);
        assertEquals("-1", answer("flagWalletList").getJSONArray("data").getJSONObject(0).getString("money"));
    }
}
