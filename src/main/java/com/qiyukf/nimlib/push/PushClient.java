/*
 * Runs the link as a chain of steps on the Push executor. login queues connect, which asks
 * LbsManager for an address and opens a channel; the connect listener starts the handshake on the
 * event loop. The exchange-key answer switches the shared packer to RC4 and queues the login
 * request, and the login answer sets LOGINED, starts keep-alive and sends a sync. Every
 * asynchronous event carries its channel and is dropped unless that is still the current one.
 * setStatus reports each change to NetworkKeeper, which drives reconnects through shouldReconnect,
 * and to the UI side.
 */
package com.qiyukf.nimlib.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.socket.Bootstrap;
import com.qiyukf.basesdk.net.socket.channel.Channel;
import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;
import com.qiyukf.basesdk.net.socket.channel.ChannelInitializer;
import com.qiyukf.basesdk.net.socket.channel.ChannelListener;
import com.qiyukf.basesdk.net.socket.channel.ChannelPipeline;
import com.qiyukf.basesdk.net.socket.handler.BaseInboundHandler;
import com.qiyukf.basesdk.utils.TaskExecutor;
import com.qiyukf.basesdk.utils.string.StringUtil;
import com.qiyukf.nimlib.biz.SerialIdGenerator;
import com.qiyukf.nimlib.biz.constant.IAuthService;
import com.qiyukf.nimlib.biz.constant.ILinkService;
import com.qiyukf.nimlib.biz.constant.ServiceID;
import com.qiyukf.nimlib.biz.handler.ResponseDispatcher;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.ipc.RemoteAgent;
import com.qiyukf.nimlib.ipc.model.PacketData;
import com.qiyukf.nimlib.ipc.model.StatusChangeData;
import com.qiyukf.nimlib.push.biz.request.HandshakeRequest;
import com.qiyukf.nimlib.push.biz.request.KeepAliveRequest;
import com.qiyukf.nimlib.push.biz.request.LoginRequest;
import com.qiyukf.nimlib.push.biz.request.LogoutRequest;
import com.qiyukf.nimlib.push.biz.request.SyncRequest;
import com.qiyukf.nimlib.push.biz.response.LoginResponse;
import com.qiyukf.nimlib.push.net.KeepAlive;
import com.qiyukf.nimlib.push.net.PackagePacker;
import com.qiyukf.nimlib.push.net.handler.PacketDecoder;
import com.qiyukf.nimlib.push.net.handler.PacketEncoder;
import com.qiyukf.nimlib.push.net.lbs.LbsManager;
import com.qiyukf.nimlib.push.net.lbs.LinkAddress;
import com.qiyukf.nimlib.push.packet.encrpyte.RC4;
import com.qiyukf.nimlib.push.packet.encrpyte.RSA;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.version.NimVersion;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The IM link, in the service's process: LBS look-up, connect, handshake (an RC4 key wrapped
 * with the server's RSA key, then RC4 both ways), login and sync, keep-alive, reconnect through
 * NetworkKeeper, kick-out and logout. Received packets go to the push-side ResponseDispatcher,
 * which also forwards them to the UI side; status changes go to the UI side through RemoteAgent.
 * <p>
 * The link's state changes on one thread only, the dispatcher's "Push" executor: the response
 * handlers run there, and logins, socket events, timers and network events are queued to it.
 */
public class PushClient implements NetworkKeeper.Callback {

    private static final String TAG = "core";

    /**
     * App manifest meta-data: the server's RSA public key (X.509 DER, base64).
     */
    private static final String META_PUBLIC_KEY = "CS_LINK_PUBLIC_KEY";
    /**
     * Sent in the HandshakeRequest together with the wrapped RC4 key.
     */
    private static final int HANDSHAKE_VERSION = 1;
    /**
     * In milliseconds: 30 * 1000 gives a 30 s connect limit.
     */
    private static final long CONNECT_TIMEOUT = 30 * 1000;
    /**
     * java.net.SocketOptions ids, as Bootstrap.option takes them.
     */
    private static final int TCP_NODELAY = 0x0001;
    private static final int SO_KEEPALIVE = 0x0008;

