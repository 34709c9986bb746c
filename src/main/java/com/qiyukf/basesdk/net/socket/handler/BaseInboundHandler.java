/*
 * Default inbound handler that forwards every event unchanged to the next inbound handler found
 * through its context. attachContext must be called first, since each method reads ctx. When no
 * next handler exists, the event is dropped.
 */
package com.qiyukf.basesdk.net.socket.handler;

import com.qiyukf.basesdk.net.socket.channel.ChannelHandlerContext;

public class BaseInboundHandler implements InboundHandler {

    protected ChannelHandlerContext ctx;

    @Override
    public void attachContext(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void channelActive() {
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelActive();
            } catch (Throwable e) {
                // A failure inside the next handler is reported to that same handler's
                // exceptionCaught, not to this one.
                next.exceptionCaught(e);
            }
        }
    }

    @Override
    public void channelInactive() {
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelInactive();
            } catch (Throwable e) {
                next.exceptionCaught(e);
            }
        }
    }

    @Override
    public void channelRead(Object msg) {
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelRead(msg);
            } catch (Throwable e) {
                next.exceptionCaught(e);
            }
        }
    }

    @Override
    public void channelReadComplete() {
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelReadComplete();
            } catch (Throwable e) {
                next.exceptionCaught(e);
            }
        }
    }

    @Override
    public void exceptionCaught(Throwable cause) {
        // Exceptions go to the next context's handler whatever its direction, so they reach the
        // tail even across outbound handlers.
        if (ctx.next() != null && ctx.next().handler() != null) {
            ctx.next().handler().exceptionCaught(cause);
        }
    }

}
