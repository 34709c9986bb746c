/*
 * Inbound events a pipeline delivers to handlers: activation, deactivation, each read message and
 * read completion.
 */
package com.qiyukf.basesdk.net.socket.handler;

public interface InboundHandler extends ChannelHandler {

    void channelActive();

    void channelInactive();

    void channelRead(Object msg);

    void channelReadComplete();

}
