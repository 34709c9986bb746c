package com.zentavo.mobile.dialog;

import static com.renneto.mic.and.AppHarness.click;
import static com.renneto.mic.and.AppHarness.idle;
import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.text;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renneto.mic.and.AppHarness;
import com.renneto.mic.and.MainActivity;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.activity.SGWebViewActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGWebview;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.webui.activity.WebViewJsInterfaceImp;
import com.zentavo.standin.GameServer;

import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SGHongbaoDialogTest {

    private GameServer server;
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
        activity = launch().get();
        SGControlCenter.getInstance().doAccountLogin(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        waitFor("login", () -> SGBaseInfo.gSessionObj != null);
        WebViewJsInterfaceImp page = (WebViewJsInterfaceImp) shadowOf((WebView) activity.getWebview())
                .getJavascriptInterface(SGWebview.JS_NAME);
        page.sgSubmitExtendData("{\"dataType\":\"3\",\"serverId\":\"7\",\"serverName\":\"七区\",\"roleId\":\"r7\","
                + "\"roleName\":\"剑客\",\"roleLevel\":\"30\",\"moneyNum\":\"0\",\"rolePower\":100}");
        waitFor("role in game", () -> server.hits("/sdk/user/roleReport") == 1);
    }

    private ListView open() {
        SGHongbaoDialog dialog = SGHongbaoDialog.getInstance(activity);
        dialog.show();
        root = dialog.getWindow().getDecorView();
        waitFor("pages", () -> root.findViewById(SGR.id.text_hongbao_amount) != null);
        ListView tasks = (ListView) root.findViewById(SGR.id.list_view);
        waitFor("tasks", () -> !text(root, SGR.id.text_sg_remaining_money).equals("元"));
        assertEquals(6, tasks.getAdapter().getCount());
        waitFor("user", () -> text(root, SGR.id.text_hongbao_amount).startsWith("¥"));
        return tasks;
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(SGR.id.sg_toast_tv)).getText().toString();
    }

    /** The decor of the newest showing dialog of type (game-entry notices may pop up over it), or null. */
    private static View shown(Class<? extends Dialog> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Exchanges the level-10 task (4th row) for 1 yuan. */
    private void exchangeLevelTask(ListView tasks) {
        assertEquals("角色等级达到10级", text(row(tasks, 3), SGR.id.text_hongbao_task_id));
        click(row(tasks, 3), SGR.id.text_hongbao_gou);
        waitFor("exchanged", () -> text(root, SGR.id.text_hongbao_amount).equals("¥1.0元"));
    }

    @Test
    public void taskListAndExchange() {
        ListView tasks = open();
        assertEquals("4元", text(root, SGR.id.text_sg_remaining_money));
        assertEquals("累计充值6元", text(row(tasks, 0), SGR.id.text_hongbao_task_id));
        assertEquals("未达成", text(row(tasks, 0), SGR.id.text_hongbao_gou));
        assertEquals("领取", text(row(tasks, 3), SGR.id.text_hongbao_gou));
        exchangeLevelTask(tasks);
        assertEquals(1, server.redBalanceOf(GameServer.SEED_USER));
        waitFor("tasks again", () -> text(root, SGR.id.text_sg_remaining_money).equals("3元"));
        assertEquals("已领取", text(row(tasks, 3), SGR.id.text_hongbao_gou));
    }

    @Test
    public void userPage() {
        open();
        assertEquals("¥0.0元", text(root, SGR.id.text_hongbao_amount));
        assertEquals("未绑定", text(root, SGR.id.text_hongbao_bang_status));
        click(root, SGR.id.layout_hongbao_user);
        assertEquals(1, ((android.support.v4.view.ViewPager) root.findViewById(SGR.id.viewpager)).getCurrentItem());
    }

    @Test
    public void walletDetails() {
        ListView tasks = open();
        click(root, SGR.id.text_hongbao_amonut_detail);
        waitFor("empty wallet", () -> toast().equals("暂无钱包明细"));
        exchangeLevelTask(tasks);
        click(root, SGR.id.text_hongbao_amonut_detail);
        waitFor("details", () -> shown(SGPackMoneyDetailsDialog.class) != null);
        View details = shown(SGPackMoneyDetailsDialog.class);
        ListView list = (ListView) details.findViewById(SGR.id.listview_packmoney_detail);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("角色等级达到10级", text(row(list, 0), SGR.id.text_packmoney_action));
        assertEquals("+1", text(row(list, 0), SGR.id.text_packmoney_money));
    }

    @Test
    public void bindWeChatThenWithdraw() throws Exception {
        exchangeLevelTask(open());
        click(root, SGR.id.text_hongbao_rechange);
        waitFor("bind prompt", () -> shown(SGMessageDialog.class) != null);
        View prompt = shown(SGMessageDialog.class);
        assertEquals("绑定微信账号才能兑换红包哦～", text(prompt, SGR.id.text_message));
        click(prompt, SGR.id.text_hongbao_dialog_bang);
        waitFor("bind page", () -> server.hits("/sdk/red/saveWeChatInfo") == 1);
        idle(300);
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SGWebViewActivity.class.getName(), bind.getComponent().getClassName());
        String url = bind.getStringExtra("url");
        assertTrue(url, url.startsWith(AppHarness.domain() + "/sdk/red/h5BindWx?ticket="));
        new URL(url + "&code=wxcode1234").openStream().close();

        click(root, SGR.id.text_hongbao_rechange);
        waitFor("withdraw dialog", () -> shown(SGHongbaoRechangeDialog.class) != null);
        View withdraw = shown(SGHongbaoRechangeDialog.class);
        ViewGroup amounts = (ViewGroup) withdraw.findViewById(SGR.id.rg_hongbao_rechange);
        assertEquals("5元", ((TextView) amounts.getChildAt(1)).getText().toString());
        amounts.getChildAt(0).performClick();
        click(withdraw, SGR.id.text_hongbao_rechange_sure);
        waitFor("withdrawn", () -> toast().equals("提现成功！"));
        assertEquals(0, server.redBalanceOf(GameServer.SEED_USER));
        waitFor("user again", () -> text(root, SGR.id.text_hongbao_amount).equals("¥0.0元"));
        assertEquals("已绑定", text(root, SGR.id.text_hongbao_bang));
    }
}
