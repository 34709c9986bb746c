/*
 * Runs the SDK's IM link against ImServer on loopback inside Robolectric. setUp starts the server
 * with one account, points the LBS URL and default link at it, binds NimService through
 * LinkHarness and starts UICore; tearDown undoes these steps in reverse. Tests act through UICore
 * and then check both sides. On the SDK side that means the status in SDKState, the statuses
 * observed, replies and matched responses. On the server side it means hits per service and
 * command, logged-in accounts, mark-reads and issued tokens. Answers reach callbacks through the
 * main looper, so tests wait with LinkHarness.await, which idles that looper, or with server.await
 * for server-side facts. Timed paths, such as keep-alive and request timeouts, are driven by
 * advancing the shadow clock.
 */
package com.qiyukf.nimlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.qiyukf.nimlib.LinkHarness.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.constant.IAuthService.PresTag;
import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.request.talk.TalkRequest;
import com.qiyukf.nimlib.biz.request.ysf.YsfTalkRequest;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.talk.TalkResponse;
import com.qiyukf.nimlib.biz.task.SendRequestTask;
import com.qiyukf.nimlib.config.SDKConfigProvider;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.push.PushClient;
import com.qiyukf.nimlib.push.biz.request.HandshakeRequest;
import com.qiyukf.nimlib.push.biz.request.LoginRequest;
import com.qiyukf.nimlib.push.net.KeepAlive;
import com.qiyukf.nimlib.push.net.PackagePacker;
import com.qiyukf.nimlib.push.packet.encrpyte.RC4;
import com.qiyukf.nimlib.push.packet.encrpyte.RSA;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.service.NimService;
import com.qiyukf.standin.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The IM link end to end: UICore and NimService joined as the SDK joins them (LocalAgent binds
 * NimService, RemoteAgent answers), against the stand-in IM server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImLinkTest {

    /**
     * The server is given this app key and ACCOUNT with TOKEN, so a login with TOKEN is accepted
     * and any other token is refused.
     */
    private static final String APP_KEY = "cs-standin-appkey";
    private static final String ACCOUNT = "alice";
    private static final String TOKEN = "tk-alice";

    private ImServer server;
    private ServiceController<NimService> service;
    /**
     * Every online status reported to statusObserver, in order. It is synchronized because tests
     * read it while the SDK may still be adding to it.
     */
    private final List<StatusCode> statuses = Collections.synchronizedList(new ArrayList<StatusCode>());
    private final Observer<StatusCode> statusObserver = statuses::add;

    /** A call's answer, as the Transaction hands it to the caller. */
    static class Reply implements RequestCallback<Object> {
        /**
         * code stays null until an answer arrives, and tests poll it for non-null; volatile makes
         * the write visible to the polling loop.
         */
        volatile Integer code;
        volatile Object value;

        @Override
        public void onSuccess(Object param) {
            // value is written before the volatile code, so a reader that sees code set also sees
            // value.
            value = param;
            code = 200;
        }

        @Override
        public void onFailed(int code) {
            this.code = code;
        }
    }

    /** Keeps the response its request was matched with. */
    static class Task extends SendRequestTask {
        /**
         * Set by onResult, either with the matched response or, as the timeout test shows, with a
         * 408 result.
         */
        volatile Response response;

        Task(Request request) {
            super(request);
        }

        @Override
        public void onResult(Response response) {
            this.response = response;
        }
    }

    @Before
    public void setUp() {
        server = ImServer.start();
        server.setAppKey(APP_KEY);
        server.addAccount(ACCOUNT, TOKEN);
        Application app = RuntimeEnvironment.getApplication();
        ServerAddresses addresses = new ServerAddresses();
        addresses.lbs = server.lbsUrl();
        addresses.defaultLink = server.linkAddress();
        // Both the LBS URL and the default link point at the server, so address lookup and
        // connection both stay on loopback.
        SDKCache.init(app, addresses);
        BaseSdk.init(app, new SDKConfigProvider(APP_KEY));
        SDKState.determineProcess(app);
        // Resets the shared statics and makes NimService answer bindService; this has to come
        // before UICore.startup, which binds it.
        service = LinkHarness.bindNimService();
        // Registered before startup, so the CONNECTING, LOGINING, LOGINED sequence is recorded
        // from its start.
        NotificationCenter.observeOnlineStatus(statusObserver, true);
        UICore.sharedInstance().startup();
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order: observer, UICore, service, then server.
        NotificationCenter.observeOnlineStatus(statusObserver, false);
        UICore.sharedInstance().shutdown();
        service.destroy();
        server.stop();
    }

    private Reply login(String token) {
        Reply reply = new Reply();
        // The Transaction wraps the Reply, so UICore's answer lands in onSuccess or onFailed.
        UICore.sharedInstance().login(new Transaction(reply), new LoginInfo(ACCOUNT, token, APP_KEY));
        // Waits only for the answer; loginOk also waits for the LOGINED status.
        await("login answer", 10, () -> reply.code != null);
        return reply;
    }

    private void loginOk() {
        assertEquals(Integer.valueOf(200), login(TOKEN).code);
        await("LOGINED", 10, () -> SDKState.getStatus() == StatusCode.LOGINED);
    }

    /**
     * Fills the request with a session type 2 text message from ACCOUNT to "staff". It carries the
     * given client uuid, which the response echoes back so it can be matched.
     */
    private static <T extends TalkRequest> T talk(T request, String uuid) {
        Property msg = new Property();
        msg.put(Tag.ReceiverType, 2);
        msg.put(Tag.ReceiverAccount, "staff");
        msg.put(Tag.fromAccount, ACCOUNT);
        msg.put(Tag.type, 0);
        msg.put(Tag.body, "hello");
        msg.put(Tag.msgid_client, uuid);
        request.setMsg(msg);
        return request;
    }

    /**
     * Moves the shadow clock forward, then idles the given looper so that any delayed message now
     * due runs on it.
     */
    private static void advanceClock(int seconds, Looper looper) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        shadowOf(looper).idle();
    }

    @Test
    public void logsInThroughTheLbsAndTheHandshake() {
        Reply reply = login(TOKEN);
        assertEquals(Integer.valueOf(200), reply.code);
        assertEquals(ACCOUNT, ((LoginInfo) reply.value).getAccount());
        // Only the last three statuses are compared, because earlier ones may come before them in
        // the list.
        await("LOGINED", 10, () -> statuses.contains(StatusCode.LOGINED));
        assertEquals(Arrays.asList(StatusCode.CONNECTING, StatusCode.LOGINING, StatusCode.LOGINED),
                statuses.subList(statuses.size() - 3, statuses.size()));
        assertEquals(Collections.singleton(ACCOUNT), server.loggedIn());
        // A single LBS hit: the link address was fetched once before connecting.
        assertEquals(1, server.lbsHits());
    }

    @Test
    public void aRefusedLoginEndsInPwdError() {
        assertEquals(Integer.valueOf(302), login("wrong").code);
        await("PWD_ERROR", 10, () -> SDKState.getStatus() == StatusCode.PWD_ERROR);
        assertTrue(server.loggedIn().isEmpty());
        assertEquals(null, SDKCache.getAuthInfo());
    }

    @Test
    public void idleLinkIsProbedAndClosedWhenTheProbeGoesUnanswered() {
        loginOk();
        // Keep-alive runs on its own handler's looper, which advanceClock idles in place of the
        // main looper.
        KeepAlive keepAlive = ReflectionHelpers.getField(PushClient.sharedInstance(), "keepAlive");
        Looper kahb = ReflectionHelpers.<Handler>getField(keepAlive, "keepAliveHandler").getLooper();

        // After 179 s idle no probe (service 1, command 2) has been sent; one more second sends
        // the first.
        advanceClock(179, kahb);
        assertEquals(0, server.hits(1, 2));
        advanceClock(1, kahb);
        assertTrue(server.await(5000, () -> server.hits(1, 2) == 1));
        // timeKeepAlive returns to 0 once the probe is answered, and 15 s more leaves the link
        // LOGINED.
        await("keep-alive answer", 5, () -> ReflectionHelpers.<Long>getField(keepAlive, "timeKeepAlive") == 0);
        advanceClock(15, kahb);
        assertEquals(StatusCode.LOGINED, SDKState.getStatus());

        // With probes now unanswered, the next one goes out after another 180 s, and 15 s later
        // the link ends in NET_BROKEN and the server no longer lists the account.
        server.silence(1, 2, true);
        advanceClock(180, kahb);
        assertTrue(server.await(5000, () -> server.hits(1, 2) == 2));
        advanceClock(15, kahb);
        await("NET_BROKEN", 10, () -> SDKState.getStatus() == StatusCode.NET_BROKEN);
        assertTrue(server.await(5000, () -> server.loggedIn().isEmpty()));
    }

    @Test
    public void answersAreMatchedToRequestsBySerialId() {
        // sent while offline: it waits and goes out on login, under a new serial id
        Task early = new Task(talk(new YsfTalkRequest(), "uuid-early"));
        Reply earlyReply = new Reply();
        early.getRequest().setAttachment(new Transaction(earlyReply));
        UICore.sharedInstance().addSendTask(early);
        // Kept to show that the request queued while offline is sent after login under a different
        // serial id.
        short firstSerial = early.getRequest().getPacketHeader().getSerialId();
        loginOk();
        Task late = new Task(talk(new TalkRequest(), "uuid-late"));
        UICore.sharedInstance().addSendTask(late);

        // Waits for both matched responses and also for the early request's Transaction answer.
        await("answers", 10, () -> early.response != null && late.response != null && earlyReply.code != null);
        assertEquals(Integer.valueOf(200), earlyReply.code);
        for (Task task : Arrays.asList(early, late)) {
            // Each response carries its request's serial id and service id, and echoes the
            // request's msgid_client.
            assertEquals(task.getRequest().getPacketHeader().getSerialId(), task.response.serialid());
            assertEquals(task.getRequest().getServiceId(), task.response.getHeader().getServiceId());
            Property msg = ((TalkRequest) task.getRequest()).getMsg();
            assertEquals(msg.get(Tag.msgid_client), ((TalkResponse) task.response).getMsgInfo().get(Tag.msgid_client));
        }
        // The resent early request and the late one have different serial ids, so matching by
        // serial id reaches the right task.
        assertNotEquals(firstSerial, early.response.serialid());
        assertNotEquals(early.response.serialid(), late.response.serialid());
        // The server stored both messages, each once.
        assertEquals(2, server.talks("staff").size());
    }

    @Test
    public void anUnansweredRequestFailsWith408() {
        loginOk();
        // Silencing service 101 command 1 lets the talk request arrive but never be answered.
        server.silence(101, 1, true);
        Task task = new Task(talk(new YsfTalkRequest(), "uuid-lost"));
        Reply reply = new Reply();
        task.getRequest().setAttachment(new Transaction(reply));
        UICore.sharedInstance().addSendTask(task);
        assertTrue(server.await(5000, () -> server.hits(101, 1) == 1));

        // After 30 s on the shadow clock the request has failed: the Transaction gets 408, and the
        // task's response has result code 408.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        await("timeout", 10, () -> reply.code != null);
        assertEquals(Integer.valueOf(408), reply.code);
        assertEquals(408, task.response.getResCode());
    }

    @Test
    public void aLoginElsewhereKicksThisClientOut() throws Exception {
        loginOk();
        // A second client of type 2 logs in on the same account, so the server counts two logins
        // (service 2, command 2). This client then ends in KICKOUT with that type recorded and its
        // auth info cleared; try-with-resources closes the other socket after the checks.
        try (Socket other = loginElsewhere(2)) {
            await("KICKOUT", 10, () -> SDKState.getStatus() == StatusCode.KICKOUT);
            assertEquals(2, SDKState.getKickedClientType());
            assertEquals(null, SDKCache.getAuthInfo());
            assertEquals(2, server.hits(2, 2));
        }
    }

    @Test
    public void logoutTellsTheServerAndStaysOffline() {
        loginOk();
        UICore.sharedInstance().logout();
        // logout sets UNLOGIN at once; the server-side logout command and the status reported from
        // the link follow later.
        assertEquals(StatusCode.UNLOGIN, SDKState.getStatus());
        assertTrue(server.await(5000, () -> server.hits(2, 6) == 1 && server.loggedIn().isEmpty()));
        await("UNLOGIN from the link", 10, () -> statuses.get(statuses.size() - 1) == StatusCode.UNLOGIN);
    }

    @Test
    public void aDroppedLinkIsLoggedInAgain() {
        loginOk();
        server.dropConnections();
        await("NET_BROKEN", 10, () -> statuses.contains(StatusCode.NET_BROKEN));
        // NetworkKeeper's first reconnect comes 5 to 9.5 s later (java.util.Timer, real time)
        await("LOGINED again", 20, () -> statuses.get(statuses.size() - 1) == StatusCode.LOGINED);
        // Two logins counted: the first one and the automatic one after the drop.
        assertEquals(2, server.hits(2, 2));
        assertEquals(Collections.singleton(ACCOUNT), server.loggedIn());
    }

    @Test
    public void notifiesAreUnwrappedAndMarkedReadWhenHandled() {
        loginOk();
        // Three notifies: two messages on either side of one for service 99, command 9, with no
        // body.
        long handled = server.pushMessage(ACCOUNT, talk(new TalkRequest(), "n1").getMsg());
        long unhandled = server.push(ACCOUNT, 99, 9, null);
        long last = server.pushMessage(ACCOUNT, talk(new TalkRequest(), "n2").getMsg());
        // notifies are handled in order, so once the last is acked the one between has been seen
        assertTrue(server.await(5000, () -> server.markReads().contains(last)));
        // The handled message was marked read, and the notify for service 99 never was.
        assertTrue(server.markReads().contains(handled));
        assertFalse(server.markReads().contains(unhandled));
    }

    @Test
    public void storageTokensAreHandedToTheUploadManager() {
        loginOk();
        // Asks for three storage tokens; the check is "at least 3" so that extra issued tokens do
        // not fail it.
        BaseSdk.fetchTokens(3);
        assertTrue(server.await(5000, () -> server.issuedTokens().size() >= 3));
        // NosUploadManager keeps its tokens in the app key's preferences
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("NimSDK_NOS_" + APP_KEY, Context.MODE_PRIVATE);
        // Every token the server issued must appear in the saved "tokens" string; the string is
        // read again on each poll because saving happens later.
        await("tokens saved", 5, () -> {
            String tokens = saved.getString("tokens", "");
            return server.issuedTokens().stream().allMatch(t -> tokens.contains(t.token));
        });
    }

    /**
     * Another client of the account: a bare link with its own handshake and login.
     */
    private Socket loginElsewhere(int clientType) throws Exception {
        // linkAddress has the form "host:port".
        String[] address = server.linkAddress().split(":");
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
        socket.setSoTimeout(5000);
        PackagePacker packer = new PackagePacker();
        // A fresh RC4 key goes in the handshake, with its first 16 bytes RSA-encrypted under the
        // server's public key. The packer starts using the key only after the handshake is
        // answered with 200.
        byte[] key = RC4.gen();
        PublicKey serverKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(ImServer.PUBLIC_KEY)));
        assertEquals(200, exchange(socket, packer, new HandshakeRequest(1, RSA.encrypt(serverKey, key, 0, 16))));
        packer.setKey(key);
        // Login properties for another device: the given client type, its own device id and
        // ACCOUNT's valid token.
        Property pres = new Property();
        pres.put(PresTag.clientType, clientType);
        pres.put(PresTag.protocolVersion, 1);
        pres.put(PresTag.deviceId, "other-device");
        pres.put(PresTag.appKey, APP_KEY);
        pres.put(PresTag.appAccount, ACCOUNT);
        pres.put(PresTag.loginToken, TOKEN);
        LoginRequest login = new LoginRequest();
        login.setPres(pres);
        assertEquals(200, exchange(socket, packer, login));
        return socket;
    }

    /** Writes the request and returns the result code of the next packet read. */
    private static int exchange(Socket socket, PackagePacker packer, Request request) throws Exception {
        // A fixed serial id is enough because this socket has one request in flight at a time.
        request.getPacketHeader().setSerialId((short) 7);
        ByteBuffer out = packer.pack(new Request.Raw(request.getPacketHeader(), request.packRequest().getBuffer())).getBuffer();
        socket.getOutputStream().write(out.array(), 0, out.limit());
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[4096];
        // A null from unpack means no whole packet yet, so reading continues; a read that returns
        // 0 or -1 fails the test as "link closed".
        while (true) {
            int n = in.read(buffer);
            assertTrue("link closed", n > 0);
            Response.Raw raw = packer.unpack(ByteBuffer.wrap(buffer, 0, n));
            if (raw != null) {
                return raw.header.getResCode();
            }
        }
    }
}
