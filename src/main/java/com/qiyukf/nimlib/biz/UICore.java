/*
 * Singleton that sits on the UI side between callers and the push-side LocalAgent. Outgoing
 * requests get a client-side serial id, are pended in SendTaskManager when they have a timeout,
 * and are forwarded to the agent only while logged in. Incoming packets and unsent notices go
 * through ResponseDispatcher on a single-thread executor. Status changes arrive through onStatus,
 * which resets state, opens the database and drives SendTaskManager. A login runs in two steps:
 * login stores the pending transaction, and onLoginDone answers it.
 */
package com.qiyukf.nimlib.biz;

import android.os.SystemClock;
import android.text.TextUtils;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.TaskExecutor;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.biz.handler.ResponseDispatcher;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.task.RetryPolicy;
import com.qiyukf.nimlib.biz.task.SendRequestTask;
import com.qiyukf.nimlib.biz.task.SendTask;
import com.qiyukf.nimlib.biz.task.SendTaskManager;
import com.qiyukf.nimlib.database.NimDatabases;
import com.qiyukf.nimlib.invocation.InvocationManager;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.ipc.LocalAgent;
import com.qiyukf.nimlib.ipc.model.PacketData;
import com.qiyukf.nimlib.ipc.model.StatusChangeData;
import com.qiyukf.nimlib.push.packet.pack.Unpack;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.session.MessageManager;
import com.qiyukf.unicorn.api.SavePowerConfig;

import java.util.ArrayList;

public class UICore {

    private static final String NAME = "Response";
    /**
     * Minimum gap in milliseconds, 10 s, between two agent.checkIPCState calls.
     */
    private static final long INTERVAL = 10 * 1000;

    private static UICore instance;

    private SendTaskManager sendTaskManager;
    private TaskExecutor responseExecutor;
    private ResponseDispatcher responseDispatcher;

    private LocalAgent agent;
    private Transaction loginTrans;
    /**
     * Static, so the throttle is shared by every UICore instance and measured on the
     * elapsedRealtime clock.
     */
    private static long checkTime;
    private StatusCode status;

    /**
     * The dispatcher is built with the same executor and task manager, so responses are matched to
     * pended tasks on the single "Response" thread.
     */
    public UICore() {
        sendTaskManager = new SendTaskManager();
        responseExecutor = new TaskExecutor(NAME, TaskExecutor.singleThreadConfig, false);
        responseDispatcher = new ResponseDispatcher(false, responseExecutor, sendTaskManager);
        agent = new LocalAgent(SDKCache.getContext());
        status = StatusCode.UNLOGIN;
    }

    /**
     * The instance is created lazily, and only the first check-and-create runs under the class
     * lock.
     */
    public static UICore sharedInstance() {
        if (instance == null) {
            synchronized (UICore.class) {
                if (instance == null) {
                    instance = new UICore();
                }
            }
        }
        return instance;
    }

    public void startup() {
        responseExecutor.startup();
        sendTaskManager.startup();
        openDatabase();
    }

    /**
     * Also clears the auth info and cached messages; reset calls this and then startup, which
     * reopens the database only if an account is still cached.
     */
    public void shutdown() {
        SDKCache.setAuthInfo(null);
        MessageManager.getInstance().clear();
        responseExecutor.shutdown();
        sendTaskManager.shutdown();
        closeDatabase();
    }

    /**
     * If already logged in, the caller is answered at once with the cached auth info. Otherwise
     * the transaction is kept until onLoginDone, and a second call before then replaces it.
     */
    public void login(Transaction transaction, LoginInfo loginInfo) {
        if (SDKState.getStatus() == StatusCode.LOGINED) {
            transaction.setSuccess(SDKCache.getAuthInfo());
            InvocationManager.reply(transaction);
        } else {
            SDKCache.setAuthInfo(loginInfo);
            loginTrans = transaction;
            agent.login(loginInfo);
        }
    }

    public void logout() {
        loginTrans = null;
        agent.logout();
        // The status is set to UNLOGIN before reset, so a later send sees the logged-out state.
        SDKState.setStatus(StatusCode.UNLOGIN);
        reset();
    }

    public void changeSaverMode(int mode) {
        agent.changeSaverMode(mode);
    }

    public void updateSavePowerConfig(SavePowerConfig config) {
        agent.updateSavePowerConfig(config);
    }

    /**
     * This does nothing without a pending login. Code 200 opens the database and replies with the
     * auth info; any other code clears the auth info. The transaction is cleared after the reply,
     * so each login is answered once.
     */
    public void onLoginDone(short code) {
        if (loginTrans != null) {
            loginTrans.setResult(code);
            if (code == 200) {
                openDatabase();
                loginTrans.setReply(SDKCache.getAuthInfo());
            } else {
                SDKCache.setAuthInfo(null);
            }
            InvocationManager.reply(loginTrans);
            loginTrans = null;
        }
    }

