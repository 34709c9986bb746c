/*
 * Checks the order, exclusivity and timing of the pop-ups after entering the game: web dialogs for
 * notices, lottery, VIP, list pop-ups, custom activities and the QA page, the QA ad dialog and the
 * pushed voucher panel. Each test sets the server's config before the activity starts. closeNext()
 * waits for a pop-up, asserts it is the only one showing, closes it with its own button and
 * returns a short key, which tests mostly compare as sets because the order isn't asserted. It
 * also records when list item 7 closes and checks that item 8 appears no sooner than the
 * configured interval.
 */
package com.zentavo.mobile;

import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.renneto.mic.and.AppHarness;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGQaAdPopupDialog;
import com.zentavo.mobile.dialog.SGUnionWebViewDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private GameServer server;
    private Activity activity;
    /**
     * Seconds last passed to popupList; closeNext's timing check for list item 8 uses it.
     */
    private int interval;
    /**
     * Wall-clock millis when list pop-up id=7 was closed; 0 until then.
     */
    private long firstListItemClosed;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
    }

    private List<Object> popupList(int interval) {
        this.interval = interval;
        return Arrays.asList(
                Map.of("id", "7", "url", server.baseUrl() + "/sdk/setting/h5Popup?id=7", "interval_time", interval),
                Map.of("id", "8", "url", server.baseUrl() + "/sdk/setting/h5Popup?id=8", "interval_time", interval));
    }

    /** The pop-ups showing now: web dialogs, the QA ad, the pushed voucher over the content. */
    private List<Object> showing() {
        // The linked set keeps shown order and counts a dialog only once.
        Set<Object> shown = new LinkedHashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (d instanceof SGVoucherDialog || d instanceof SGUnionWebViewDialog || d instanceof SGQaAdPopupDialog)) {
                shown.add(d);
            }
        }
        // Before launch there is no activity, so only dialogs count; the voucher counts when its
        // parent panel is visible.
        View voucher = activity == null ? null : activity.findViewById(SGR.id.img_voucher);
        if (voucher != null && ((View) voucher.getParent()).getVisibility() == View.VISIBLE) {
            shown.add(voucher);
        }
        return new ArrayList<>(shown);
    }

    /** Waits for the next pop-up, checks it is the only one, closes it and says what it showed. */
    private String closeNext() {
        waitFor("a pop-up", () -> !showing().isEmpty());
        // Taken as soon as a pop-up shows, for the interval check further down.
        long appeared = System.currentTimeMillis();
        List<Object> shown = showing();
        assertEquals(shown.toString(), 1, shown.size());
        Object popup = shown.get(0);
        if (popup instanceof View) {
            // The voucher is closed through text_know on its panel, then awaited until the panel
            // is GONE so it isn't counted again.
            View panel = (View) ((View) popup).getParent();
            AppHarness.click(panel, SGR.id.text_know);
            waitFor("the voucher to shrink away", () -> panel.getVisibility() == View.GONE);
            return "voucher";
        }
        Dialog dialog = (Dialog) popup;
        if (dialog instanceof SGQaAdPopupDialog) {
            AppHarness.click(AppHarness.decorView(dialog), SGR.id.qa_ad_next_button);
            return "qa-ad";
        }
        // The URL is read before the back click closes the dialog.
        String url = AppHarness.loadedUrl(dialog);
        AppHarness.click(AppHarness.decorView(dialog), SGR.id.img_back);
        String path = url.substring(server.baseUrl().length());
        // With interval 2, item 8 must appear at least 2000 ms after item 7 was closed.
        if (path.startsWith("/sdk/setting/h5Popup?id=8")) {
            assertTrue(appeared - firstListItemClosed >= interval * 1000L);
        } else if (path.startsWith("/sdk/setting/h5Popup?id=7")) {
            firstListItemClosed = System.currentTimeMillis();
        }
        // Keeps the path and an "?id=digits" part and drops any other query:
        // "/sdk/setting/h5Popup?id=7&x=1" becomes "/sdk/setting/h5Popup?id=7", and
        // "/sdk/lottery/h5Lottery?a=b" becomes "/sdk/lottery/h5Lottery".
        return path.replaceFirst("^([^?]*(\\?id=\\d+)?).*$", "$1");
    }

    /**
     * Closes count pop-ups one after another; returning a set drops their order, and equal keys
     * collapse.
     */
    private Set<String> closeNext(int count) {
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < count; i++) {
            kinds.add(closeNext());
        }
        return kinds;
    }

    private void enterGameAgain(String roleId) {
        // The count is taken first, so the wait needs a new lottery-config request caused by this
        // role submit through the page's JS interface.
        int before = server.hits("/sdk/setting/getUserLotteryConf");
        AppHarness.pageJsInterface(activity).sgSubmitExtendData(AppHarness.roleJson(3, "s1", "一服", roleId, "勇者", "5"));
        waitFor("the lottery config", () -> server.hits("/sdk/setting/getUserLotteryConf") > before);
    }

    /** Waits without running the main looper, so what the pool threads post to it stays queued. */
    private static void awaitOffLooper(String what, BooleanSupplier cond) throws InterruptedException {
        // Ten-second limit, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Extra data for role r1 on server s1, level 5, with the given data type.
     */
    private static SGUserExtraData role(int dataType) {
        SGUserExtraData data = new SGUserExtraData();
        data.setDataType(dataType);
        data.setServerID("s1");
        data.setServerName("一服");
        data.setRoleID("r1");
        data.setRoleName("勇者");
        data.setRoleLevel("5");
        data.setMoneyNum("0");
        data.setVip("0");
        data.setExtension("");
        return data;
    }

    @Test
    public void customActPopupGetsTheUrlOfTheAnswerThatStartedIt() throws Exception {
        server.setConfig("custom_act_popup", 1);
        activity = AppHarness.launchAndWaitForInit(server);
        AppHarness.logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        String url = server.baseUrl() + "/sdk/custom_act/h5CustomAct";
        // the game reports entering the server, then creating the role, through the SDK's API on the main thread
        SGAPI.getInstance().submitExtendData(activity, role(3));
        // The first submit (type 3) is answered when the first-enter flag is cleared and the
        // activity URL is saved in preferences.
        awaitOffLooper("the first answer", () -> !ImageUtils.getStringKeyForBoolValue(activity, "customActFirstEnterGameSp")
                && url.equals(ImageUtils.getStringKeyForValue(activity, "sgSPCustomActUrl")));
        // The next answer says the activity has ended; after the type 2 submit, the second request
        // clears the saved URL.
        server.answerOnce("/sdk/custom_act/getCustomAct", 200, "{\"code\":1,\"msg\":\"活动已结束\",\"data\":{}}");
        SGAPI.getInstance().submitExtendData(activity, role(2));
        awaitOffLooper("the second answer", () -> server.hits("/sdk/custom_act/getCustomAct") == 2
                && "".equals(ImageUtils.getStringKeyForValue(activity, "sgSPCustomActUrl")));
        // Only now does the looper run the queued work; the dialog must still hold the first
        // answer's URL and not the cleared value.
        AppHarness.idle(200);
        Field dialog = SGConnectSDK.class.getDeclaredField("customActDialog");
        dialog.setAccessible(true);
        Field dialogUrl = SGUnionWebViewDialog.class.getDeclaredField("url");
        dialogUrl.setAccessible(true);
        assertEquals(url, dialogUrl.get(dialog.get(SGConnectSDK.getInstance())));
    }

    @Test
    public void eachPopupKindShowsInTurn() {
        server.setConfig("user_lottery_switch_popup", 1);
        server.setConfig("vip_service_switch", 1);
        server.setConfig("vip_popup", 1);
        server.setConfig("popup_url_list", popupList(0));
        server.setConfig("custom_act_popup", 1);
        server.setConfig("custom_act_popup_time", 1);
        // A notice count of 2 yields the notices with ids 1 and 2 among the seven pop-ups.
        server.setConfig("notice_count", 2);
        activity = AppHarness.enterGame(server);
        long entered = System.currentTimeMillis();
        assertEquals(new HashSet<>(Arrays.asList("/sdk/notice/h5Notice?id=1", "/sdk/notice/h5Notice?id=2", "/sdk/lottery/h5Lottery",
                "/sdk/setting/h5Vip", "/sdk/setting/h5Popup?id=7", "/sdk/setting/h5Popup?id=8", "voucher")), closeNext(7));
        // Polls for the custom-activity pop-up for up to 75 s, and requires that at least 55 s
        // have passed since entering before it shows.
        while (showing().isEmpty() && System.currentTimeMillis() - entered < 75000) {
            AppHarness.idle(100);
        }
        assertTrue(System.currentTimeMillis() - entered >= 55000);
        assertEquals("/sdk/custom_act/h5CustomAct", closeNext());
    }

    @Test
    public void qaAdConfirmOpensTheQaPageAndClearsItsRedPoint() {
        activity = AppHarness.enterGame(server);
        // Clears the two pop-ups shown on entry with the default config.
        closeNext(2);
        server.setConfig("qa_mandatory_popup", "1");
        // Done twice: each data type 4 report shows the QA ad with the red point at 1; confirming
        // opens the QA page and sets the red point to 0.
        for (int time = 0; time < 2; time++) {
            AppHarness.pageJsInterface(activity).sgSubmitExtendData(AppHarness.roleJson(4, "s1", "一服", "r1", "勇者", "5"));
            waitFor("the QA ad", () -> AppHarness.showing(SGQaAdPopupDialog.class));
            assertEquals(1, ImageUtils.getIntKeyForValue(activity, "spQaRedPoint"));
            assertEquals("qa-ad", closeNext());
            waitFor("the QA page", () -> AppHarness.showing(SGUnionWebViewDialog.class));
            assertEquals(0, ImageUtils.getIntKeyForValue(activity, "spQaRedPoint"));
            assertEquals("/sdk/question/h5Question", closeNext());
        }
    }

    @Test
    public void listPopupsKeepTheirIntervalAndShowThreeTimesPerRole() {
        server.setConfig("vip_service_switch", 1);
        server.setConfig("vip_popup", 1);
        // An interval of 2 makes closeNext check the 2-second gap between items 7 and 8.
        server.setConfig("popup_url_list", popupList(2));
        activity = AppHarness.enterGame(server);
        Set<String> listAndVip = new HashSet<>(Arrays.asList("/sdk/setting/h5Vip", "/sdk/setting/h5Popup?id=7", "/sdk/setting/h5Popup?id=8"));
        // On the first entry, VIP, both list items, the voucher and notice 1 show.
        Set<String> first = closeNext(5);
        assertTrue(first.containsAll(listAndVip) && first.contains("voucher") && first.contains("/sdk/notice/h5Notice?id=1"));
        // Entries two and three for role r1 show only VIP and the two list items.
        for (int round = 2; round <= 3; round++) {
            enterGameAgain("r1");
            assertEquals(listAndVip, closeNext(3));
        }
        // A fourth entry for r1 shows nothing within 3 s, while the first pop-up for new role r2
        // is VIP.
        enterGameAgain("r1");
        AppHarness.idle(3000);
        assertTrue(showing().isEmpty());
        enterGameAgain("r2");
        assertEquals("/sdk/setting/h5Vip", closeNext());
    }
}
