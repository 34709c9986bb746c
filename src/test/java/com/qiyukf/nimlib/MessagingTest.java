/*
 * Checks message handling through MsgService, MessageReceiver and the message store. UICore and
 * NimService are joined as in ImLinkTest, and an observer collects every received message.
 * Incoming messages are pushed by the server, and those pushed before login are replayed by the
 * sync that follows it. They are checked in MsgDBHelper's store, in the staff session's recent
 * contact and unread count, and in the NotificationManager shadow. Other tests cover system
 * messages and custom notifications, an attachment downloaded from NosServer, and the direction
 * chosen by MessageReceiver.toMessage. The last test shows that the session being chatted in is
 * left out of unread counts and notifications. Waits go through LinkHarness.await, which idles the
 * main looper.
 */
package com.qiyukf.nimlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.qiyukf.nimlib.LinkHarness.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.config.SDKConfigProvider;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.SystemMessageService;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.sdk.msg.model.SystemMessage;
import com.qiyukf.nimlib.service.NimService;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.nimlib.session.MessageReceiver;
import com.qiyukf.nimlib.session.MsgDBHelper;
import com.qiyukf.nimlib.session.MsgHelper;
import com.qiyukf.nimlib.session.RecentContactImpl;
import com.qiyukf.nimlib.util.file.FileDownloadManager;
import com.qiyukf.standin.ImServer;
import com.qiyukf.standin.NosServer;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Messages through MsgService, MessageReceiver and the message store, with UICore and NimService
 * joined as in ImLinkTest, against the stand-in IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingTest {

    private static final String APP_KEY = "cs-standin-appkey";
    private static final String ACCOUNT = "alice";
    private static final String TOKEN = "tk-alice";
    /**
     * The peer of every Ysf session in these tests.
     */
    private static final String STAFF = "staff";

    private ImServer server;
    private ServiceController<NimService> service;
    /**
     * Every message delivered to observeReceiveMessage, in arrival order; tests wait on its size.
     */
    private final List<IMMessage> received = Collections.synchronizedList(new ArrayList<IMMessage>());
    private final Observer<List<IMMessage>> receiver = received::addAll;

    /** A call's answer. */
    static class Answer<T> extends RequestCallbackWrapper<T> {
        /**
         * code stays null until onResult runs; value is written first, so it is visible once code
         * is set.
         */
        volatile Integer code;
        volatile T value;

        @Override
        public void onResult(int code, T result, Throwable exception) {
            value = result;
            this.code = code;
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
        SDKCache.init(app, addresses);
        BaseSdk.init(app, new SDKConfigProvider(APP_KEY));
        SDKState.determineProcess(app);
        // No session is marked as being chatted in, so pushed messages count as unread and raise a
        // notification; the last test sets it to the staff session.
        SDKState.setChattingAccount("");
        service = LinkHarness.bindNimService();
        UICore.sharedInstance().startup();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiver, true);
    }

    @After
    public void tearDown() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiver, false);
        UICore.sharedInstance().shutdown();
        service.destroy();
        server.stop();
    }

    private void login() {
        Answer<Object> answer = new Answer<>();
        UICore.sharedInstance().login(new Transaction(answer), new LoginInfo(ACCOUNT, TOKEN, APP_KEY));
        // Waits for both the answer and the LOGINED status before checking the code.
        await("login", 10, () -> answer.code != null && SDKState.getStatus() == StatusCode.LOGINED);
        assertEquals(Integer.valueOf(200), answer.code);
    }

    /** A Ysf message from the staff to this account. */
    private static Property fromStaff(String uuid, String body) {
        Property msg = new Property();
        msg.put(Tag.ReceiverType, SessionTypeEnum.Ysf.getValue());
        msg.put(Tag.ReceiverAccount, ACCOUNT);
        msg.put(Tag.fromAccount, STAFF);
        msg.put(Tag.type, 0);
        msg.put(Tag.body, body);
        msg.put(Tag.msgid_client, uuid);
        return msg;
    }

    /** The staff session's unread count, once its recent contact shows this message. */
    private static int unreadOfStaff(String lastUuid) {
        // The recent contact is updated after delivery, so the query repeats until its last
        // message is lastUuid; only then is the unread count read.
        await("recent contact", 5, () -> {
            RecentContactImpl recent = MsgDBHelper.queryRecentContact(STAFF, SessionTypeEnum.Ysf);
            return recent != null && lastUuid.equals(recent.getRecentMessageId());
        });
        return MsgDBHelper.queryRecentContact(STAFF, SessionTypeEnum.Ysf).getUnreadCount();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aSentMessageIsStoredWithTheServersId() {
        login();
        IMMessage message = MessageBuilder.createTextMessage(STAFF, SessionTypeEnum.Ysf, "hello");
        Answer<Void> answer = new Answer<>();
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(answer);
        await("send answer", 10, () -> answer.code != null);

        assertEquals(Integer.valueOf(200), answer.code);
        ImServer.Stored stored = server.talks(STAFF).get(0);
        assertEquals("hello", stored.msg.get(Tag.body));
        // The talk reached the server on service id 101.
        assertEquals(101, stored.sid);
        IMMessageImpl saved = MsgDBHelper.queryMessageByUuid(message.getUuid());
        // The stored message takes its server id and time from the server's copy, with status
        // success and direction Out.
        assertEquals(stored.serverId, saved.getServerId());
        assertEquals(stored.msg.getLong(Tag.time), saved.getTime());
        assertEquals(MsgStatusEnum.success, saved.getStatus());
        assertEquals(MsgDirectionEnum.Out, saved.getDirect());
    }

    @Test
    public void pushedMessagesAreStoredCountedUnreadAndNotified() {
        // pushed while offline: replayed on the sync after login
        server.pushMessage(ACCOUNT, fromStaff("m1", "您好"));
        login();
        // The message pushed before login arrives through the sync.
        await("synced message", 10, () -> received.size() == 1);
        // one without a client id gets one generated
        server.pushMessage(ACCOUNT, fromStaff(null, "在吗"));
        await("pushed message", 10, () -> received.size() == 2);

        String generated = received.get(1).getUuid();
        // A generated id of 32 characters was given to the message pushed without msgid_client,
        // and its content is stored under it.
        assertEquals(32, generated.length());
        assertEquals("在吗", MsgDBHelper.queryMessageByUuid(generated).getContent());
        IMMessageImpl saved = MsgDBHelper.queryMessageByUuid("m1");
        assertEquals("您好", saved.getContent());
        assertEquals(MsgDirectionEnum.In, saved.getDirect());
        assertEquals(STAFF, saved.getSessionId());
        // Both messages count as unread because no session is being chatted in; the recent
        // contact's last message is the second one.
        assertEquals(2, unreadOfStaff(generated));
        // The notification carries the text of the latest message.
        assertEquals("在吗", shadowOf(notifications()).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void aResentDuplicateIsDropped() {
        login();
        server.pushMessage(ACCOUNT, fromStaff("d1", "first"));
        Property again = fromStaff("d1", "again");
        // resendFlag marks the second push as a resend of d1: it is acknowledged with a mark-read
        // but not delivered or stored a second time.
        again.put(Tag.resendFlag, 1);
        long second = server.pushMessage(ACCOUNT, again);
        // Waiting for the second push's mark-read shows it was handled before the test checks that
        // only one message arrived.
        assertTrue(server.await(5000, () -> server.markReads().contains(second)));
        await("first message", 5, () -> received.size() == 1);

        assertEquals(1, received.size());
        assertEquals("first", MsgDBHelper.queryMessageByUuid("d1").getContent());
        assertEquals(1, unreadOfStaff("d1"));
    }

    @Test
    public void systemMessagesAreQueriedMarkedAndCleared() {
        login();
        List<CustomNotification> commands = Collections.synchronizedList(new ArrayList<CustomNotification>());
        Observer<CustomNotification> commandObserver = commands::add;
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, true);
        // Three system messages of types 5, 6 and 102, each using its type as its time. One
        // reaches the custom-notification observer, and two are stored as unread system messages.
        for (int type : new int[]{5, 6, 102}) {
            Property msg = new Property();
            msg.put(SystemMsgTag.type, type);
            msg.put(SystemMsgTag.time, type);
            msg.put(SystemMsgTag.fromAccount, STAFF);
            msg.put(SystemMsgTag.msg, "type " + type);
            msg.put(SystemMsgTag.attach, "{\"cmd\":0}");
            // Each is pushed as service 101, command 3, with the property packed as the body.
            server.push(ACCOUNT, 101, 3, new Pack().putMarshallable(msg));
        }
        await("command", 10, () -> commands.size() == 1);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, false);
        assertEquals(SessionTypeEnum.Ysf, commands.get(0).getSessionType());

        SystemMessageService messages = NIMClient.getService(SystemMessageService.class);
        assertEquals(2, messages.querySystemMessageUnreadCountBlock());
        List<SystemMessage> list = query(messages);
        // The first result is the type 6 message, and the second starts in the init status.
        assertEquals("type 6", list.get(0).getContent());
        assertEquals(SystemMessageStatus.init, list.get(1).getStatus());

        // The status change persists, as a fresh query shows passed.
        messages.setSystemMessageStatus(list.get(1).getMessageId(), SystemMessageStatus.passed);
        assertEquals(SystemMessageStatus.passed, query(messages).get(1).getStatus());
        // Clearing removes the stored messages, and the reset brings the unread count back to 0.
        messages.clearSystemMessages();
        messages.resetSystemMessageUnreadCount();
        assertTrue(query(messages).isEmpty());
        assertEquals(0, messages.querySystemMessageUnreadCountBlock());
    }

    /**
     * Runs the asynchronous system-message query and waits for its answer, returning the list it
     * delivered.
     */
    private static List<SystemMessage> query(SystemMessageService messages) {
        Answer<List<SystemMessage>> answer = new Answer<>();
        messages.querySystemMessages(0, 10).setCallback(answer);
        await("system messages", 5, () -> answer.code != null);
        return answer.value;
    }

    @Test
    public void anAttachmentIsDownloadedWithProgress() throws Exception {
        NosServer nos = NosServer.start();
        List<AttachmentProgress> progress = Collections.synchronizedList(new ArrayList<AttachmentProgress>());
        Observer<AttachmentProgress> progressObserver = progress::add;
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, true);
        try {
            // 64 KiB of bytes from a seeded Random, so the downloaded file can be compared byte
            // for byte.
            byte[] data = new byte[64 * 1024];
            new Random(7).nextBytes(data);
            nos.putObject("nim", "file1", data);
            IMMessageImpl message = new IMMessageImpl();
            message.setUuid("f1");
            message.setMsgType(6);
            // The attachment JSON gives name, size, md5, extension and the URL of the object
            // stored above.
            message.setAttachStr("{\"name\":\"a.bin\",\"size\":" + data.length + ",\"md5\":\"f1md5\",\"ext\":\"bin\",\"url\":\""
                    + nos.baseUrl() + "/nim/file1\"}");
            List<IMMessage> done = new ArrayList<>();
            // its own progress events may come after the status has turned transferred, and are then dropped
            FileDownloadManager.getInstance().setDownloadListener(new FileDownloadManager.DownloadListener() {
                @Override
                public void onSuccess(IMMessage m) {
                    done.add(m);
                }

                @Override
                public void onFail(IMMessage m) {
                    // A failed download fails the test at once.
                    throw new AssertionError("download failed");
                }

                @Override
                public void onProgress(AttachmentProgress p) {
                }
            });
            FileDownloadManager.getInstance().download(message);
            await("download", 10, () -> !done.isEmpty());

            // The attachment's path points at the saved file, whose bytes must equal the stored
            // data.
            String path = ((FileAttachment) message.getAttachment()).getPath();
            assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
            // The observer saw more than one progress event, and the last one reports all 65536
            // bytes as both transferred and total under uuid f1.
            assertTrue(progress.size() > 1);
            AttachmentProgress last = progress.get(progress.size() - 1);
            assertEquals("f1", last.getUuid());
            assertEquals(data.length, last.getTransferred());
            assertEquals(data.length, last.getTotal());
        } finally {
            // Runs even when an assertion fails, so the observer, the listener and NosServer do
            // not carry into later tests.
            NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, false);
            FileDownloadManager.getInstance().setDownloadListener(null);
            nos.stop();
        }
    }

    @Test
    public void aMessageFromThisAccountIsOutgoingUnlessSentToItselfFromAnotherKindOfClient() {
        // No login here: toMessage is called directly, with auth info set so that ACCOUNT is the
        // current account.
        SDKCache.setAuthInfo(new LoginInfo(ACCOUNT, TOKEN, APP_KEY));
        Property toStaff = fromStaff("r1", "x");
        toStaff.put(Tag.fromAccount, ACCOUNT);
        toStaff.put(Tag.ReceiverAccount, STAFF);
        Property toSelf = toStaff.duplicate();
        toSelf.put(Tag.ReceiverAccount, ACCOUNT);

        // A message from STAFF is incoming, and one from ACCOUNT to STAFF is outgoing.
        assertEquals(MsgDirectionEnum.In, MessageReceiver.toMessage(fromStaff("r0", "x"), false, false).getDirect());
        assertEquals(MsgDirectionEnum.Out, MessageReceiver.toMessage(toStaff, false, false).getDirect());
        toSelf.put(Tag.clientType, 1);
        // From ACCOUNT to itself, client type 1 gives Out and client type 16 gives In.
        assertEquals(MsgDirectionEnum.Out, MessageReceiver.toMessage(toSelf, false, false).getDirect());
        toSelf.put(Tag.clientType, 16);
        assertEquals(MsgDirectionEnum.In, MessageReceiver.toMessage(toSelf, false, false).getDirect());
    }

    @Test
    public void messagesOfTheSessionBeingChattedInAreNotCountedUnread() {
        login();
        // makeChattingAccount builds the key for the staff Ysf session; with it set, a message in
        // that session is neither counted unread nor notified.
        SDKState.setChattingAccount(MsgHelper.makeChattingAccount(STAFF, SessionTypeEnum.Ysf.getValue()));
        server.pushMessage(ACCOUNT, fromStaff("c1", "hi"));
        await("message", 10, () -> received.size() == 1);

        assertEquals(0, unreadOfStaff("c1"));
        assertEquals(0, shadowOf(notifications()).size());
    }
}
