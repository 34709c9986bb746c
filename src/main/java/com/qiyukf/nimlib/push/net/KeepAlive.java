/*
 * Detects silence on a connection using a runnable that reposts itself on its own handler thread.
 * update stamps each send or receive; after 180 s without a receive or 195 s without a send,
 * onIdle runs once and a 15 s wait begins. If no receive arrives in that wait, onTimeout runs.
 * start begins the checks and stop cancels them.
 */
package com.qiyukf.nimlib.push.net;

import android.os.Handler;
import android.os.SystemClock;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.Handlers;

public class KeepAlive {
    private static final long KEEP_ALIVE_TIMEOUT = 180000L;
    private static final long KEEP_ALIVE_BACKOFF = 15000L;
    private long timeSent;
    private long timeReceived;
    private Handler keepAliveHandler;
    private long timeKeepAlive;
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();

            // Nonzero only while a keep-alive is awaiting a reply; any receive through update sets
            // it back to 0.
            if (timeKeepAlive == 0) {
                // whether the time exceeded?
                if (now - timeReceived >= KEEP_ALIVE_TIMEOUT || now - timeSent >= KEEP_ALIVE_TIMEOUT + KEEP_ALIVE_BACKOFF) {
                    // idle too long, trigger keep alive and wait for a reply.
                    timeKeepAlive = SystemClock.elapsedRealtime();
                    onIdle();
                    keepAliveHandler.postDelayed(keepAliveRunnable, KEEP_ALIVE_BACKOFF);
                } else {
                    // update the time of next check.
                    long nextCheckDelay = Math.min(KEEP_ALIVE_TIMEOUT + KEEP_ALIVE_BACKOFF - (now - timeSent),
                            KEEP_ALIVE_TIMEOUT - (now - timeReceived));
                    // A floor of 5 s (180000 / 36) keeps checks from being posted too close
                    // together.
                    nextCheckDelay = Math.max(KEEP_ALIVE_TIMEOUT / 36, nextCheckDelay);
                    keepAliveHandler.postDelayed(keepAliveRunnable, nextCheckDelay);
                }
            } else {
                NimLog.core("reader idle timeout.");
                // Nothing is reposted here, so checks stop after a timeout until start runs again.
                onTimeout();
            }
        }
    };

    public final void update(boolean isSend) {
        long now = SystemClock.elapsedRealtime();
        if (isSend) {
            timeSent = now;
        } else {
            timeReceived = now;
            timeKeepAlive = 0;
        }
    }

    public final void start() {
        if (keepAliveHandler == null) {
            keepAliveHandler = Handlers.getInstance().newThreadHandler("NIM-Thread-KAHB");
        }
        timeReceived = SystemClock.elapsedRealtime();
        timeSent = SystemClock.elapsedRealtime();
        timeKeepAlive = 0;
        keepAliveHandler.postDelayed(keepAliveRunnable, KEEP_ALIVE_TIMEOUT);
    }

    public final void stop() {
        if (keepAliveHandler != null) {
            // Passing null removes every pending check posted to this handler.
            keepAliveHandler.removeCallbacksAndMessages(null);
            timeSent = 0;
            timeReceived = 0;
            timeKeepAlive = 0;
        }
    }

    protected void onTimeout() {}

    protected void onIdle() {}
}
