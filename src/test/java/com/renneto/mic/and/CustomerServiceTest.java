package com.renneto.mic.and;

import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.standin.ImServer;
import com.qiyukf.unicorn.UnicornHarness;
import com.qiyukf.unicorn.UnicornImpl;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The game's join to the customer-service SDK: the settings answer's switch starts it (logged in
 * to the IM stand-in with the account the stand-in made) or leaves it alone, and a role report
 * reaches the stand-in as the user's information.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private GameServer server;
    private UnicornHarness customerService;
    private ImServer imServer;

    @Before
    public void setUp() {
        // the harness builds the SDK's service, which runs what an earlier test left on the main
        // looper: that must happen before the game harness takes the earlier session down
        customerService = UnicornHarness.start();
        server = AppHarness.freshServerAndSdk();
        imServer = customerService.server;
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so each test's customer-service harness is
        // stopped before the next setUp starts another.
        customerService.stop();
    }

    @Test
    public void switchedOnItLogsInAndARoleReportReachesTheServer() throws Exception {
        // the game enters only once the settings answer has switched customer service on: a role
        // reported before that answer is not handed to the SDK
        MainActivity activity = AppHarness.launchAndWaitForInit(server);
        waitFor("the customer-service login", () -> imServer.loggedIn().equals(Collections.singleton("ysf-1")));
        assertEquals(UnicornHarness.APP_KEY, UnicornImpl.getAppKey());
        AppHarness.logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        AppHarness.pageJsInterface(activity).sgSubmitExtendData(AppHarness.roleJson(3, "s1", "一服", "r1", "勇者", "5"));

        waitFor("the user report", () -> !imServer.commands(UnicornHarness.APP_KEY).isEmpty());
        // Only the first command sent under the app key is read, so the role report has to be the
        // first thing the SDK sends there.
        JSONObject report = new JSONObject(imServer.commands(UnicornHarness.APP_KEY).get(0).msg.get(SystemMsgTag.attach));
        assertEquals(52, report.getInt("cmd"));
        // foreignid is the game session's uid, which holds only after the login above.
        assertEquals(SGBaseInfo.gSessionObj.getUid(), report.getString("foreignid"));
        JSONObject role = new JSONObject(report.getString("userinfo"));
        assertEquals("s1", role.getString("server_id"));
        assertEquals("r1", role.getString("role_id"));
        assertEquals("勇者", role.getString("role_name"));
        assertEquals("5", role.getString("role_level"));
        // the game's own answers to the login and the role report land before the next test
        waitFor("the game's answers", () -> SGNewFloatView.getInstance().isShowing()
                && "1".equals(ImageUtils.getStringKeyForValue(activity, "spCustomActId"))
                && ImageUtils.getIntKeyForValue(activity, "spQaRedPoint") == 1);
    }

    @Test
    public void switchedOffNothingStarts() {
        server.setConfig("qiyu_switch", 0);
        AppHarness.launch();
        waitFor("the switch read", () -> ShadowLog.getLogsForTag("zentavo").stream()
                .anyMatch(log -> "客服未开启".equals(log.msg)));
        // The short idle lets any late start show itself; without it the null context could be
        // read before the SDK would have started.
        AppHarness.idle(500);
        assertNull(UnicornImpl.getContext());
        assertTrue(imServer.received().isEmpty());
        assertEquals(0, imServer.lbsHits());
    }
}
