/*
 * Default outbound handler that forwards connect, close and writeAndFlush to the next outbound
 * handler found through its context. attachContext must be called first, since each method reads
 * ctx. Exceptions pass to the next context's handler.
 */
package com.qiyukf.basesdk.net.socket.handler;

import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;
import com.qiyukf.basesdk.net.socket.channel.ChannelHandlerContext;

import java.net.SocketAddress;

public class BaseOutboundHandler implements OutboundHandler {

    protected ChannelHandlerContext ctx;

    @Override
    public void attachContext(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public boolean connect(SocketAddress remoteAddress) throws Exception {
        OutboundHandler next = ctx.nextOutboundHandler();
        if (next != null) {
            try {
                return next.connect(remoteAddress);
            } catch (Throwable e) {
                // The failure goes to the next handler, and execution falls through to return
                // false.
                next.exceptionCaught(e);
            }
        }
        // False means either no outbound handler follows or the one that does threw.
        return false;
    }

    @Override
    public void close(ChannelFuture future) {
        OutboundHandler next = ctx.nextOutboundHandler();
        if (next != null) {
            try {
                next.close(future);
            } catch (Throwable e) {
                // Unlike connect, close and write failures are reported to the handler of this
                // handler's own context.
                ctx.handler().exceptionCaught(e);
            }
        }
    }

    @Override
    public void writeAndFlush(Object msg, ChannelFuture future) {
        OutboundHandler next = ctx.nextOutboundHandler();
        if (next != null) {
            try {
                next.writeAndFlush(msg, future);
            } catch (Throwable e) {
                ctx.handler().exceptionCaught(e);
            }
        }
    }

    @Override
    public void exceptionCaught(Throwable cause) {
        if (ctx.next() != null && ctx.next().handler() != null) {
            ctx.next().handler().exceptionCaught(cause);
        }
    }
}