    public boolean sendRequest(Request request) {
        return sendRequest(request, RetryPolicy.DEFAULT);
    }

    public boolean sendRequest(Request request, RetryPolicy retryPolicy) {
        SendRequestTask task = new SendRequestTask(request, retryPolicy);
        return addSendTask(task);
    }

    /**
     * Returns whether the task was accepted. For example, when logged out with timeout 0, accepted
     * is false, nothing is sent, and onUnsent gets 415. When logged out with a positive timeout,
     * the task is only pended, and the return value is what pend returns.
     */
    public boolean addSendTask(SendTask task) {
        if (task == null) {
            return false;
        }

        Request request = task.getRequest();
        // Client-side ids start at 1000, which keeps them apart from push-side ids.
        request.getPacketHeader().setSerialId(SerialIdGenerator.get(false));

        boolean sent = SDKState.getStatus() == StatusCode.LOGINED;
        // tasks without a timeout are only accepted while logged in
        boolean accepted = sent;
        if (task.getTimeout() > 0) {
            accepted = sendTaskManager.pend(task);
        }

        checkIPCState();

        if (sent) {
            PacketData data = new PacketData(request);
            agent.send(data);
        }

        if (!accepted) {
            task.onUnsent((short) 415);
        }

        return accepted;
    }

    public Request retrieveRequest(Response response) {
        return sendTaskManager.retrieveRequest(response);
    }

    public void onRequestUnsent(Response.Raw raw) {
        responseDispatcher.dispatchPacket(raw);
    }

    /**
     * A packet without a body is dispatched with raw.body left unset.
     */
    public void onReceive(PacketData data) {
        Response.Raw raw = new Response.Raw();
        raw.header = data.getHeader();
        if (data.getBody() != null) {
            raw.body = new Unpack(data.getBody());
        }
        responseDispatcher.dispatchPacket(raw);
    }

    /**
     * Kicked client type and auth info are stored even when the update is then ignored.
     */
    public void onStatus(StatusChangeData data) {
        SDKState.setKickedClientType(data.kickedClientType);
        SDKCache.setAuthInfo(data.loginInfo);
        NimLog.i("uicore", "set status from " + status + " to " + data.status);
        // A drop back to CONNECTING or LOGINING is ignored while LOGINED, so status, listeners and
        // pending tasks stay as they are.
        if ((data.status == StatusCode.CONNECTING || data.status == StatusCode.LOGINING)
                && status == StatusCode.LOGINED) {
            return;
        }

        SDKState.setStatus(data.status);

        if (data.status.logined()) {
            openDatabase();
        } else if (data.status.wontAutoLogin()) {
            reset();
        } else {
            if (loginTrans != null) {
                // A pending login fails with 415 only on entering a shouldReLogin state, not while
                // already in one.
                if (!status.shouldReLogin() && data.status.shouldReLogin()) {
                    onLoginDone((short) 415);
                }
            }
        }

        // Both checks compare with the previous status, which is why status is only updated after
        // them. Leaving a logged-in state breaks pending tasks, and entering LOGINED tells the
        // task manager the login is done.
        if (status.logined() && !data.status.logined()) {
            sendTaskManager.onConnectionBroken();
        } else if (status != data.status && data.status == StatusCode.LOGINED) {
            sendTaskManager.onLogin();
        }

        status = data.status;
        NotificationCenter.notifyOnlineStatus(status);
    }

    public void onOnlineClients(ArrayList<OnlineClientImpl> clients) {
        SDKState.setClients(clients);
        NotificationCenter.notifyOtherClients(clients);
    }

    /**
     * Called on every addSendTask, but it reaches the agent at most once per INTERVAL.
     */
    public void checkIPCState() {
        long current = SystemClock.elapsedRealtime();
        if (current - checkTime > INTERVAL) {
            checkTime = current;
            agent.checkIPCState();
        }
    }

    private void reset() {
        shutdown();
        startup();
    }

    /**
     * Synchronized because it is reached from login replies, status updates and startup. It opens
     * the database only for a non-empty account that is not already open.
     */
    private synchronized void openDatabase() {
        if (!TextUtils.isEmpty(SDKCache.getAccount()) && !NimDatabases.getInstance().opened()) {
            NimDatabases.getInstance().open(SDKCache.getContext(), SDKCache.getAccount());
        }
    }

    private void closeDatabase() {
        NimDatabases.getInstance().close();
    }

}
