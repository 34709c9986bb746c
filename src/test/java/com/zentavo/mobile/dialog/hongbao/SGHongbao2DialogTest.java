/*
 * UI tests of the red-packet panel, driven through its views against the local game server. setUp
 * logs in the seed account and reports a role in server 7 at level 30, which the panel then shows
 * and sends back. Each test opens the panel, taps tabs and buttons through helpers that idle after
 * every click, and reads results from view texts or from the mask overlay's message. Server-side
 * checks of hit counts, last request params and red balance confirm what each action sent. Several
 * tests receive the first level packet and dismiss its success message on the mask before moving
 * on.
 */
package com.zentavo.mobile.dialog.hongbao;

import static com.renneto.mic.and.AppHarness.authorizeWeChat;
import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.logIn;
import static com.renneto.mic.and.AppHarness.pageJsInterface;
import static com.renneto.mic.and.AppHarness.roleJson;
import static com.renneto.mic.and.AppHarness.row;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.type;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.renneto.mic.and.AppHarness;
import com.renneto.mic.and.MainActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGHongbao2DialogTest {

    private GameServer server;
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
        activity = launch().get();
        // Logging in here makes every test start with a session, so opening the panel loads user
        // info at once.
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        // The role reported here supplies the panel's role line and the server_id=7 and role_id=r7
        // in the contact page URL.
        pageJsInterface(activity).sgSubmitExtendData(roleJson(3, "7", "七区", "r7", "剑客", "30"));
        // Tests begin only after exactly one role report has reached the server, so the panel
        // never opens without role data.
        waitFor("role in game", () -> server.hits("/sdk/user/roleReport") == 1);
    }

    /** Opens the panel as the float ball does and lets its intro play. */
    private void open() {
        // A new dialog is made on each call; bindInviteCode opens twice, and the second panel
        // reloads its state from the server, which is how it sees the binding. root is reassigned,
        // so the helpers always target the newest panel.
        SGHongbao2Dialog dialog = new SGHongbao2Dialog(activity);
        dialog.show();
        root = decorView(dialog);
        // The balance text appears only once user info has loaded; the extra 2.5 s lets the intro
        // finish so later clicks land on the settled layout.
        waitFor("user info", () -> text(root, SGR.id.sg_hongbao_userinfo_amount_tv).startsWith("余额"));
        idle(2500);
    }

    /**
     * The 600 ms idle gives page switches and their list requests time to answer before the next
     * step looks at the views.
     */
    private void tap(int id) {
        click(root, id);
        idle(600);
    }

    /**
     * The mask overlay carries messages, the input box and the WeChat bind URL.
     */
    private View mask() {
        return root.findViewById(SGR.id.sg_hongbao_mask_layout);
    }

    /**
     * The overlay's buttons need less settling than a page switch, hence the shorter 300 ms idle.
     */
    private void maskTap(int id) {
        click(mask(), id);
        idle(300);
    }

    private String message() {
        // An empty string is returned while the mask is hidden, so waitMessage keeps polling until
        // the overlay shows exactly the expected text.
        return mask().getVisibility() == View.VISIBLE ? text(mask(), SGR.id.text_content) : "";
    }

    private void waitMessage(String expected) {
        waitFor("message " + expected, () -> expected.equals(message()));
    }

    private ListView list(int id) {
        ListView list = (ListView) root.findViewById(id);
        // A list has no adapter until its request is answered; waiting for one keeps row reads
        // from running on an empty view.
        waitFor("list " + id, () -> list.getAdapter() != null);
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** Receives the first level packet (3 rows under the third tab). */
    private void receiveFirstLevelPacket() {
        tap(SGR.id.sg_hongbao_tab_invite);
        // Receives the packet in row 0 of the third tab's list; the mask stays open with the
        // success message, which callers dismiss.
        click(row(list(SGR.id.sg_hongbao_invite_list_view), 0), SGR.id.sg_hongbao_list_item_button);
        waitMessage("领取成功");
    }

    private String bindUrlShown() {
        // Unlike message(), this reads the mask text without checking visibility; callers use it
        // only after a step that puts the bind URL there.
        return text(mask(), SGR.id.text_content);
    }

    @Test
    public void userInfoAndRules() {
        open();
        assertEquals(GameServer.SEED_USER, text(root, SGR.id.sg_hongbao_account_tv));
        // The role line joins the area name and role name from setUp's role, followed by its level
        // in brackets.
        assertEquals("七区.剑客(30级)", text(root, SGR.id.sg_hongbao_userinfo_roleinfo_tv));
        assertEquals("余额：￥0", text(root, SGR.id.sg_hongbao_userinfo_amount_tv));
        assertEquals("7元", text(root, SGR.id.sg_hongbao_can_receiv_amount_tv));
        waitFor("the countdown", () -> text(root, SGR.id.sg_hongbao_exprice_time_tv).startsWith("剩余领取时间"));
        tap(SGR.id.sg_hongbao_tip_icon);
        assertEquals("完成任务领取现金红包", message());
    }

    @Test
    public void redPacketListsPerTab() {
        open();
        ListView svip = list(SGR.id.sg_hongbao_level_list_view);
        assertEquals(2, svip.getAdapter().getCount());
        assertEquals("累计充值6元", rowText(svip, 0, SGR.id.sg_hongbao_list_item_title));
        assertEquals("未达成", rowText(svip, 0, SGR.id.sg_hongbao_list_item_button));
        tap(SGR.id.sg_hongbao_tab_pay);
        ListView rebirth = list(SGR.id.sg_hongbao_pay_list_view);
        // The second tab's list is requested with type 12, read back from the last params the
        // server saw for that endpoint.
        assertEquals("12", server.lastParams("/sdk/red_new/redList").get("type"));
        assertEquals("角色转生（100级）", rowText(rebirth, 0, SGR.id.sg_hongbao_list_item_title));
        tap(SGR.id.sg_hongbao_tab_invite);
        ListView level = list(SGR.id.sg_hongbao_invite_list_view);
        assertEquals(3, level.getAdapter().getCount());
        assertEquals("领取", rowText(level, 1, SGR.id.sg_hongbao_list_item_button));
        assertEquals("未达成", rowText(level, 2, SGR.id.sg_hongbao_list_item_button));

        ViewGroup grab = (ViewGroup) root.findViewById(SGR.id.sg_hongbao_guafen_item1_ly);
        // the panel itself shows only when its list lands before the intro's fade ends
        waitFor("the grab-packet list", () -> "瓜分红包".equals(text(grab, SGR.id.sg_hongbao_guafen_item_title)));

        // This button switches to the lucky-packet list, whose first row is then read.
        tap(SGR.id.sg_hongbao_router_view_go_snatch);
        ListView lucky = list(SGR.id.sg_hongbao_snatch_hongbao_list);
        assertEquals("幸运红包", rowText(lucky, 0, SGR.id.sg_hongbao_lucky_tips));
    }

    @Test
    public void receiveRedPacket() {
        open();
        receiveFirstLevelPacket();
        // The server balance is checked directly first; the UI balance is awaited separately
        // because its refresh arrives later.
        assertEquals(1, server.redBalanceOf(GameServer.SEED_USER));
        waitFor("balance", () -> text(root, SGR.id.sg_hongbao_userinfo_amount_tv).equals("余额：￥1"));
        assertEquals("已领取", rowText(list(SGR.id.sg_hongbao_invite_list_view), 0, SGR.id.sg_hongbao_list_item_button));

        View grab = root.findViewById(SGR.id.sg_hongbao_guafen_item1_ly);
        // Grabbing the shared packet adds one more to the balance, taking it from 1 to 2.
        click(grab, SGR.id.sg_hongbao_guafen_item_btn);
        waitFor("grab balance", () -> text(root, SGR.id.sg_hongbao_guafen_amount).equals("余额：￥2"));
        assertEquals("已领取", text(grab, SGR.id.sg_hongbao_guafen_item_btn));
    }

    @Test
    public void bindInviteCode() {
        // addPlayer returns the new player's invite code, which is typed in and must reach the
        // server unchanged as the code param.
        String code = server.addPlayer("zvfriend02", "zv654321");
        open();
        tap(SGR.id.sg_hongbao_setting_btn);
        tap(SGR.id.sg_hongbao_setting_bindding_invite_person);
        type(root, SGR.id.sg_hongbao_input_text, code);
        maskTap(SGR.id.sg_hongbao_input_box_confrim);
        waitMessage("绑定成功");
        assertEquals(code, server.lastParams("/sdk/red_new/bindInvite").get("code"));

        // Reopening makes a new panel whose settings page must now show the binding as done.
        open();
        tap(SGR.id.sg_hongbao_setting_btn);
        assertEquals(View.VISIBLE, root.findViewById(SGR.id.sg_hongbao_setting_bindding_invite_person_endTv).getVisibility());
        tap(SGR.id.sg_hongbao_setting_bindding_invite_person);
        assertEquals("您已绑定邀请人", message());
    }

    @Test
    public void bindWeChat() throws Exception {
        open();
        tap(SGR.id.sg_hongbao_setting_btn);
        assertEquals(View.VISIBLE, root.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat_image).getVisibility());
        tap(SGR.id.sg_hongbao_setting_bindding_wechat);
        // Tapping the WeChat entry puts the bind URL on the mask; authorizeWeChat completes the
        // binding on the server through that URL.
        String bindUrl = bindUrlShown();
        assertTrue(bindUrl, bindUrl.startsWith(AppHarness.domain() + "/sdk/red/h5BindWx?ticket="));
        authorizeWeChat(bindUrl);
        // Closing the mask and backing out of settings, then tapping the settings button again,
        // lets the page show the bound state, which is awaited rather than read at once.
        maskTap(SGR.id.sg_hongbao_close);
        click(root.findViewById(SGR.id.sg_hongbao_home_setting), SGR.id.sg_hongbao_back);
        idle(600);
        tap(SGR.id.sg_hongbao_setting_btn);
        waitFor("bound", () -> root.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat_endTv).getVisibility() == View.VISIBLE);
        tap(SGR.id.sg_hongbao_setting_bindding_wechat);
        assertEquals("您已绑定微信", message());
    }

    @Test
    public void withdrawAmountsAndWithdraw() throws Exception {
        open();
        receiveFirstLevelPacket();
        // Dismisses the receive success message so it does not cover the home page's buttons.
        maskTap(SGR.id.sg_hongbao_input_box_confrim);
        View home = root.findViewById(SGR.id.sg_hongbao_route_page_home);
        click(home, SGR.id.sg_hongbao_go_withdraw_page_btn);
        idle(600);
        View page = root.findViewById(SGR.id.sg_hongbao_route_page_withdraw);
        ViewGroup amounts = (ViewGroup) page.findViewById(SGR.id.sg_hongbao_withdraw_choose_group);
        // The withdraw page builds its three amount choices only after its amount list answers.
        waitFor("amounts", () -> amounts.getChildCount() == 3);
        assertEquals("5元", text(amounts.getChildAt(1), SGR.id.sg_hongbao_withdraw_item_tv));
        assertEquals("红包余额满1元即可提现至微信", text(page, SGR.id.sg_hongbao_rule_tv));
        assertEquals("未绑定", text(page, SGR.id.sg_hongbao_width_is_bind_wechat_tv));
        // Child 0 is the amount the server later sees as "1", which equals the balance of 1, so
        // the withdrawal empties it to 0.
        click(amounts.getChildAt(0), SGR.id.sg_hongbao_withdraw_item_tv);

        // The first confirm, made without WeChat bound, gives a prompt and a bind QR; only the
        // second confirm, after authorizing, withdraws.
        click(page, SGR.id.sg_hongbao_withdraw_confirm_btn);
        waitMessage("请先绑定微信");
        waitFor("bind QR", () -> bindUrlShown().contains("/sdk/red/h5BindWx"));
        authorizeWeChat(bindUrlShown());
        maskTap(SGR.id.sg_hongbao_close);

        click(page, SGR.id.sg_hongbao_withdraw_confirm_btn);
        waitMessage("提现成功");
        assertEquals("1", server.lastParams("/sdk/red_new/amount").get("amount"));
        assertEquals(0, server.redBalanceOf(GameServer.SEED_USER));
        waitFor("balance", () -> text(root, SGR.id.sg_hongbao_userinfo_amount_tv).equals("余额：￥0"));
        assertEquals("已绑定", text(page, SGR.id.sg_hongbao_width_is_bind_wechat_tv));
    }

    @Test
    public void walletRecords() {
        open();
        receiveFirstLevelPacket();
        maskTap(SGR.id.sg_hongbao_input_box_confrim);
        click(root.findViewById(SGR.id.sg_hongbao_route_page_home), SGR.id.sg_hongbao_detail_btn);
        idle(600);
        ListView records = list(SGR.id.sg_hongbao_detail_list);
        // The records page asks for page 1; after one receive it lists a single +1 entry.
        assertEquals("1", server.lastParams("/sdk/red_new/walletList").get("page"));
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("角色等级达到10级", rowText(records, 0, SGR.id.sg_hongbao_detail_list_item_title));
        assertEquals("+1", rowText(records, 0, SGR.id.sg_hongbao_detail_list_item_money_text));
        assertEquals("已到账", rowText(records, 0, SGR.id.sg_hongbao_detail_list_item_status_text));
    }

    @Test
    public void contactPage() {
        open();
        click(root.findViewById(SGR.id.sg_hongbao_route_page_home), SGR.id.sg_hongbao_contact_btn);
        idle(600);
        WebView web = (WebView) root.findViewById(SGR.id.sg_hongbao_contact_webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHarness.domain() + "/sdk/setting/qiyu?"));
        assertTrue(url, url.contains("server_id=7") && url.contains("role_id=r7"));
    }

    @Test
    public void rulesOfReceiveWithdrawAndInvite() throws Exception {
        open();
        tap(SGR.id.sg_hongbao_tab_invite);
        View button = row(list(SGR.id.sg_hongbao_invite_list_view), 0).findViewById(SGR.id.sg_hongbao_list_item_button);
        // Two quick clicks send two receive requests, yet the balance stays at 1, so the server
        // grants the same packet only once.
        button.performClick();
        button.performClick();
        waitFor("two receives", () -> server.hits("/sdk/red_new/receive") == 2
                && text(root, SGR.id.sg_hongbao_userinfo_amount_tv).equals("余额：￥1"));
        assertEquals(1, server.redBalanceOf(GameServer.SEED_USER));

        maskTap(SGR.id.sg_hongbao_input_box_confrim);
        View home = root.findViewById(SGR.id.sg_hongbao_route_page_home);
        click(home, SGR.id.sg_hongbao_go_withdraw_page_btn);
        idle(600);
        View page = root.findViewById(SGR.id.sg_hongbao_route_page_withdraw);
        ViewGroup amounts = (ViewGroup) page.findViewById(SGR.id.sg_hongbao_withdraw_choose_group);
        waitFor("amounts", () -> amounts.getChildCount() == 3);
        // Child 1 is the 5-yuan choice, more than the balance of 1, so after binding the confirm
        // is refused and the balance is unchanged.
        click(amounts.getChildAt(1), SGR.id.sg_hongbao_withdraw_item_tv);
        click(page, SGR.id.sg_hongbao_withdraw_confirm_btn);
        waitMessage("请先绑定微信");
        waitFor("bind QR", () -> bindUrlShown().contains("/sdk/red/h5BindWx"));
        authorizeWeChat(bindUrlShown());
        maskTap(SGR.id.sg_hongbao_close);
        click(page, SGR.id.sg_hongbao_withdraw_confirm_btn);
        waitMessage("余额不足");
        assertEquals(1, server.redBalanceOf(GameServer.SEED_USER));
        maskTap(SGR.id.sg_hongbao_input_box_confrim);

        click(page, SGR.id.sg_hongbao_back);
        idle(600);
        tap(SGR.id.sg_hongbao_setting_btn);
        tap(SGR.id.sg_hongbao_setting_bindding_invite_person);
        // A code that no player holds is refused with its own message.
        type(root, SGR.id.sg_hongbao_input_text, "ZV99999");
        maskTap(SGR.id.sg_hongbao_input_box_confrim);
        waitMessage("邀请码不存在");
    }

    @Test
    public void endedCampaignClosesThePanel() {
        open();
        // The campaign ends after open(), so the intro's data loaded normally and only later
        // requests get the ended answer.
        server.endCampaign();
        View home = root.findViewById(SGR.id.sg_hongbao_route_page_home);
        click(home, SGR.id.sg_hongbao_go_withdraw_page_btn);
        // Waits until the amount list has been requested once, so the withdraw page has its answer
        // before confirm is clicked.
        waitFor("2002", () -> server.hits("/sdk/red_new/amountList") == 1);
        idle(600);
        View page = root.findViewById(SGR.id.sg_hongbao_route_page_withdraw);
        click(page, SGR.id.sg_hongbao_withdraw_confirm_btn);
        assertEquals("活动已结束", message());
        maskTap(SGR.id.sg_hongbao_input_box_confrim);
        click(page, SGR.id.sg_hongbao_back);
        idle(600);
        tap(SGR.id.sg_hongbao_tab_pay);
        assertEquals("活动已结束", message());
        // Two list requests in all, the one from opening and the one from the pay tab, and no
        // withdrawal request: confirm never reached the amount endpoint.
        assertEquals(2, server.hits("/sdk/red_new/redList"));
        assertFalse(server.hits("/sdk/red_new/amount") > 0);
    }
}