    /**
     * The SharedPreferences file and key that hold the device id, which readDeviceId creates once.
     */
    private static final String PREFERENCES = "NIMSDK_Push";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Created lazily by sharedInstance; there is one client per process.
     */
    private static PushClient instance;

    private Context context;
    /**
     * The single-thread Push executor. It is null before startup, and until then execute drops
     * every task.
     */
    private TaskExecutor executor;
    private ResponseDispatcher dispatcher;
    private NetworkKeeper networkKeeper;
    private Bootstrap bootstrap;
    /**
     * Null when the manifest key is missing or unreadable; every handshake then closes its link.
     */
    private PublicKey serverKey;
    private String deviceId;

    /**
     * The current connection, null when there is none; events of any other are stale.
     */
    private volatile Channel channel;
    /**
     * Volatile because sendRequest and send read it on their callers' threads, while it is written
     * from tasks on the Push executor.
     */
    private volatile StatusCode status = StatusCode.UNLOGIN;
    /**
     * Whom to log in; null after logout, kick-out or a refused login, which ends reconnecting.
     */
    private LoginInfo loginInfo;
    /**
     * Reported in every StatusChangeData. It is set on kick-out and reset to 0 by login.
     */
    private int kickedClientType;

    private final KeepAlive keepAlive = new KeepAlive() {
        @Override
        protected void onIdle() {
            // Dropped unless the status is LOGINED, because sendRequest checks it.
            sendRequest(new KeepAliveRequest());
        }

        @Override
        protected void onTimeout() {
            execute(new Runnable() {
                @Override
                public void run() {
                    // The timeout may arrive after the link was already closed; then there is
                    // nothing to break.
                    if (channel != null) {
                        NimLog.i(TAG, "keep-alive timed out, close the link");
                        onBroken();
                    }
                }
            });
        }
    };

