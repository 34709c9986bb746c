/*
 * Terminal handler of the pipeline, acting as its own context and handler. Any inbound message or
 * exception that no earlier handler consumed ends here and is only logged, then dropped. Lifecycle
 * events are ignored.
 */
package com.qiyukf.basesdk.net.socket.channel;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.socket.handler.ChannelHandler;
import com.qiyukf.basesdk.net.socket.handler.InboundHandler;

final class TailContext extends ChannelHandlerContext implements InboundHandler {

    private static final String TAIL_NAME = "TailContext";

    TailContext(ChannelPipeline pipeline) {
        super(pipeline, TAIL_NAME, true, false);
    }

    @Override
    public ChannelHandler handler() {
        // The tail context is its own handler, so a lookup of the last handler returns this
        // object.
        return this;
    }

    @Override
    public void attachContext(ChannelHandlerContext ctx) {
        // nothing
    }

    @Override
    public void exceptionCaught(Throwable cause) {
        // Unhandled exceptions are logged at warning level and go no further.
        NimLog.w("DefaultChannelPipeline", "An exceptionCaught() event was fired, and it reached at the tail of the pipeline."
                + " It usually means the last handler in the pipeline did not handle the exception.", cause);
    }

    @Override
    public void channelActive() {
        // nothing
    }

    @Override
    public void channelInactive() {
        // nothing
    }

    @Override
    public void channelRead(Object msg) {
        // Messages reaching the tail are logged at debug level and discarded.
        NimLog.d("DefaultChannelPipeline", "Discarded inbound message " + msg + "  that reached at the tail of the pipeline."
                + " Please check your pipeline configuration.");
    }

    @Override
    public void channelReadComplete() {
        // nothing
    }

}
