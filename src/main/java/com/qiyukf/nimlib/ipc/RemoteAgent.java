package com.qiyukf.nimlib.ipc;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.ipc.model.MsgCode;
import com.qiyukf.nimlib.ipc.model.PacketData;
import com.qiyukf.nimlib.ipc.model.StatusChangeData;
import com.qiyukf.nimlib.push.PushClient;
import com.qiyukf.nimlib.push.UserSession;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;

import java.util.Collections;
import java.util.List;

/**
 * The service side of the IPC: NimService hands out its binder, the UI side (LocalAgent)
 * registers its Messenger through it and sends login, logout and packets; received packets,
 * status changes and the other clients go back to that Messenger.
 */
public class RemoteAgent {

    private static final String TAG = "IPC";

    /**
     * Created once, so every bind returns the same binder and messages share one thread.
     */
    private static Messenger messenger;
    /**
     * Only one UI side at a time. A new registration replaces the previous one.
     */
    private static Messenger client;
    /**
     * Kept even after the UI unregisters, so a UI registering again also gets it.
     */
    private static StatusChangeData lastStatus;

    /**
     * For NimService.onBind; messages are handled on their own thread.
     */
    public static synchronized IBinder getBinder() {
        if (messenger == null) {
            Handler handler = new Handler(Handlers.getInstance().newThreadHandler("IPC-Service").getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onMessage(msg);
                }
            };
            messenger = new Messenger(handler);
        }
        return messenger.getBinder();
    }

    /**
     * A packet the link received, for the UI side's dispatcher.
     */
    public static void response(Response.Raw raw) {
        PacketData data = new PacketData(raw);
        for (PacketData part : split(data)) {
            send(MsgCode.MSG_RECEIVE, part);
        }
    }

    public static void onOnlineClientsChange() {
        send(MsgCode.MSG_ONLINE_CLIENTS, UserSession.getClients());
    }

    /**
     * Kept, so a UI side registering later learns the current status.
     */
    public static void onStatusChange(StatusChangeData data) {
        synchronized (RemoteAgent.class) {
            lastStatus = data;
        }
        send(MsgCode.MSG_STATUS, data);
    }

    private static void onMessage(Message msg) {
        switch (msg.what) {
            case MsgCode.MSG_REGISTER_CLIENT:
                StatusChangeData status;
                synchronized (RemoteAgent.class) {
                    // A later registration takes over from an earlier one without any unregister.
                    client = msg.replyTo;
                    status = lastStatus;
                }
                SDKState.serviceBound(true);
                NimLog.i(TAG, "ui registered");
                // Without a status yet there is nothing to replay. The clients list is sent only
                // together with a status.
                if (status != null) {
                    send(MsgCode.MSG_STATUS, status);
                    onOnlineClientsChange();
                }
                break;
            case MsgCode.MSG_UNREGISTER_CLIENT:
                // Ignored unless it comes from the currently registered client (see unregister).
                unregister(msg.replyTo);
                break;
            case MsgCode.MSG_LOGIN:
                PushClient.sharedInstance().login((LoginInfo) IPCTransport.getSerializable(msg));
                break;
            case MsgCode.MSG_LOGOUT:
                PushClient.sharedInstance().logout();
                break;
            case MsgCode.MSG_SEND:
                PacketData data = IPCTransport.getParcelable(msg);
                // null until the last chunk of a split packet has arrived, as on the UI side.
                if (data != null) {
                    PushClient.sharedInstance().send(data);
                }
                break;
            default:
                NimLog.i(TAG, "message not handled: " + msg.what);
                break;
        }
    }

    private static void send(int what, Object data) {
        Messenger to;
        synchronized (RemoteAgent.class) {
            to = client;
        }
        // With no UI registered, the event is dropped. Only the status is kept for later.
        if (to == null) {
            return;
        }
        for (int attempt = 0; ; attempt++) {
            try {
                // A fresh Message is built for each attempt.
                to.send(IPCTransport.toMessage(what, data));
                return;
            } catch (Exception e) {
                // a too large transaction is tried once more after a pause; anything else means
                // the UI side is gone
                if (attempt > 0 || !RemoteExceptionHelper.onTransactionTooLargeException(e)) {
                    NimLog.e(TAG, "send to ui failed: " + what, e);
                    unregister(to);
                    return;
                }
            }
        }
    }

    private static void unregister(Messenger which) {
        synchronized (RemoteAgent.class) {
            // Only the registered client's binder clears it, so a failed send to an older client
            // does not drop a newer one. A null which clears any client.
            if (which != null && which.getBinder() != (client == null ? null : client.getBinder())) {
                return;
            }
            client = null;
        }
        SDKState.serviceBound(false);
        NimLog.i(TAG, "ui unregistered");
    }

    /**
     * A Messenger of this process hands the Message over as is, never parcelled, so a packet goes
     * whole; across processes it goes in the chunks PacketData reassembles.
     */
    private static List<PacketData> split(PacketData data) {
        Messenger to;
        synchronized (RemoteAgent.class) {
            to = client;
        }
        return to != null && to.getBinder() instanceof Binder ? Collections.singletonList(data) : data.split();
    }
}
