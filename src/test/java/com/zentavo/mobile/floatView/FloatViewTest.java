/*
 * Tests of the floating ball that appears once a player enters the game, and of the older ball's
 * menu. A touch helper sends a down and up pair at local point (5, 5) and idles. openMenu taps at
 * most twice, because the first tap may only reveal a tucked ball. Tests check what the ball opens
 * under different server switches: the personal centre fragment, the red-packet dialog when
 * red_switch is on, and, for the older ball, each menu entry's web dialog and red dots, and the
 * menu shown after a drag.
 */
package com.zentavo.mobile.floatView;

import static com.renneto.mic.and.AppHarness.enterGame;
import static com.renneto.mic.and.AppHarness.loadedUrl;
import static com.renneto.mic.and.AppHarness.showingDialog;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.renneto.mic.and.AppHarness;
import com.zentavo.mobile.activity.SGWebViewActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.widget.view.SGHomeDialog;
import com.zentavo.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private GameServer server;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The down and up events use the same time base, with up 50 ms later; the 300 ms idle lets
        // the click handling run before callers look at the views.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.idle(300);
    }

    /** A tap reveals a tucked ball; a tap on a revealed one opens its menu. */
    private static void openMenu(View ball, View menu) {
        // The loop stops as soon as the menu is visible, so a ball that is already revealed gets
        // one tap; if two taps still leave it hidden, the assert fails.
        for (int i = 0; i < 2 && menu.getVisibility() != View.VISIBLE; i++) {
            tap(ball);
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    private static int id(Activity activity, String name) {
        // Resolves an id by its resource name at run time, so the entry table below can hold plain
        // strings.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void ballShowsAfterEnteringGameAndOpensPersonalCentre() {
        Activity activity = enterGame(server);
        SGNewFloatView ball = SGNewFloatView.getInstance();
        waitFor("the float ball", () -> ball.isShowing() && ball.getContentView().isAttachedToWindow());
        // The lottery-config request carries the entered role, r1, so the ball's settings are
        // fetched for that role.
        assertEquals("r1", server.lastParams("/sdk/setting/getUserLotteryConf").get("role_id"));
        tap(ball.getContentView().findViewById(SGR.id.img_floatwindows));
        waitFor("the personal centre", () -> activity.getFragmentManager().findFragmentByTag("newPersonalCenter") != null);
    }

    @Test
    public void ballOpensRedPacketsWhenTheirSwitchIsOn() {
        server.setConfig("red_switch", 1);
        enterGame(server);
        SGNewFloatView ball = SGNewFloatView.getInstance();
        waitFor("the float ball", ball::isShowing);
        // The server's switch is stored in shared prefs under isHongbaoOpen before the tap is
        // made.
        assertEquals(1, ImageUtils.getIntKeyForValue(RuntimeEnvironment.getApplication(), "isHongbaoOpen"));
        tap(ball.getContentView().findViewById(SGR.id.img_floatwindows));
        waitFor("the red packets", () -> showingDialog(SGHongbao2Dialog.class) != null);
    }

    @Test
    public void olderBallMenuEntriesOpenTheirScreens() {
        server.setConfig("community_switch", 1);
        // The community URL points at the server's h5Popup page, so the chat entry's loaded URL
        // matches its prefix in the table.
        server.setConfig("community_url", server.baseUrl() + "/sdk/setting/h5Popup");
        server.setConfig("vip_service_switch", 1);
        Activity activity = enterGame(server);
        waitFor("the float ball", () -> SGNewFloatView.getInstance().isShowing());
        SGFloatView older = SGFloatView.getInstance();
        // The older ball is started by hand on the same activity, once the new ball is showing.
        older.startFloatView(activity);
        waitFor("the older ball", older::isShowing);
        View root = older.getContentView();
        View ball = root.findViewById(SGR.id.img_floatwindows);
        openMenu(ball, root.findViewById(SGR.id.layout_float_view_content));

        root.findViewById(SGR.id.layout_float_account_right).performClick();
        waitFor("account screen", () -> showingDialog(SGHomeDialog.class) != null);
        root.findViewById(SGR.id.layout_float_kefu_right).performClick();
        Intent kefu = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGWebViewActivity.class.getName(), kefu.getComponent().getClassName());
        assertTrue(kefu.getStringExtra("url").startsWith(server.baseUrl() + "/sdk/setting/qiyu"));
        // The screen is built from the captured intent, which lets the test check that its web
        // view loads exactly the url extra.
        Activity kefuScreen = Robolectric.buildActivity(SGWebViewActivity.class, kefu).setup().get();
        assertEquals(kefu.getStringExtra("url"), shadowOf((WebView) kefuScreen.findViewById(SGR.id.webviewxx)).getLastLoadedUrl());
        // Each row holds an entry's id name, the URL prefix its web dialog must load under the
        // server base, and an optional red-dot id; null means no dot is checked.
        String[][] webEntries = {
                {"layout_float_voucher_right", "/sdk/coupon/h5Coupon?", "text_voucher_right_red_button"},
                {"layout_float_choujiang_right", "/sdk/lottery/h5Lottery?", null},
                {"layout_float_qa_right", "/sdk/question/h5Question", "text_qa_right_red_button"},
                {"sg_right_custom_act_layout", "/sdk/custom_act/h5CustomAct", null},
                {"layout_float_chat_right", "/sdk/setting/h5Popup?", null},
                {"layout_float_vip_right", "/sdk/setting/h5Vip?", null}};
        View ballDot = root.findViewById(SGR.id.text_float_red_button);
        // The ball's own dot shows before any entry is opened; after every entry has been visited
        // it must be gone.
        assertEquals(View.VISIBLE, ballDot.getVisibility());
        for (String[] entry : webEntries) {
            View dot = entry[2] == null ? null : root.findViewById(id(activity, entry[2]));
            if (dot != null) {
                assertEquals(entry[2], View.VISIBLE, dot.getVisibility());
            }
            root.findViewById(id(activity, entry[0])).performClick();
            AppHarness.idle(200);
            // Only a showing dialog with the web view whose URL starts with base plus prefix
            // counts; the AssertionError carries the entry's id name.
            Dialog shown = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(SGR.id.webviewxx) != null
                    && loadedUrl(d).startsWith(server.baseUrl() + entry[1])).findFirst().orElseThrow(() -> new AssertionError(entry[0]));
            // Dismissing keeps this dialog from matching a later entry, since the search looks at
            // all shown dialogs.
            shown.dismiss();
            if (dot != null) {
                assertEquals(entry[2], View.GONE, dot.getVisibility());
            }
        }
        // Opening the QA entry leaves its preference at 0.
        assertEquals(0, ImageUtils.getIntKeyForValue(activity, "spQaRedPoint"));
        assertEquals(View.GONE, ballDot.getVisibility());

        long t = SystemClock.uptimeMillis();
        // Drags the ball from x=5 to x=300 over 300 ms, then idles 500 ms for it to settle; after
        // the drag, the menu that opens is the _left layout rather than the one used before.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 300, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 300, 5, 0));
        AppHarness.idle(500);
        openMenu(ball, root.findViewById(SGR.id.layout_float_view_content_left));
    }
}
