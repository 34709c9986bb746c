/*
 * Keeps the push connection alive by watching connectivity and asking the owner to re-login
 * through Callback. The ConnectivityWatcher created in startup turns network events into
 * onNetworkUnavailable or a reachability-checked shouldReconnect. Status changes start or stop a
 * Timer that retries with growing gaps until LOGINED arrives. While stopped, status changes and
 * timer starts are ignored, and shutdown tears down both the watcher and the timer; lastLoginTime
 * and wifi are shared by the network-event path and the timer path.
 */
package com.qiyukf.nimlib.push;

import android.content.Context;
import android.os.SystemClock;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.system.NetworkUtil;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.push.net.NetworkEnums;
import com.qiyukf.nimlib.push.net.lbs.LbsManager;
import com.qiyukf.nimlib.sdk.StatusCode;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

class NetworkKeeper {

    public interface Callback {

        /**
         * 网络不可用的回调
         */
        void onNetworkUnavailable();

        /**
         * 通知重连的回调，重连检查的时机是：网络可用、定时重连
         */
        void shouldReconnect();
    }

    private final int STATE_STOP = 0;
    private final int STATE_RUNNING = 1;

    private Callback callback;
    private ConnectivityWatcher mConnectivityWatcher;

    private Timer reconnectTimer;
    private AtomicInteger reconnectCounter = new AtomicInteger();
    private long lastLoginTime;
    private boolean wifi = false;

    private AtomicInteger mState = new AtomicInteger(STATE_STOP); // 状态标志


    public NetworkKeeper(Callback callback) {
        this.callback = callback;
        lastLoginTime = SystemClock.elapsedRealtime();
    }

    public void startup(Context context) {

        // Only the caller that flips STOP to RUNNING creates the watcher, so repeated startup
        // calls do nothing.
        if (!mState.compareAndSet(STATE_STOP, STATE_RUNNING)) {
            return;
        }

        NimLog.test("networkKeeper startup");
        if (mConnectivityWatcher == null) {
            mConnectivityWatcher = new ConnectivityWatcher(context, new ConnectivityWatcher.Callback() {
                @Override
                public void onNetworkEvent(NetworkEnums.Event event) {
                    switch (event) {
                        case NETWORK_AVAILABLE:
                            onNetworkAvailable();
                            break;
                        case NETWORK_CHANGE:
                            callback.onNetworkUnavailable(); // 先抛出网络不可用，然后紧接着网络可用的反馈。
                            onNetworkAvailable(); // 网络变化也对上层抛出网络可用的信息
                            break;
                        case NETWORK_UNAVAILABLE:
                            callback.onNetworkUnavailable();
                            break;
                    }
                }
            });
            mConnectivityWatcher.startup();
        }
    }

    public void shutdown() {
        NimLog.test("networkKeeper shutdown");
        // Calling shutdown while already stopped returns early and leaves the watcher and timer
        // untouched.
        if (!mState.compareAndSet(STATE_RUNNING, STATE_STOP)) {
            return;
        }
        // 停止网络状态监听
        ConnectivityWatcher watcher = mConnectivityWatcher;
        if (watcher != null) {
            watcher.shutdown();
            mConnectivityWatcher = null;
        }

        // 停止定期检查重连的定时器
        stopReconnect();
    }

    public boolean isReachable() {
        ConnectivityWatcher watcher = mConnectivityWatcher;
        // Always false after shutdown, because the watcher reference is cleared there.
        return watcher != null && watcher.isAvailable();
    }

    public void onStatusChange(StatusCode code) {
        if (mState.get() != STATE_RUNNING) {
            return;
        }
        if (code == StatusCode.LOGINED) {
            stopReconnect();
        } else if (code.shouldReLogin()) {
            // While a timer exists, startReconnect returns early, so repeated failure statuses do
            // not reset the retry counter.
            startReconnect();
        }
    }

    public void checkOnForeground() {
        if (SDKState.getStatus().shouldReLogin()) {
            // Recreating the timer resets the counter to 0, so the dense early attempts start
            // again. A stopped keeper gets no new timer, because startReconnect checks the state.
            stopReconnect();
            startReconnect();
        }
    }

    private void startReconnect() {
        // 已停止或定时器已存在时不启动
        if (mState.get() == STATE_STOP || reconnectTimer != null) {
            return;
        }

        // 首次延迟[5,9]秒，周期[10,19]秒
        int intervalSecond = Math.abs(new Random().nextInt() % 10);
        reconnectCounter.set(0);
        reconnectTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The counter advances on every tick, but only ticks picked by shouldReconnect
                    // try a reconnect.
                    if (shouldReconnect(reconnectCounter.incrementAndGet()) && checkAndReconnect()) {
                        NimLog.d("core", "relogin because of reconnect timer");
                    }
                } catch (Throwable e) {
                    NimLog.e("core", "reconnect error", e);
                }
            }
        };
        reconnectTimer.schedule(timerTask, (5 + intervalSecond / 2) * 1000, (10 + intervalSecond) * 1000);
    }

    private void stopReconnect() {
        Timer timer = reconnectTimer;
        if (timer != null) {
            timer.cancel();
            reconnectTimer = null;
        }
    }

    private void onNetworkAvailable() {
        // 距上次登录是否不超过900ms
        boolean shortTime = (SystemClock.elapsedRealtime() - lastLoginTime) <= 900L;

        // 记录当前网络类型，wifi或网络类型变化时重置LBS
        boolean preWifi = wifi;
        wifi = NetworkUtil.isWifi(SDKCache.getContext());
        if (wifi || preWifi != wifi) {
            LbsManager.sharedInstance().resetAll();
        }

        // 后台模式下已有重连定时器且距上次登录时间较短时，等待定时器重连
        if (reconnectTimer != null && !SDKState.serviceBound() && shortTime) {
            NimLog.core("background mode, wait for timer");
        } else {
            // do login
            NimLog.core("network available, login");
            // Besides firing the callback, a reachable network also refreshes lastLoginTime, which
            // later events compare against.
            checkAndReconnect();
        }
    }

    private boolean shouldReconnect(int count) {
        // 前台N=16，后台N=64
        int N = SDKState.serviceBound() ? 16 : 64;
        if (count <= 0) {
            return false;
        }
        if (count < N * 2) { // 计数小于2N时仅在2的幂次时重连
            // For positive count, count & (count-1) clears the lowest set bit, so the result is
            // zero only for a power of two.
            return ((count) & (count - 1)) == 0;
        } else { // 之后每N次重连一次
            return count % N == N - 1;
        }
    }

    private boolean checkAndReconnect() {
        if (!isReachable()) {
            NimLog.v("core", "network is not available");
            // Returning false here keeps a timer tick from logging a relogin that never happened.
            return false;
        }
        callback.shouldReconnect();
        // This records the attempt time, which onNetworkAvailable uses to decide whether to defer
        // to the timer in background mode.
        lastLoginTime = SystemClock.elapsedRealtime();
        return true;
    }
}
