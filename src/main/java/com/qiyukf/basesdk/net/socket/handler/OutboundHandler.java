/*
 * Outbound channel operations: connecting, which may throw, and writing or closing, which report
 * through a ChannelFuture.
 */
package com.qiyukf.basesdk.net.socket.handler;

import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;

import java.net.SocketAddress;

public interface OutboundHandler extends ChannelHandler {

    boolean connect(SocketAddress peer) throws Exception;

    void writeAndFlush(Object msg, ChannelFuture future);

    void close(ChannelFuture future);

}
