/*
 * Tests of the SDK's service classes, called on the app's activity after init. Some services
 * report through one shared callback as a flag and a result; got() waits for the flag, checks it
 * and clears it so the next call can be awaited. Others return a BaseService.Response directly.
 * The tests cover settings, update, notice, pay orders, pay-way flags, custom activity, paid-order
 * reports, the red-packet lifecycle, refusals and bad answers, and token renewal.
 */
package com.zentavo.sdk.net.service;

import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renneto.mic.and.AppHarness;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.OrderMesDetail;
import com.zentavo.sdk.net.service.RedPackService.RedPackListType;
import com.zentavo.standin.GameServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The services against the stand-in, called on the app's own activity once the SDK has initialised. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static final String USER_INFO = "/sdk/red_new/userInfo";
    private static final String NOT_JSON = "<html>维护中</html>";

    private GameServer server;
    private Activity activity;
    /**
     * volatile because waitFor polls this field while the callback sets it.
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

    /** The answer handed back under the expected flag. */
    private Object got(String expected) {
        // Clearing the flag is needed: without it, the next got() would return at once with the
        // previous answer.
        waitFor(expected, () -> flag != null);
        assertEquals(expected, flag);
        flag = null;
        return result;
    }

    private JSONObject answer(String expected) throws Exception {
        return new JSONObject((String) got(expected));
    }

    private JSONObject data(String expected) throws Exception {
        JSONObject json = answer(expected);
        // Asserts code 0, with the whole JSON as the failure message, before handing back its data
        // object.
        assertEquals(json.toString(), 0, json.getInt("code"));
        return json.getJSONObject("data");
    }

    @Test
    public void systemCallsAnswerFromTheServersState() throws Exception {
        SystemService system = SystemService.getInstance();
        server.setConfig("qiyu_switch", 0);
        system.getSetting(activity, "flagGetSetting", callback);
        // The setting answer reflects the config value set just before the call.
        assertEquals(0, data("flagGetSetting").getInt("qiyu_switch"));
        server.setUpdate("9.9.9", server.baseUrl() + "/new.apk", true);
        system.getUpdateUrl(activity, "flagGetUpdateUrl", callback);
        JSONObject update = data("flagGetUpdateUrl");
        assertEquals(1, update.getInt("is_coerce_update"));
        assertEquals(server.baseUrl() + "/new.apk", update.getString("url"));
        system.getUnderAgeContent(activity, "flagGetUnderAgeContent", callback);
        // The under-age content's data is one comma-separated string of six parts.
        assertEquals(6, answer("flagGetUnderAgeContent").getString("data").split(",").length);
        // the device saw the notice at init; the player has not yet
        system.getNotice(activity, "getNotice", callback);
        assertEquals(0, data("getNotice").getInt("status"));
        AppHarness.logInSeedAccountOnLoginThread(activity);
        system.getNotice(activity, "getNotice", callback);
        assertEquals(1, data("getNotice").getInt("status"));
        system.getUserLotteryConf(activity, "s1", "r1", SGBaseInfo.gSessionObj.getUid(), "flagGetUserLottery", callback);
        assertEquals(1, data("flagGetUserLottery").getInt("user_coupon_switch_red"));
    }

    @Test
    public void payGetsNewOrdersAndTheirWays() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        PayService pay = PayService.getInstance();
        String uid = SGBaseInfo.gSessionObj.getUid();
        // The pay-way flag follows the order id saved under zentavo_orderid: a 30-yuan order gives
        // lakalapay open 1, a 6-yuan one gives 0, and a 0-yuan order is refused with code 1.
        pay.getThirdOrderId(activity, uid, "r1", "s1", "30", "p30", "flagGetOrderId", "钻石", "", callback);
        String first = data("flagGetOrderId").getString("orderid");
        assertEquals(server.lastOrderId(), first);
        ImageUtils.setSharePreferences(activity, "zentavo_orderid", first);
        pay.getChargePlatformFlag(activity, "pay", callback);
        assertEquals(1, data("pay").getJSONObject("lakalapay").getInt("open"));
        pay.getThirdOrderId(activity, uid, "r1", "s1", "6", "p6", "flagGetOrderId", "钻石", "", callback);
        String second = data("flagGetOrderId").getString("orderid");
        assertNotEquals(first, second);
        ImageUtils.setSharePreferences(activity, "zentavo_orderid", second);
        pay.getChargePlatformFlag(activity, "pay", callback);
        assertEquals(0, data("pay").getJSONObject("lakalapay").getInt("open"));
        pay.getThirdOrderId(activity, uid, "r1", "s1", "0", "p0", "flagGetOrderId", "钻石", "", callback);
        assertEquals(1, answer("flagGetOrderId").getInt("code"));
        pay.getMinorNotice(activity, "flagMinorNotice", callback);
        assertEquals(0, data("flagMinorNotice").getInt("show"));
    }

    @Test
    public void customActivityAndPaidOrderReports() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        server.setConfig("amass_pay_show", 1);
        CustomActService.getInstance().getAmassPaySet(activity, "flagGetAmassPaySet", callback);
        assertEquals(1, data("flagGetAmassPaySet").getInt("is_show"));
        server.setConfig("custom_act_open", 0);
        CustomActService.getInstance().getCustomAct(activity, "flagGetCustomAct", callback);
        assertEquals(0, data("flagGetCustomAct").getInt("is_open"));

        String uid = SGBaseInfo.gSessionObj.getUid();
        PayService.getInstance().getThirdOrderId(activity, uid, "r1", "s1", "6", "p6", "flagGetOrderId", "钻石", "", callback);
        String order = data("flagGetOrderId").getString("orderid");
        AnalysisService analysis = new AnalysisService();
        // The paid-order list is empty until the server marks the order paid, and updatePayStatus
        // removes it again.
        assertTrue(analysis.getPayList(activity, uid).getData().isEmpty());
        server.markPaid(order);
        List<OrderMesDetail> paid = analysis.getPayList(activity, uid).getData();
        assertEquals(1, paid.size());
        assertEquals(order, paid.get(0).getOrderid());
        assertEquals("6", paid.get(0).getOrderMoney());
        assertEquals(0, new JSONObject(analysis.updatePayStatus(activity, order)).getInt("code"));
        assertTrue(analysis.getPayList(activity, uid).getData().isEmpty());
        analysis.logData(activity, true, "toutiao_result", "{\"pay\":6}");
        // logData passes its content through unchanged, as the server's last params show.
        assertEquals("{\"pay\":6}", server.lastParams("/api/Log_Data/info").get("content"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void redPacketsFollowTheRoleAndTheBalance() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        RedPackService red = RedPackService.getInstance();
        // A role report at level 10 makes the first level packet receivable (status 1) while the
        // second stays at 0.
        SystemService.getInstance().upDataToServer(activity, 3, "s1", "一服", "r1", "勇者", "10", "0", 0, "0", "", callback);
        assertEquals(0, answer("flagRoleReport").getInt("code"));
        List<RedPackService.RedPack> level = (List<RedPackService.RedPack>) red.getRedPackList(activity, RedPackListType.LEVEL_H5_RED_PACK).getData();
        assertEquals(1, level.get(0).getStatus());
        assertEquals(0, level.get(1).getStatus());
        BaseService.Response got = red.receive(activity, Integer.parseInt(level.get(0).getId()));
        assertEquals(1, ((JSONObject) got.getData()).getInt("red_amount"));
        // A second receive of the same packet is refused with code 1, and the balance stays at 1.
        assertEquals(1, red.receive(activity, Integer.parseInt(level.get(0).getId())).getCode());
        RedPackService.UserInfo info = (RedPackService.UserInfo) red.userInfo(activity).getData();
        assertEquals("1", info.getRed_amount());
        assertEquals("勇者", info.getRole_name());
        // Binding the player's own invite code is refused with code 1.
        assertEquals(1, red.bindInvite(activity, info.getInvite_code()).getCode());

        // Before WeChat is bound, withdrawing returns 10002; after binding, 5 exceeds the balance
        // of 1 and is refused.
        assertEquals(10002, red.withdraw(1, activity, "1").getCode());
        assertEquals(0, red.bindWechat(activity, "wx-code-1").getCode());
        assertEquals(1, ((RedPackService.isBindWechat) red.getIsBindWechat(activity).getData()).getIs_bind_wx());
        BaseService.Response over = red.withdraw(1, activity, "5");
        assertEquals("余额不足", over.getMsg());
        // The withdrawal of 1 that names the packet id succeeds and leaves red_amount at 0; the
        // wallet then holds two items, with -1 first.
        BaseService.Response done = red.withdraw(1, activity, "1", level.get(0).getId());
        assertEquals(0, done.getCode());
        assertEquals(0, ((JSONObject) done.getData()).getInt("red_amount"));
        List<RedPackService.RedPackWalletItem> wallet = (List<RedPackService.RedPackWalletItem>) red.redPackDetail(activity, "1").getData();
        assertEquals(2, wallet.size());
        assertEquals("-1", wallet.get(0).getMoney());
        List<RedPackService.AmountListItem> amounts = (List<RedPackService.AmountListItem>) red.amountList(activity,
                RedPackService.AMOUNTLIST_TYPE.TASK_GUAFEN_RED_PACK).getData();
        assertEquals("2", amounts.get(1).getAmount());
    }

    @Test
    public void refusalsBadAnswersAndWrongTypes() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        SystemService system = SystemService.getInstance();
        RedPackService red = RedPackService.getInstance();
        String key = SGBaseInfo.gAppKey;
        // A wrong app key is refused with 1001 in both answer styles; the key is restored so the
        // rest of the test uses the real one.
        SGBaseInfo.gAppKey = "not-the-app-key";
        system.getSetting(activity, "flagGetSetting", callback);
        assertEquals(1001, answer("flagGetSetting").getInt("code"));
        assertEquals(1001, red.userInfo(activity).getCode());
        SGBaseInfo.gAppKey = key;

        // A one-element array lets the failure lambda store the message it receives.
        String[] failed = {null};
        // A 500 status with a valid body never calls the callback; the failure handler and a toast
        // get "Server error" instead.
        server.answerOnce("/sdk/setting/getSetting", 500, "{\"code\":0}");
        system.getSetting(activity, "flagGetSetting", callback, msg -> failed[0] = msg);
        assertNull(flag);
        assertEquals("Server error", failed[0]);
        assertEquals("Server error", AppHarness.toastText());
        server.answerOnce(USER_INFO, 503, "{\"code\":0}");
        BaseService.Response down = red.userInfo(activity);
        // In the Response style, a 503 gives code -1 and the request-failed message.
        assertEquals(-1, down.getCode());
        assertEquals("请求失败", down.getMsg());

        server.answerOnce("/sdk/setting/getSetting", 200, NOT_JSON);
        system.getSetting(activity, "flagGetSetting", callback);
        // A 200 answer that is not JSON reaches the callback raw, while the Response style turns
        // it into data -1 and a server-error message.
        assertEquals(NOT_JSON, got("flagGetSetting"));
        server.answerOnce(USER_INFO, 200, NOT_JSON);
        BaseService.Response garbled = red.userInfo(activity);
        assertEquals(-1, garbled.getData());
        assertEquals("服务器返回错误", garbled.getMsg());
        // Well-formed JSON of the wrong shape keeps code 0 but still yields data -1 and the
        // server-error message.
        server.answerOnce(USER_INFO, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"data\":{\"is_bind_wx\":\"1\"}}}");
        BaseService.Response typed = red.userInfo(activity);
        assertEquals(0, typed.getCode());
        assertEquals(-1, typed.getData());
        assertEquals("服务器返回错误", typed.getMsg());
    }

    @Test
    public void aTokenInAnyAnswerReplacesTheSessionToken() throws Exception {
        AppHarness.logInSeedAccountOnLoginThread(activity);
        String token = SGBaseInfo.gSessionObj.getToken();
        SystemService.getInstance().getSetting(activity, "flagGetSetting", callback);
        data("flagGetSetting");
        // An answer without a token leaves the session token as it was.
        assertEquals(token, SGBaseInfo.gSessionObj.getToken());
        server.answerOnce("/sdk/setting/getSetting", 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"t-renewed\"}}");
        SystemService.getInstance().getSetting(activity, "flagGetSetting", callback);
        // A token inside any answer's data replaces the session token and both stored token keys.
        assertEquals("t-renewed", SGBaseInfo.gSessionObj.getToken());
        assertEquals("t-renewed", ImageUtils.getStringKeyForValue(activity, "loginToken"));
        assertEquals("t-renewed", ImageUtils.getStringKeyForValue(activity, "sg_union_token"));
    }
}
