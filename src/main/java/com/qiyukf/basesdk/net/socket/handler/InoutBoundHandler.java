/*
 * Handler on both directions: outbound operations and exceptionCaught come from
 * BaseOutboundHandler, while the inbound methods here forward each event to the next inbound
 * handler, as BaseInboundHandler does. It relies on the inherited ctx, so attachContext must be
 * called first.
 */
package com.qiyukf.basesdk.net.socket.handler;

public class InoutBoundHandler extends BaseOutboundHandler implements InboundHandler {

    public void channelActive() {
        // No next inbound handler means the event is dropped.
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelActive();
            } catch (Throwable e) {
                // A failure inside the next handler is reported to that same handler's
                // exceptionCaught.
                next.exceptionCaught(e);
            }
        }
    }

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

    public void channelRead(Object msg) {
        // The message object is passed along as is, so a later handler receives the same instance.
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelRead(msg);
            } catch (Throwable e) {
                next.exceptionCaught(e);
            }
        }
    }

    public void channelReadComplete() {
        // Read completion follows the same forwarding and error rule as the other inbound events.
        InboundHandler next = ctx.nextInboundHandler();
        if (next != null) {
            try {
                next.channelReadComplete();
            } catch (Throwable e) {
                next.exceptionCaught(e);
            }
        }
    }
}
