/*
 * Socket helpers: run a task on an event loop, logging instead of throwing when the loop rejects
 * it, and pick the exception used to fail writes on an inactive socket.
 */
package com.qiyukf.basesdk.net.socket.util;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.socket.channel.Channel;
import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.RejectedExecutionException;

public class Utils {

    /**
     * One instance shared by every caller.
     */
    static final ClosedChannelException CLOSED_CHANNEL_EXCEPTION = new ClosedChannelException();

    static final NotYetConnectedException NOT_YET_CONNECTED_EXCEPTION = new NotYetConnectedException();

    public static void executeIn(NioEventLoop eventLoop, Runnable runnable) {
        try {
            // If the loop rejects the task, it is only logged and the task never runs.
            eventLoop.execute(runnable);
        } catch (RejectedExecutionException e) {
            NimLog.e("socket", "execute task in terminated event loog");
        }
    }

    public static Exception cannotWriteException(Channel channel) {
        // Not yet connected when the channel is open but the socket is inactive, closed otherwise;
        // null when the socket is active.
        if (!channel.socket().isActive()) {
            if (channel.isOpen()) {
                return Utils.NOT_YET_CONNECTED_EXCEPTION;
            } else {
                return CLOSED_CHANNEL_EXCEPTION;
            }
        }
        return null;
    }
}
