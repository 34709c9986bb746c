/*
 * Pipeline node wrapping one user handler. Its inbound and outbound flags come from which handler
 * interfaces the handler implements, so a handler implementing both is visited in both directions.
 */
package com.qiyukf.basesdk.net.socket.channel;

import com.qiyukf.basesdk.net.socket.handler.ChannelHandler;
import com.qiyukf.basesdk.net.socket.handler.InboundHandler;
import com.qiyukf.basesdk.net.socket.handler.OutboundHandler;

public class DefaultChannelHandlerContext extends ChannelHandlerContext {

	private ChannelHandler handler;

	public DefaultChannelHandlerContext(ChannelPipeline pipeline, String name,
			ChannelHandler handler) {
		super(pipeline, name, handler instanceof InboundHandler,
				handler instanceof OutboundHandler);
		this.handler = handler;
	}

	@Override
	public ChannelHandler handler() {
		return handler;
	}
}
