/*
 * One node of a pipeline's doubly linked handler list. Two flags mark whether its handler takes
 * inbound events, outbound calls, or both. Inbound lookups walk forward through next, and outbound
 * lookups walk backward through prev. Each lookup skips nodes without the matching flag and
 * returns null at the end of the list.
 */
package com.qiyukf.basesdk.net.socket.channel;

import com.qiyukf.basesdk.net.socket.handler.ChannelHandler;
import com.qiyukf.basesdk.net.socket.handler.InboundHandler;
import com.qiyukf.basesdk.net.socket.handler.OutboundHandler;

public abstract class ChannelHandlerContext {

	/**
	 * Linked by ChannelPipeline; volatile so links written on one thread are visible on others.
	 */
	volatile ChannelHandlerContext prev;

	volatile ChannelHandlerContext next;

	protected ChannelPipeline pipeline;

	private boolean inbound;

	private boolean outbound;

	public ChannelHandlerContext(ChannelPipeline pipeline, String name,
			boolean inbound, boolean outbound) {
		this.pipeline = pipeline;
		this.inbound = inbound;
		this.outbound = outbound;
	}

	public ChannelHandlerContext prev() {
		return prev;
	}

	public ChannelHandlerContext next() {
		return next;
	}

	public ChannelHandlerContext nextInboundContext() {
		ChannelHandlerContext ctx = this.next();
		while (ctx != null) {
			if (ctx.inbound()) {
				return ctx;
			}
			ctx = ctx.next();
		}
		return null;
	}

	public ChannelHandlerContext nextOutboundContext() {
		ChannelHandlerContext ctx = prev();
		while (ctx != null) {
			if (ctx.outbound()) {
				return ctx;
			}
			ctx = ctx.prev();
		}
		return null;
	}

	public InboundHandler nextInboundHandler() {
		ChannelHandlerContext ctx = nextInboundContext();
		// The cast holds for nodes built by DefaultChannelHandlerContext, because their inbound
		// flag comes from an instanceof InboundHandler check.
		return ctx == null ? null : (InboundHandler) ctx.handler();
	}

	public OutboundHandler nextOutboundHandler() {
		ChannelHandlerContext ctx = nextOutboundContext();
		return ctx == null ? null : (OutboundHandler) ctx.handler();
	}

	public boolean inbound() {
		return inbound;
	}

	public boolean outbound() {
		return outbound;
	}

	public Channel channel() {
		return pipeline.channel();
	}

	public abstract ChannelHandler handler();
}