    public static synchronized PushClient sharedInstance() {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    /**
     * From NimService.onCreate.
     */
    public synchronized void startup(Context context) {
        this.context = context.getApplicationContext();
        executor = new TaskExecutor("Push", TaskExecutor.singleThreadConfig, true);
        dispatcher = new ResponseDispatcher(true, executor, null);
        bootstrap = new Bootstrap().option(TCP_NODELAY, true).option(SO_KEEPALIVE, true)
                .connectionTimeout(CONNECT_TIMEOUT);
        serverKey = readServerKey(this.context);
        deviceId = readDeviceId(this.context);
        // Created after the executor exists, since its callbacks queue work through execute.
        networkKeeper = new NetworkKeeper(this);
        networkKeeper.startup(this.context);
    }

    /**
     * From NimService.onDestroy: drops the link without logging out.
     */
    public synchronized void shutdown() {
        networkKeeper.shutdown();
        // Captured now, so the queued task destroys this startup's Bootstrap.
        final Bootstrap bootstrap = this.bootstrap;
        execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a shouldReconnect task queued behind this one finds no
                // account.
                loginInfo = null;
                closeLink();
                UserSession.clearClients();
                setStatus(StatusCode.UNLOGIN);
                bootstrap.destroy();
            }
        });
        // queued tasks still run
        executor.shutdown();
    }

    /**
     * Replaces any current link with a new one for this account.
     */
    public void login(final LoginInfo info) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Closing first makes every later event of the previous channel stale; the status
                // changes that follow report the new account.
                closeLink();
                loginInfo = info;
                // A new login must not carry the previous kick-out's client type into its status
                // reports.
                kickedClientType = 0;
                connect();
            }
        });
    }

    public void logout() {
        execute(new Runnable() {
            @Override
            public void run() {
                // Only a logged-in link has a session to end; otherwise the link is just closed.
                if (status == StatusCode.LOGINED) {
                    // written before the close, which the event loop runs after it
                    write(withSerialId(new LogoutRequest()));
                }
                loginInfo = null;
                closeLink();
                UserSession.clearClients();
                setStatus(StatusCode.UNLOGIN);
            }
        });
    }

    /**
     * A request of the push side; it gets a push-side serial id. Sent only while logged in.
     */
    public boolean sendRequest(Request request) {
        // The && short-circuits, so a serial id is taken only when the status allows sending. The
        // result is also false when there is no channel.
        return status == StatusCode.LOGINED && write(withSerialId(request));
    }

    /**
     * A packet of the UI side, serial id set there. Sent only while logged in: the UI side's
     * waiting requests go again on the next login.
     */
    public void send(PacketData data) {
        // Otherwise the packet is dropped without notice.
        if (status == StatusCode.LOGINED) {
            write(data);
        }
    }

    /**
     * From KickOutNotifyHandler: another client took this account's login. No reconnect.
     */
    public void onKickOut(int reason, int clientType) {
        NimLog.i(TAG, "kicked out, reason " + reason + ", by client type " + clientType);
        // Set before setStatus so the KICKOUT report carries the kicking client's type; loginInfo
        // is already null in that report.
        kickedClientType = clientType;
        loginInfo = null;
        closeLink();
        UserSession.clearClients();
        setStatus(StatusCode.KICKOUT);
    }

    /**
     * From LoginResponseHandler(true). 302 (wrong app key, account or token) ends the login;
     * any other failure is retried like a broken link.
     */
    public void onLoginResponse(LoginResponse response) {
        // A stale answer, for a link closed or replaced since the login request, is ignored.
        if (status != StatusCode.LOGINING) {
            return;
        }
        if (response.isSuccess()) {
            UserSession.setClients(response.getClients());
            setStatus(StatusCode.LOGINED);
            // Stopping and then starting restarts the keep-alive timing from this login.
            keepAlive.stop();
            keepAlive.start();
            // the server answers with what waited for this login (unread messages), then its time
            SyncRequest sync = new SyncRequest();
            sync.setTags(new Property());
            sendRequest(sync);
        } else if (response.getResCode() == 302) {
            NimLog.i(TAG, "login refused");
            // A null loginInfo makes shouldReconnect do nothing, so a refused account is not
            // retried.
            loginInfo = null;
            closeLink();
            setStatus(StatusCode.PWD_ERROR);
        } else {
            NimLog.i(TAG, "login failed: " + response.getResCode());
            // NET_BROKEN lets NetworkKeeper schedule the next attempt, while loginInfo stays set.
            onBroken();
        }
    }

    @Override
    public void onNetworkUnavailable() {
        execute(new Runnable() {
            @Override
            public void run() {
                // Only an existing channel is broken; with no link, the status is left as it is.
                if (channel != null) {
                    onBroken();
                }
            }
        });
    }

    @Override
    public void shouldReconnect() {
        execute(new Runnable() {
            @Override
            public void run() {
                // Needs an account and a status that allows re-login. A logout, a kick-out or a
                // refused login has cleared loginInfo.
                if (loginInfo != null && status.shouldReLogin()) {
                    connect();
                }
            }
        });
    }

    private void connect() {
        // CONNECTING is set before the LBS look-up, so an invalid address moves the status
        // straight to NET_BROKEN.
        setStatus(StatusCode.CONNECTING);
        LinkAddress address = LbsManager.sharedInstance().getLinkAddress();
        if (!address.isValid()) {
            setStatus(StatusCode.NET_BROKEN);
            return;
        }
        NimLog.i(TAG, "connect " + address);
        // A new LinkHandler for each connection, so the RC4 key and the packer never carry over
        // from a previous link.
        final LinkHandler link = new LinkHandler();
        final ChannelFuture future = bootstrap.setInitializer(link).connect(address.ip, address.port);
        // Set before the connection completes, so onConnectFailed and onHandshakeDone can compare
        // against it.
        channel = future.channel();
        // the future's listeners belong to its event loop
        channel.eventLoop().execute(new Runnable() {
            @Override
            public void run() {
                future.addListener(new ChannelListener() {
                    @Override
                    public void onComplete(ChannelFuture f) {
                        // Runs on the event loop: the handshake writes there, and a failure moves
                        // over to the Push executor.
                        if (f.isSuccess()) {
                            link.handshake(f.channel());
                        } else {
                            onConnectFailed(f.channel());
                        }
                    }
                });
            }
        });
    }

    private void onConnectFailed(final Channel failed) {
        execute(new Runnable() {
            @Override
            public void run() {
                // A failure of a channel that was already replaced or closed is ignored.
                if (failed != channel) {
                    return;
                }
                NimLog.i(TAG, "connect failed");
                channel = null;
                // the next attempt asks the LBS again
                LbsManager.sharedInstance().resetAll();
                setStatus(StatusCode.NET_BROKEN);
            }
        });
    }

    private void onHandshakeDone(final Channel linked) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The link may have been closed, or the account logged out, while this task waited
                // in the queue.
                if (linked != channel || loginInfo == null) {
                    return;
                }
                // onLoginResponse waits for LOGINING and ignores the answer in any other status.
                setStatus(StatusCode.LOGINING);
                Property pres = new Property();
                pres.put(IAuthService.PresTag.clientType, IAuthService.ClientType.Android);
                pres.put(IAuthService.PresTag.protocolVersion, NimVersion.PROTOCOL);
                pres.put(IAuthService.PresTag.deviceId, deviceId);
                pres.put(IAuthService.PresTag.appKey, loginInfo.getAppKey());
                pres.put(IAuthService.PresTag.appAccount, loginInfo.getAccount());
                pres.put(IAuthService.PresTag.loginToken, loginInfo.getToken());
                LoginRequest request = new LoginRequest();
                request.setPres(pres);
                // Goes through write, not sendRequest, because the status is not LOGINED yet.
                write(withSerialId(request));
            }
        });
    }

    private void onLinkInactive(final Channel closed) {
        execute(new Runnable() {
            @Override
            public void run() {
                // A close started by a failed handshake or by the peer still matches the current
                // channel, so it breaks the link.
                if (closed == channel) {
                    NimLog.i(TAG, "link closed");
                    onBroken();
                }
            }
        });
    }

    /**
     * The link is lost while in use: NET_BROKEN, and NetworkKeeper's timer reconnects.
     */
    private void onBroken() {
        closeLink();
        UserSession.clearClients();
        setStatus(StatusCode.NET_BROKEN);
    }

    /**
     * Its inactive event then comes as a stale one.
     */
    private void closeLink() {
        Channel current = channel;
        channel = null;
        // Keep-alive stops with every link, so its timeout cannot break the next one.
        keepAlive.stop();
        if (current != null) {
            current.close();
        }
    }

    private void setStatus(StatusCode code) {
        // A repeated code, such as NET_BROKEN after NET_BROKEN, notifies nobody.
        if (status == code) {
            return;
        }
        NimLog.i(TAG, "status " + status + " -> " + code);
        status = code;
        networkKeeper.onStatusChange(code);
        RemoteAgent.onStatusChange(new StatusChangeData(code, kickedClientType, loginInfo));
    }

    private boolean write(Object packet) {
        // Read once into a local, because closeLink on the Push executor may null the field
        // between the check and the write.
        Channel current = channel;
        if (current == null) {
            return false;
        }
        current.writeAndFlush(packet);
        // Marks outgoing traffic for KeepAlive; channelRead marks incoming traffic with
        // update(false).
        keepAlive.update(true);
        return true;
    }

    private static Request withSerialId(Request request) {
        // Changes the request and returns that same request, so the call can sit inside write's
        // argument.
        request.getPacketHeader().setSerialId(SerialIdGenerator.get(true));
        return request;
    }

    /**
     * Synchronized with startup and shutdown, so a caller never reads a half-set executor; tasks
     * queued before startup are dropped.
     */
    private synchronized void execute(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        }
    }

    private static PublicKey readServerKey(Context context) {
        try {
            // Any failure, from a missing package to a malformed key, is logged and ends in null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String key = metaData == null ? null : metaData.getString(META_PUBLIC_KEY);
            if (key == null) {
                NimLog.e(TAG, "no " + META_PUBLIC_KEY + " in the manifest");
                return null;
            }
            byte[] der = Base64.decode(key, Base64.DEFAULT);
            // The manifest value must be a base64 X.509 DER-encoded RSA public key.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            NimLog.e(TAG, "read " + META_PUBLIC_KEY + " failed", e);
            return null;
        }
    }

    /**
     * Made once and kept, so the server sees the same device across logins.
     */
    private static String readDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        // apply writes in the background; either way, the returned id is used at once.
        if (id == null) {
            id = StringUtil.get32UUID();
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * One connection's pipeline end: sends the handshake and turns RC4 on when it is answered;
     * keep-alive answers only feed KeepAlive, other packets go to the dispatcher.
     */
    private class LinkHandler extends BaseInboundHandler implements ChannelInitializer {

        /**
         * Shared by the decoder and the encoder, so setKey switches both directions in one call.
         */
        private final PackagePacker packer = new PackagePacker();
        /**
         * This connection's RC4 key. It is made in handshake and given to the packer once the
         * server accepts it.
         */
        private byte[] key;

        @Override
        public void addControllers(ChannelPipeline pipeline) {
            // Order matters: inbound packets are decoded before they reach this handler, which
            // reads them as Response.Raw.
            pipeline.addLast("decoder", new PacketDecoder(packer));
            pipeline.addLast("encoder", new PacketEncoder(packer));
            pipeline.addLast("link", this);
        }

        /**
         * On the event loop, once connected.
         */
        void handshake(Channel linked) {
            key = RC4.gen();
            // A null server key or a failed encryption closes the link; its inactive event then
            // breaks it to NET_BROKEN.
            byte[] wrapped = serverKey == null ? null : RSA.encrypt(serverKey, key, 0, key.length);
            if (wrapped == null) {
                NimLog.e(TAG, "cannot wrap the link key");
                linked.close();
                return;
            }
            // Goes out in the clear; only the server's answer switches the packer to RC4.
            linked.writeAndFlush(withSerialId(new HandshakeRequest(HANDSHAKE_VERSION, wrapped)));
        }

        @Override
        public void channelRead(Object msg) {
            Response.Raw raw = (Response.Raw) msg;
            // Every inbound packet, keep-alive answers included, counts as activity.
            keepAlive.update(false);
            if (raw.header.getServiceId() != ServiceID.SVID_LINK) {
                // Handlers of other services run on the Push executor and call back into
                // onLoginResponse or onKickOut there.
                dispatcher.dispatchPacket(raw);
            } else if (raw.header.getCommandId() == ILinkService.CommandId.CID_EXCHANGE_KEY) {
                if (raw.header.getResCode() == 200) {
                    // the answer was the last clear packet; what follows is RC4 both ways
                    packer.setKey(key);
                    onHandshakeDone(ctx.channel());
                } else {
                    NimLog.e(TAG, "handshake refused: " + raw.header.getResCode());
                    // Closing leads through channelInactive to onBroken, so the attempt is retried
                    // like any broken link.
                    ctx.channel().close();
                }
            }
        }

        @Override
        public void channelInactive() {
            onLinkInactive(ctx.channel());
        }

        @Override
        public void exceptionCaught(Throwable cause) {
            // Only logs; it does not close the channel.
            NimLog.e(TAG, "link exception", cause);
        }
    }
}
