/*
 * Keeps one Messenger link from the UI side to NimService. Outgoing calls become Messages that
 * either go straight to the bound remote Messenger or wait in a list. Incoming Messages are
 * handled on a handler looper of their own and routed to UICore by their what code. The fields
 * remote, binding and waiting are shared between caller threads and the connection callbacks, so
 * every read or change of them is made under the LocalAgent monitor, while the sends themselves
 * happen outside it. onBound delivers the register message ahead of the waiting ones.
 */
package com.qiyukf.nimlib.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.ipc.model.MsgCode;
import com.qiyukf.nimlib.ipc.model.PacketData;
import com.qiyukf.nimlib.ipc.model.StatusChangeData;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.service.NimService;
import com.qiyukf.unicorn.api.SavePowerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The UI side of the IPC: binds NimService, registers its Messenger with the service's
 * RemoteAgent and passes UICore's calls on; what the service sends back goes to UICore. Calls
 * made before the service is bound wait and go out in order once it is.
 */
public class LocalAgent {

    private static final String TAG = "IPC";

    private final Context context;
    /**
     * Our own Messenger, handed to the service as replyTo in the register message so that
     * RemoteAgent has somewhere to answer.
     */
    private final Messenger messenger;
    /**
     * Messages sent while remote is null, kept in call order; onBound copies and clears this list
     * under the monitor.
     */
    private final List<Message> waiting = new LinkedList<>();
    /**
     * The service's Messenger; null before the first connection and after a disconnect or a dead
     * binder.
     */
    private Messenger remote;
    /**
     * True from the start of a bind until it connects, disconnects or bindService refuses it, so
     * checkIPCState does not start a second bind.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, which leaves remote null, so sends keep waiting in the
            // list.
            if (service == null) {
                return;
            }
            onBound(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NimLog.i(TAG, "service disconnected");
            // Clearing remote makes later sends wait in the list; clearing binding lets
            // checkIPCState bind again.
            synchronized (LocalAgent.this) {
                remote = null;
                binding = false;
            }
        }
    };

    public LocalAgent(Context context) {
        this.context = context;
        // Incoming messages run on the looper of the handler that Handlers gives under the name
        // IPC-UI, not on the constructing thread.
        Handler handler = new Handler(Handlers.getInstance().newThreadHandler("IPC-UI").getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
        messenger = new Messenger(handler);
        // Binding starts at construction, so calls made right after it wait in the list until the
        // connection arrives.
        bind();
    }

    public void login(LoginInfo loginInfo) {
        send(MsgCode.MSG_LOGIN, loginInfo);
    }

    public void logout() {
        send(MsgCode.MSG_LOGOUT, null);
    }

    public void changeSaverMode(int mode) {
        send(MsgCode.MSG_SAVER_MODE, mode);
    }

    public void updateSavePowerConfig(SavePowerConfig config) {
        send(MsgCode.MSG_SAVE_CONFIG, config);
    }

    public void send(PacketData data) {
        // Each chunk from split goes as its own MSG_SEND, in order, because the receiving side
        // reassembles them in sequence.
        for (PacketData part : split(data)) {
            send(MsgCode.MSG_SEND, part);
        }
    }

    /**
     * Binds again when the service connection was lost.
     */
    public void checkIPCState() {
        synchronized (this) {
            // Nothing is done while a bind is in flight or the remote binder is still alive; a
            // dead binder is dropped so that sends wait until the new bind connects.
            if (binding || (remote != null && remote.getBinder().isBinderAlive())) {
                return;
            }
            remote = null;
        }
        bind();
    }

    private void bind() {
        synchronized (this) {
            // Set before bindService, so a concurrent checkIPCState sees that a bind is in flight.
            binding = true;
        }
        Intent intent = new Intent(context, NimService.class);
        // When bindService returns false no connection follows, so binding is cleared here to let
        // checkIPCState try again.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            NimLog.e(TAG, "bind NimService failed");
            synchronized (this) {
                binding = false;
            }
        }
    }

    private void onBound(Messenger service) {
        List<Message> queued;
        synchronized (this) {
            // Setting remote and taking the list in one locked step means any later send goes
            // straight out and no message is left behind in waiting.
            remote = service;
            binding = false;
            queued = new ArrayList<>(waiting);
            waiting.clear();
        }
        NimLog.i(TAG, "service connected");
        Message register = Message.obtain(null, MsgCode.MSG_REGISTER_CLIENT);
        register.replyTo = messenger;
        deliver(service, register);
        for (Message message : queued) {
            deliver(service, message);
        }
    }

    private void send(int what, Object data) {
        // The Message is built before the lock is taken, so a waiting one can later be delivered
        // as it is.
        Message message = IPCTransport.toMessage(what, data);
        Messenger to;
        synchronized (this) {
            to = remote;
            if (to == null) {
                waiting.add(message);
                return;
            }
        }
        deliver(to, message);
    }

    private void deliver(Messenger to, Message message) {
        // Any failure that is not the retried case, and any failure on the retry, only gets
        // logged; the message is dropped and never queued again.
        for (int attempt = 0; ; attempt++) {
            try {
                to.send(message);
                return;
            } catch (Exception e) {
                // a too large transaction is tried once more after a pause
                if (attempt > 0 || !RemoteExceptionHelper.onTransactionTooLargeException(e)) {
                    NimLog.e(TAG, "send to service failed: " + message.what, e);
                    return;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onMessage(Message msg) {
        // Runs on the IPC-UI looper; each what code maps to one UICore callback, and unknown codes
        // are only logged.
        switch (msg.what) {
            case MsgCode.MSG_RECEIVE:
                PacketData data = IPCTransport.getParcelable(msg);
                // null until the last chunk of a split packet has arrived
                if (data != null) {
                    UICore.sharedInstance().onReceive(data);
                }
                break;
            case MsgCode.MSG_STATUS:
                UICore.sharedInstance().onStatus((StatusChangeData) IPCTransport.getSerializable(msg));
                break;
            case MsgCode.MSG_ONLINE_CLIENTS:
                UICore.sharedInstance().onOnlineClients((ArrayList<OnlineClientImpl>) IPCTransport.getSerializable(msg));
                break;
            default:
                NimLog.i(TAG, "message not handled: " + msg.what);
                break;
        }
    }

    /**
     * A service of this process gets the Message as is, never parcelled, so a packet goes whole;
     * across processes it goes in the chunks PacketData reassembles.
     */
    private List<PacketData> split(PacketData data) {
        Messenger to;
        synchronized (this) {
            to = remote;
        }
        // Example: with a service of this process bound, the binder is a local Binder, so one
        // PacketData goes in a single MSG_SEND. With no service bound yet, or with a remote proxy,
        // data.split() decides the chunks.
        return to != null && to.getBinder() instanceof Binder ? Collections.singletonList(data) : data.split();
    }
}
