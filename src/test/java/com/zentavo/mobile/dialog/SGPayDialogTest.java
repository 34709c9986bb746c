package com.zentavo.mobile.dialog;

import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.domain;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.renneto.mic.and.AppHarness;
import com.renneto.mic.and.MainActivity;
import com.unionpay.UPPayAssistEx;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.CustProgressDialog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.webui.activity.WebViewJsInterfaceImp;
import com.zentavo.mobile.widget.view.SGFcmDialog;
import com.zentavo.standin.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SGPayDialogTest {

    private GameServer server;
    private MainActivity activity;
    private WebViewJsInterfaceImp js;
    /**
     * Pay codes in arrival order; empty means onPayResult was never called.
     */
    private final List<Integer> payResults = new ArrayList<>();
    /**
     * Counts login callbacks so start() knows a login reached the game.
     */
    private int logins;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
    }

    /** MainActivity as launched, its game callback recorded, and the page's JS bridge. */
    private void start(boolean login) throws Exception {
        activity = AppHarness.launch().get();
        // Static field read by reflection; the test waits until the app has set it, then replaces
        // it with a wrapper that delegates each method.
        Field field = SGConnectSDK.class.getDeclaredField("mSDKCallBack");
        field.setAccessible(true);
        waitFor("the game callback", () -> get(field) != null);
        final SGSDKCallBack game = get(field);
        field.set(null, new SGSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                game.onInitResult(code);
            }

            @Override
            public void onInitUserPluginResult(int code) {
                game.onInitUserPluginResult(code);
            }

            @Override
            public void onLoginResult(SGToken token) {
                logins++;
                game.onLoginResult(token);
            }

            @Override
            public void onLogoutResult(int code) {
                game.onLogoutResult(code);
            }

            @Override
            public void onPayResult(int code) {
                payResults.add(code);
                game.onPayResult(code);
            }

            @Override
            public void onRealNameResult() {
                game.onRealNameResult();
            }
        });
        js = AppHarness.pageJsInterface(activity);
        if (login) {
            // Gives the launched activity 3 s of looper time before logging in.
            idle(3000);
            SGControlCenter.getInstance().doAccountLogin(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
            // Waits for both the session and the game's login callback.
            waitFor("login", () -> SGBaseInfo.gSessionObj != null && logins > 0);
        }
    }

    /**
     * Turns the checked reflection exception into an unchecked one so it can be used inside
     * waitFor's lambda.
     */
    private static SGSDKCallBack get(Field field) {
        try {
            return (SGSDKCallBack) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pay(String price, String productName) {
        // The price is also put into the extra data and product id: "30" gives "ext-30" and "p30".
        js.pay("1", "100", "ext-" + price, price, "p" + price, productName, "desc", "r1", "10", "勇者", "s1", "一服", "vip1");
    }

    /**
     * Shown dialogs include ones already dismissed, so only a showing one counts; returns null
     * when there is none.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private SGPayDialog payDialog(String price, String productName) {
        pay(price, productName);
        waitFor("the pay dialog", () -> shown(SGPayDialog.class) != null);
        return shown(SGPayDialog.class);
    }

    /**
     * Checks the SDK's custom toast layout first, then falls back to plain toast text.
     */
    private static boolean toasted(String msg) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            TextView tv = view == null ? null : (TextView) view.findViewById(SGR.id.sg_toast_tv);
            if (tv != null && msg.equals(tv.getText().toString())) {
                return true;
            }
        }
        return ShadowToast.showedToast(msg);
    }

    private static boolean visible(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Chooses a web way: the pay web view loads the stand-in's page, whose link the web view client hands on. */
    private String webWay(int wayId, int webViewId, String way, String price) throws Exception {
        SGPayDialog dialog = payDialog(price, "元宝");
        // The order the server made for this pay call; its id must appear in both the pay URL and
        // the outgoing link.
        String orderId = server.lastOrderId();
        click(decorView(dialog), wayId);
        waitFor("the pay web view", () -> shown(SGPayDialog.PayWebDialog.class) != null);
        WebView web = (WebView) shown(SGPayDialog.PayWebDialog.class).findViewById(webViewId);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must start with the domain, the h5Pay path, the order id and the way, followed
        // by more parameters.
        assertTrue(url, url.startsWith(domain() + "/sdk/pay/h5Pay?orderid=" + orderId + "&way=" + way + "&"));
        String page = AppHarness.fetch(url);
        Matcher link = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        String scheme = link.group(1).replace("&amp;", "&");
        // The web view client must take over that link and start an ACTION_VIEW intent carrying
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, scheme));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(scheme, started.getDataString());
        assertTrue(scheme, scheme.contains(orderId));
        // Leaving for the payment app doesn't mark the order as paid.
        assertFalse(server.isPaid(orderId));
        return url;
    }

    @Test
    public void payFromPageShowsStandInOrderAndWays() throws Exception {
        start(true);
        SGPayDialog dialog = payDialog("30", "300元宝");
        String orderId = server.lastOrderId();
        // The pay-way request carries the new order id, and the order request carries price 30.
        assertEquals(orderId, server.lastParams("/sdk/pay/getNewPayWay").get("orderid"));
        assertEquals("30", server.lastParams("/sdk/pay/getOrderId").get("price"));
        View root = decorView(dialog);
        assertEquals("商品：300元宝", text(root, SGR.id.sg_pay_gamename_zentavo));
        assertEquals("金额：30元", text(root, SGR.id.sg_pay_paymoney_zentavo));
        // A price of 30 with the voucher shown gives a real payment of 27.
        assertEquals("代金券：满30减3", text(root, SGR.id.sg_pay_voucher_zentavo));
        assertEquals("实付：27元", text(root, SGR.id.sg_pay_realmoney_zentavo));
        assertNull(shown(CustProgressDialog.class));
        assertTrue(visible(dialog, SGR.id.sg_pay_zentavo_layout_alipay));
        assertTrue(visible(dialog, SGR.id.sg_pay_zentavo_layout_wechat));
        assertTrue(visible(dialog, SGR.id.sg_pay_zentavo_layout_uppay));
        assertTrue(visible(dialog, SGR.id.sg_pay_zentavo_layout_lakala));
        // The default minor-notice answer leads to no notice dialog.
        waitFor("the minor notice answer", () -> server.hits("/sdk/pay/minorNotice") == 1);
        idle(300);
        assertNull(shown(SGMinorNoticeDialog.class));
    }

    @Test
    public void alipayLeavesThroughStandInPayPage() throws Exception {
        start(true);
        String url = webWay(SGR.id.sg_pay_zentavo_layout_alipay, SGR.id.sg_web_recharge, "alipay", "30");
        // Only the 30 payment's URL is checked for coupon C1; WeChat is tried with 6.
        assertTrue(url, url.contains("&coupon_id=C1"));
    }

    @Test
    public void wechatLeavesThroughStandInPayPage() throws Exception {
        start(true);
        webWay(SGR.id.sg_pay_zentavo_layout_wechat, SGR.id.sg_web_recharge, "weixin", "6");
    }

    @Test
    public void lakalaLoadsItsWebView() throws Exception {
        start(true);
        webWay(SGR.id.sg_pay_zentavo_layout_lakala, SGR.id.lakala_webview, "lakala", "30");
    }

    @Test
    public void unionPayGoesThroughControlAndStaysUnpaid() throws Exception {
        start(true);
        SGPayDialog dialog = payDialog("10", "元宝");
        String orderId = server.lastOrderId();
        click(decorView(dialog), SGR.id.sg_pay_zentavo_layout_uppay);
        idle(200);
        // Choosing UnionPay closes the dialog and starts the pay action for result, with the order
        // id as "tn".
        assertFalse(dialog.isShowing());
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UPPayAssistEx.ACTION_PAY, started.intent.getAction());
        assertEquals(orderId, started.intent.getStringExtra("tn"));
        // A "fail" result reaches the game as pay code -61, and the order stays unpaid.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        waitFor("the pay result", () -> !payResults.isEmpty());
        assertEquals(List.of(-61), payResults);
        assertFalse(server.isPaid(orderId));
    }

    @Test
    public void unionPayCancelIsNoPaySuccess() throws Exception {
        start(true);
        SGPayDialog dialog = payDialog("10", "元宝");
        String orderId = server.lastOrderId();
        click(decorView(dialog), SGR.id.sg_pay_zentavo_layout_uppay);
        idle(200);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A "cancel" result shows the cancel toast and sends no pay code.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        idle(500);
        assertTrue(toasted("支付已取消"));
        assertEquals(List.of(), payResults);
        assertFalse(server.isPaid(orderId));
    }

    @Test
    public void closingTheDialogIsACancelNoPaySuccess() throws Exception {
        start(true);
        // A minor notice with show=1 appears and hides the UnionPay and Lakala ways; closing the
        // dialog sends no pay code.
        server.answerOnce("/sdk/pay/minorNotice", 200, "{\"code\":0,\"msg\":\"success\",\"data\":{\"show\":1,\"notice\":\"未成年人充值受限\"}}");
        SGPayDialog dialog = payDialog("6", "元宝");
        waitFor("the minor notice", () -> shown(SGMinorNoticeDialog.class) != null);
        assertEquals("未成年人充值受限", text(decorView(shown(SGMinorNoticeDialog.class)), SGR.id.sg_minor_notice_text));
        assertFalse(visible(dialog, SGR.id.sg_pay_zentavo_layout_uppay));
        assertFalse(visible(dialog, SGR.id.sg_pay_zentavo_layout_lakala));
        click(decorView(dialog), SGR.id.sg_zentavo_dialog_title_bar_button_close);
        idle(500);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), payResults);
    }

    @Test
    public void payWithoutLoginIsRefused() throws Exception {
        start(false);
        idle(3000);
        pay("6", "元宝");
        idle(500);
        assertTrue(toasted("未登录"));
        // Refused before any order request.
        assertEquals(0, server.hits("/sdk/pay/getOrderId"));
    }

    @Test
    public void checksStopTheFlowBeforeTheDialog() throws Exception {
        start(true);
        // A price of 20001 is refused with a toast and leaves no progress dialog.
        pay("20001", "元宝");
        waitFor("the too-large toast", () -> toasted("充值金额过大，请重新选择"));
        assertNull(shown(CustProgressDialog.class));
        pay("6", "元宝");
        idle(300);
        // Within 300 ms a price of 6 makes an order but no coupon request yet.
        assertEquals(1, server.hits("/sdk/pay/getOrderId"));
        assertEquals(0, server.hits("/sdk/coupon/getCouponPay"));
        // Six seconds of wall-clock time pass between attempts.
        Thread.sleep(6000);
        // A price of 0 ends at the order-error toast.
        pay("0", "元宝");
        waitFor("the order error toast", () -> toasted("充值金额错误"));
        Thread.sleep(6000);
        // An order answer of code -1 opens the real-name dialog instead of the pay dialog.
        server.answerOnce("/sdk/pay/getOrderId", 200, "{\"code\":-1,\"msg\":\"根据国家规定，未实名认证的账号不能充值\"}");
        pay("6", "元宝");
        waitFor("the real-name dialog", () -> shown(SGFcmDialog.class) != null);
        shown(SGFcmDialog.class).dismiss();
        Thread.sleep(6000);
        // A coupon answer with empty data stops the flow after the coupon request: no pay dialog,
        // two pay-way requests in all, and no pay code.
        server.answerOnce("/sdk/coupon/getCouponPay", 200, "{\"code\":0,\"msg\":\"success\",\"data\":\"\"}");
        pay("6", "元宝");
        waitFor("the coupon request", () -> server.hits("/sdk/coupon/getCouponPay") == 1);
        idle(500);
        assertNull(shown(SGPayDialog.class));
        assertEquals(2, server.hits("/sdk/pay/getNewPayWay"));
        assertTrue(payResults.isEmpty());
    }
}
