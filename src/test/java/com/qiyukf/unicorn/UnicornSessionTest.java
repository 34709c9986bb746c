/*
 * Drives the service layer end to end under Robolectric: each test starts a UnicornHarness with
 * its ImServer, sets a company setting and initialises UnicornImpl, then waits for the LOGINED
 * status before acting. The tests request a human staff member through SessionManager, rate the
 * session through EvaluationManager, send text or a buried point, or have the server push a
 * picture. They then check the server's records (logins, sessions, stored commands) and the
 * client's local state (message database, recent contacts, UI config). The statuses list is shared
 * between the status observer and setUp's wait, and tearDown unregisters that observer before
 * stopping the harness.
 */
package com.qiyukf.unicorn;

import static com.qiyukf.nimlib.LinkHarness.await;
import static com.qiyukf.unicorn.UnicornHarness.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.MsgDBHelper;
import com.qiyukf.nimlib.session.RecentContactImpl;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.notification.TrashMsgAttachment;
import com.qiyukf.unicorn.util.TrashHelper;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.buriedpoint.BuriedPointUtil;
import com.qiyukf.unicorn.model.SessionRequestStaffStream;
import com.qiyukf.unicorn.session.EvaluationManager;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.standin.ImServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service layer against the IM stand-in, started as the app starts it (UnicornImpl.init with
 * the manifest's settings pointed at the stand-in): the account the server made and the company
 * setting, a staff request and its assignment, an evaluation and its confirmation, a buried point.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicornSessionTest {

    /**
     * Account of the exchange every test talks to: it receives staff requests and messages, it is
     * the key for SessionManager and EvaluationManager lookups, and it is the fromAccount of the
     * pushed picture.
     */
    private static final String EXCHANGE = "kefu-1";

    private UnicornHarness harness;
    private ImServer server;
    /**
     * Filled by the online-status observer on whatever thread notifies it, while setUp's await
     * polls it from the test thread, so a CopyOnWriteArrayList is used.
     */
    private final List<StatusCode> statuses = new CopyOnWriteArrayList<>();
    /**
     * Kept as a single field so the very instance registered in setUp is the one unregistered in
     * tearDown.
     */
    private final Observer<StatusCode> statusObserver = statuses::add;

    /** An evaluation's answer. */
    static class Answer extends RequestCallbackWrapper<String> {
        /**
         * Volatile because onResult can run on another thread while the test thread polls; code
         * stays null until an answer arrives, and that null is what the awaits test.
         */
        volatile Integer code;
        volatile String message;

        @Override
        public void onResult(int code, String result, Throwable exception) {
            // message is written before the volatile code, so a poller that sees a non-null code
            // also sees the message set with it.
            message = result;
            this.code = code;
        }
    }

    @Before
    public void setUp() {
        // The harness comes first so its ImServer exists before the company setting is configured
        // and before init logs in against it.
        harness = UnicornHarness.start();
        server = harness.server;
        // The test that reads the setting back expects this dialog colour and expects the UI
        // custom flag to be on.
        server.setCompanySetting(1, "#337EFF");
        // Registered before init so the LOGINED notification raised during login cannot be missed.
        NotificationCenter.observeOnlineStatus(statusObserver, true);
        UnicornImpl.init(RuntimeEnvironment.getApplication(), APP_KEY, new YSFOptions());
        // the notification comes after UICore's login work (SDKState is LOGINED before it)
        await("login", 10, () -> statuses.contains(StatusCode.LOGINED));
    }

    @After
    public void tearDown() {
        // Undoes the registration from setUp before the harness goes down.
        NotificationCenter.observeOnlineStatus(statusObserver, false);
        harness.stop();
    }

    /**
     * Asks for a human-only staff member for EXCHANGE and returns the id of the single session the
     * server opened for it.
     */
    private long requestHumanStaff() {
        SessionRequestStaffStream stream = new SessionRequestStaffStream(EXCHANGE);
        stream.setHumanOnly(true);
        SessionManager.getInstance().requestStaff(stream);
        // Both conditions are needed: the server holding one session does not yet mean the client
        // has taken in the assignment and stored the same session id.
        await("the assignment", 10, () -> server.sessions().size() == 1
                && SessionManager.getInstance().getSessionId(EXCHANGE) == server.sessions().get(0).id);
        return server.sessions().get(0).id;
    }

    /** The attach JSON of the custom notifications the stand-in keeps for the exchange. */
    private List<JSONObject> sent(String exchange) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each stored command keeps its attach field as JSON text, in server.commands order; in
        // these tests index 0 is the staff request.
        for (ImServer.Stored stored : server.commands(exchange)) {
            out.add(new JSONObject(stored.msg.get(SystemMsgTag.attach)));
        }
        return out;
    }

    @Test
    public void initLogsInWithTheServersAccountAndReadsTheCompanySetting() {
        // The client is expected to log in exactly once, with the account the server created,
        // ysf-1.
        assertEquals(Collections.singleton("ysf-1"), server.loggedIn());
        // The company setting arrives after login, so the test waits for the UI custom flag before
        // reading the colour.
        await("the company setting", 10, () -> UIConfigManager.getInstance().isOpenUICustom());
        assertEquals("#337EFF", UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor());
    }

    @Test
    public void requestingStaffOpensASessionWithItsStaffAndEvaluationSetting() throws Exception {
        long sessionId = requestHumanStaff();
        // The first stored command is the staff request, carrying cmd 1 and the humanOnly flag set
        // by requestHumanStaff.
        JSONObject request = sent(EXCHANGE).get(0);
        assertEquals(1, request.getInt("cmd"));
        assertTrue(request.getBoolean("humanOnly"));
        // After the assignment the client holds staff type 0, the new session as its last session
        // for evaluation, and an evaluation config with two entries.
        assertEquals(0, SessionManager.getInstance().getStaffType(EXCHANGE));
        assertEquals(sessionId, EvaluationManager.getLastSessionId(EXCHANGE));
        assertEquals(2, SessionManager.getInstance().getEvaluationManager().getEvaluationConfig(EXCHANGE)
                .getEvaluationEntryList().size());
    }

    @Test
    public void anEvaluationIsSentAndConfirmedOnce() {
        long sessionId = requestHumanStaff();
        Answer first = new Answer();
        // Rates with score 5, a remark, one tag and the option's label; first receives the
        // server's reply.
        SessionManager.getInstance().getEvaluationManager().doEvaluate(EXCHANGE, 5, "很快", Collections.singletonList("回复及时"),
                "满意", 1, first);
        await("the confirmation", 10, () -> first.code != null);
        // The first evaluation is answered with code 200 and the confirmation text, and the server
        // stores the score and remark on its session.
        assertEquals(Integer.valueOf(200), first.code);
        assertEquals("感谢您的评价", first.message);
        assertEquals(5, server.sessions().get(0).evaluation);
        assertEquals("很快", server.sessions().get(0).remarks);

        // A second evaluation of the same session gets code 411 and leaves the stored score at 5
        // and the session id unchanged.
        Answer again = new Answer();
        SessionManager.getInstance().getEvaluationManager().doEvaluate(EXCHANGE, 1, "", null, "不满意", 2, again);
        await("the second answer", 10, () -> again.code != null);
        assertEquals(Integer.valueOf(411), again.code);
        assertEquals(5, server.sessions().get(0).evaluation);
        assertEquals(sessionId, server.sessions().get(0).id);
    }

    @Test
    public void aTrashWordNoticeMarksTheStoredMessage() {
        // The server flags any text containing this word.
        server.setTrashWords("违禁");
        IMMessage message = MessageBuilder.createTextMessage(EXCHANGE, SessionTypeEnum.Ysf, "这句含违禁词");
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // Polls the stored copy from the database rather than the sent object, because the trash
        // tips show up once the notice has updated the stored row.
        await("the trash-word notice", 10, () -> TrashHelper.getSendMsgTrashTips(MsgDBHelper.queryMessageByUuid(message.getUuid())) != null);
        IMMessage stored = MsgDBHelper.queryMessageByUuid(message.getUuid());
        // The flagged words are kept as a JSON array under trashWords in the stored message's
        // extension.
        assertEquals("[\"违禁\"]", stored.getExtension().optJSONArray("trashWords").toString());
        RecentContactImpl recent = MsgDBHelper.queryRecentContact(EXCHANGE, SessionTypeEnum.Ysf);
        // The recent contact shows the send as failed, and its attach string parses to a
        // TrashMsgAttachment holding the original text.
        assertEquals(MsgStatusEnum.fail, recent.getMsgStatus());
        assertEquals("这句含违禁词", ((TrashMsgAttachment) AttachObjectParser.parse(recent.getAttachStr())).getContent());
    }

    @Test
    public void aBuriedPointIsSentWithItsSession() throws Exception {
        long sessionId = requestHumanStaff();
        // requestHumanStaff left the staff request as command 0, so the buried point is expected
        // as the second stored command.
        BuriedPointUtil.onBuriedPointUtilEvent(EXCHANGE, BuriedPointUtil.AI_BOT_DIRECT_BUTTON_CLICK,
                new JSONObject().put("button", "查订单"));
        // server.await returns whether the count reached two in time, so a timeout fails the
        // assertTrue here.
        assertTrue(server.await(5000, () -> server.commands(EXCHANGE).size() == 2));
        JSONObject point = sent(EXCHANGE).get(1);
        assertEquals(4000, point.getInt("cmd"));
        assertEquals(BuriedPointUtil.AI_BOT_DIRECT_BUTTON_CLICK, point.getString("type"));
        assertEquals("查订单", point.getJSONObject("prop").getString("button"));
        // The point carries the session that was current when it was sent under sid, here the one
        // from requestHumanStaff.
        assertEquals(sessionId, point.getLong("sid"));
    }

    @Test
    public void aPictureMessageReachesTheReceiveObservers() {
        // Thread-safe list because the receive observer may be called off the test thread while
        // the await polls.
        List<IMMessage> received = new CopyOnWriteArrayList<>();
        Observer<List<IMMessage>> receiver = received::addAll;
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiver, true);
        // The finally unregisters the receiver even when the await times out.
        try {
            Property msg = new Property();
            // Builds the raw packet the server pushes: addressed to ysf-1 from EXCHANGE, type 1,
            // client id p1, with an image attachment whose url points at the server's own HTTP
            // endpoint.
            msg.put(Tag.ReceiverType, SessionTypeEnum.Ysf.getValue());
            msg.put(Tag.ReceiverAccount, "ysf-1");
            msg.put(Tag.fromAccount, EXCHANGE);
            msg.put(Tag.type, 1);
            msg.put(Tag.attach, "{\"name\":\"p.jpg\",\"size\":2048,\"md5\":\"p1md5\",\"ext\":\"jpg\",\"w\":64,\"h\":48,"
                    + "\"url\":\"" + server.httpUrl() + "/nim/p1\"}");
            msg.put(Tag.msgid_client, "p1");
            server.pushMessage("ysf-1", msg);
            await("the picture", 10, () -> received.size() == 1);
        } finally {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiver, false);
        }
        // The pushed packet reaches the observers as an image message.
        assertEquals(MsgTypeEnum.image, received.get(0).getMsgType());
        // The recent contact can be written after the observer fires, so the test waits for it
        // before checking that the unread count is one.
        await("its session counted unread", 5, () -> MsgDBHelper.queryRecentContact(EXCHANGE, SessionTypeEnum.Ysf) != null);
        assertEquals(1, MsgDBHelper.queryRecentContact(EXCHANGE, SessionTypeEnum.Ysf).getUnreadCount());
    }
}
