/*
 * Outbound end of every pipeline, acting as its own handler. Connect and writes go straight to the
 * channel's JavaSocket, close goes to Channel.doClose, and exceptions pass to the next context's
 * handler. It is flagged outbound only, so inbound walks start after it.
 */
package com.qiyukf.basesdk.net.socket.channel;

import com.qiyukf.basesdk.net.socket.handler.ChannelHandler;
import com.qiyukf.basesdk.net.socket.handler.OutboundHandler;
import com.qiyukf.basesdk.net.socket.nio.JavaSocket;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

final class HeadContext extends ChannelHandlerContext implements OutboundHandler {

	private static final String HEAD_NAME = "HeadContext";

	HeadContext(ChannelPipeline pipeline) {
		super(pipeline, HEAD_NAME, false, true);
	}

	@Override
	public void attachContext(ChannelHandlerContext ctx) {
		// Noop
	}

	@Override
	public boolean connect(SocketAddress remoteAddress) throws Exception {
		return socket().connect(remoteAddress);
	}

	@Override
	public void close(ChannelFuture future) {
		pipeline.channel().doClose(future);
	}

	@Override
	public void writeAndFlush(Object msg, ChannelFuture future) {
		if (msg instanceof ByteBuffer) {
			socket().writeAndFlush((ByteBuffer) msg, future);
		} else {
			// Messages must already be ByteBuffers when they reach this point; any other type
			// fails the future here.
			future.setFailure(new UnsupportedOperationException(
					"Only ByteBuffer is supported"));
		}
	}

	@Override
	public void exceptionCaught(Throwable throwable) {
		if (next() == null || next().handler() == null) {
			// Uncaught exception
		} else {
			next().handler().exceptionCaught(throwable);
		}
	}

	@Override
	public ChannelHandler handler() {
		return this;
	}

	private JavaSocket socket() {
		return pipeline.channel().socket();
	}
}
