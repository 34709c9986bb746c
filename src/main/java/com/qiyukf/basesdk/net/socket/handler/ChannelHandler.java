/*
 * Base contract for pipeline handlers: each receives its context before use and can be told about
 * exceptions.
 */
package com.qiyukf.basesdk.net.socket.handler;

import com.qiyukf.basesdk.net.socket.channel.ChannelHandlerContext;

public interface ChannelHandler {

    void attachContext(ChannelHandlerContext ctx);

    void exceptionCaught(Throwable cause);

}
