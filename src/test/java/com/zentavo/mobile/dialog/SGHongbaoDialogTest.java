/*
 * Exercises SGHongbaoDialog end to end against a GameServer. setUp resets the server and SDK,
 * launches MainActivity, logs in the seed user and reports a role through the page's JS interface.
 * Each test then opens the dialog through open() and drives its views by SGR ids. Server state,
 * namely hit counts per path and the user's red balance, is read back to confirm that clicks
 * reached the server. Started intents and toasts are checked for navigation and messages.
 */
package com.zentavo.mobile.dialog;

import static com.renneto.mic.and.AppHarness.authorizeWeChat;
import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.decorView;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.logIn;
import static com.renneto.mic.and.AppHarness.pageJsInterface;
import static com.renneto.mic.and.AppHarness.roleJson;
import static com.renneto.mic.and.AppHarness.row;
import static com.renneto.mic.and.AppHarness.showingDialog;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.toastText;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renneto.mic.and.AppHarness;
import com.renneto.mic.and.MainActivity;
import com.zentavo.mobile.activity.SGWebViewActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGHongbaoDialogTest {

    private GameServer server;
    private MainActivity activity;
    /**
     * Set only by open(), so exchangeLevelTask and every text(root, ...) check need open() to have
     * run first.
     */
    private View root;

    @Before
    public void setUp() {
        // Called before launch(), so the activity starts only after the server and SDK have been
        // reset.
        server = AppHarness.freshServerAndSdk();
        activity = launch().get();
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        // The role is submitted the way the page would submit it; the wait then blocks until the
        // server has counted exactly one role report, so each test starts with the role already
        // known to the server.
        pageJsInterface(activity).sgSubmitExtendData(roleJson(3, "7", "七区", "r7", "剑客", "30"));
        waitFor("role in game", () -> server.hits("/sdk/user/roleReport") == 1);
    }

    private ListView open() {
        SGHongbaoDialog dialog = SGHongbaoDialog.getInstance(activity);
        dialog.show();
        root = decorView(dialog);
        // Three waits run in order: the pager's views exist, the remaining-money text differs from
        // the bare unit, and the amount gains its currency prefix. The count of 6 is asserted only
        // after the second wait, so the check never reads a list that has not loaded.
        waitFor("pages", () -> root.findViewById(SGR.id.text_hongbao_amount) != null);
        ListView tasks = (ListView) root.findViewById(SGR.id.list_view);
        waitFor("tasks", () -> !text(root, SGR.id.text_sg_remaining_money).equals("元"));
        assertEquals(6, tasks.getAdapter().getCount());
        waitFor("user", () -> text(root, SGR.id.text_hongbao_amount).startsWith("¥"));
        return tasks;
    }

    /** Exchanges the level-10 task (4th row) for 1 yuan. */
    private void exchangeLevelTask(ListView tasks) {
        // The label is asserted first because the click targets a position only; if the task order
        // changed, the test would otherwise claim the wrong task.
        assertEquals("角色等级达到10级", text(row(tasks, 3), SGR.id.text_hongbao_task_id));
        click(row(tasks, 3), SGR.id.text_hongbao_gou);
        // The exchange is done once the amount reads 1.0, up from the 0.0 that userPage checks.
        waitFor("exchanged", () -> text(root, SGR.id.text_hongbao_amount).equals("¥1.0元"));
    }

    @Test
    public void taskListAndExchange() {
        ListView tasks = open();
        // Before the exchange, 4 remains, row 0 is not yet reached and row 3 is claimable.
        assertEquals("4元", text(root, SGR.id.text_sg_remaining_money));
        assertEquals("累计充值6元", text(row(tasks, 0), SGR.id.text_hongbao_task_id));
        assertEquals("未达成", text(row(tasks, 0), SGR.id.text_hongbao_gou));
        assertEquals("领取", text(row(tasks, 3), SGR.id.text_hongbao_gou));
        exchangeLevelTask(tasks);
        // The server balance is 1, matching the ¥1.0 shown. Once the tasks reload, the remaining
        // amount drops from 4 to 3, and row 3 shows its claimed label.
        assertEquals(1, server.redBalanceOf(GameServer.SEED_USER));
        waitFor("tasks again", () -> text(root, SGR.id.text_sg_remaining_money).equals("3元"));
        assertEquals("已领取", text(row(tasks, 3), SGR.id.text_hongbao_gou));
    }

    @Test
    public void userPage() {
        open();
        assertEquals("¥0.0元", text(root, SGR.id.text_hongbao_amount));
        assertEquals("未绑定", text(root, SGR.id.text_hongbao_bang_status));
        // Tapping the user area switches the ViewPager to page index 1.
        click(root, SGR.id.layout_hongbao_user);
        assertEquals(1, ((android.support.v4.view.ViewPager) root.findViewById(SGR.id.viewpager)).getCurrentItem());

        // with WeChat installed, the page's own bind button opens the bind page
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under this name in the shadow package manager makes the
        // installed-app check see WeChat as present.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        click(root, SGR.id.text_hongbao_bang);
        // The bind flow first posts to saveWeChatInfo; the idle step comes before the started
        // intent is read, so the activity start that follows the server call has already happened.
        waitFor("bind page", () -> server.hits("/sdk/red/saveWeChatInfo") == 1);
        idle(300);
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SGWebViewActivity.class.getName(), bind.getComponent().getClassName());
    }

    @Test
    public void walletDetails() {
        ListView tasks = open();
        click(root, SGR.id.text_hongbao_amonut_detail);
        // With nothing exchanged yet, the detail link only shows a toast. After one exchange it
        // opens the details dialog with a single +1 row for the level task.
        waitFor("empty wallet", () -> "暂无钱包明细".equals(toastText()));
        exchangeLevelTask(tasks);
        click(root, SGR.id.text_hongbao_amonut_detail);
        waitFor("details", () -> showingDialog(SGPackMoneyDetailsDialog.class) != null);
        View details = decorView(showingDialog(SGPackMoneyDetailsDialog.class));
        ListView list = (ListView) details.findViewById(SGR.id.listview_packmoney_detail);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("角色等级达到10级", text(row(list, 0), SGR.id.text_packmoney_action));
        assertEquals("+1", text(row(list, 0), SGR.id.text_packmoney_money));
    }

    @Test
    public void bindWeChatThenWithdraw() throws Exception {
        exchangeLevelTask(open());
        // Tapping withdraw while unbound shows the bind prompt instead of the withdraw dialog.
        click(root, SGR.id.text_hongbao_rechange);
        waitFor("bind prompt", () -> showingDialog(SGMessageDialog.class) != null);
        View prompt = decorView(showingDialog(SGMessageDialog.class));
        assertEquals("绑定微信账号才能兑换红包哦～", text(prompt, SGR.id.text_message));
        click(prompt, SGR.id.text_hongbao_dialog_bang);
        waitFor("bind page", () -> server.hits("/sdk/red/saveWeChatInfo") == 1);
        idle(300);
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SGWebViewActivity.class.getName(), bind.getComponent().getClassName());
        String url = bind.getStringExtra("url");
        // The bind URL must be the domain's h5BindWx path carrying a ticket; authorizeWeChat
        // completes binding on that URL, so the second withdraw tap opens the withdraw dialog.
        assertTrue(url, url.startsWith(AppHarness.domain() + "/sdk/red/h5BindWx?ticket="));
        authorizeWeChat(url);

        click(root, SGR.id.text_hongbao_rechange);
        waitFor("withdraw dialog", () -> showingDialog(SGHongbaoRechangeDialog.class) != null);
        View withdraw = decorView(showingDialog(SGHongbaoRechangeDialog.class));
        ViewGroup amounts = (ViewGroup) withdraw.findViewById(SGR.id.rg_hongbao_rechange);
        // Only option 1's label is checked. Option 0 is chosen, and the balance falling from 1 to
        // 0 shows that the withdrawal took the whole exchanged amount.
        assertEquals("5元", ((TextView) amounts.getChildAt(1)).getText().toString());
        amounts.getChildAt(0).performClick();
        click(withdraw, SGR.id.text_hongbao_rechange_sure);
        waitFor("withdrawn", () -> "提现成功！".equals(toastText()));
        assertEquals(0, server.redBalanceOf(GameServer.SEED_USER));
        // The user page refreshes to 0.0, and the bind text switches to its bound label.
        waitFor("user again", () -> text(root, SGR.id.text_hongbao_amount).equals("¥0.0元"));
        assertEquals("已绑定", text(root, SGR.id.text_hongbao_bang));
    }
}
