/*
 * Routes a channel's events and operations through a chain of handler contexts between a fixed
 * head and tail. Outbound work (connect, write, close) starts at the tail and moves back toward
 * the head, which talks to the socket. Inbound read events start just after the head and move
 * forward. Connect runs on the event loop: it initialises the channel and asks the outbound chain
 * to connect. It then either succeeds at once, or parks the future in connectFuture with a timeout
 * task until finishConnect or the timeout completes it.
 */
package com.qiyukf.basesdk.net.socket.channel;

import android.os.SystemClock;
import android.util.SparseArray;

import com.qiyukf.basesdk.net.socket.handler.ChannelHandler;
import com.qiyukf.basesdk.net.socket.handler.InboundHandler;
import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;
import com.qiyukf.basesdk.net.socket.handler.OutboundHandler;
import com.qiyukf.basesdk.net.socket.util.Utils;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

public class ChannelPipeline {

	private Channel channel;
	private NioEventLoop eventLoop;
	private HeadContext head;
	private TailContext tail;

	/**
	 * Non-null only while a connect is pending; while set, a further connect on this pipeline is
	 * rejected.
	 */
	private ChannelFuture connectFuture;
	private DelayTask connectTimeoutTask;

	public ChannelPipeline(Channel channel, NioEventLoop eventLoop) {
		this.channel = channel;
		this.eventLoop = eventLoop;
		head = new HeadContext(this);
		tail = new TailContext(this);
		// Head and tail are sentinels, so every added context has non-null neighbours and the
		// splicing below needs no empty-list case.
		head.next = tail;
		tail.prev = head;
	}

	public Channel channel() {
		return channel;
	}

	public void addFirst(String name, ChannelHandler handler) {
		ChannelHandlerContext ctx = new DefaultChannelHandlerContext(this,
				name, handler);
		handler.attachContext(ctx);
		// Splices the node right after head. It becomes the first handler reached by inbound
		// events and the last one reached by outbound calls.
		ctx.next = head.next;
		ctx.prev = head;
		head.next.prev = ctx;
		head.next = ctx;
	}

	public void addLast(String name, ChannelHandler handler) {
		ChannelHandlerContext ctx = new DefaultChannelHandlerContext(this,
				name, handler);
		handler.attachContext(ctx);
		// Inserts just before tail, so outbound calls, which start from tail, reach this handler
		// first.
		ctx.next = tail;
		ctx.prev = tail.prev;
		tail.prev.next = ctx;
		tail.prev = ctx;
	}

	public ChannelFuture connect(final String remoteHost, final int remotePort,
			final SparseArray<Object> options, final ChannelInitializer initializer,
			final long connectionTimeout) {
		final ChannelFuture channelFuture = new ChannelFuture(channel);
		eventLoop.execute(new Runnable() {
			@Override
			public void run() {
				// A pending connect makes this request fail instead of replacing the stored
				// future.
				if (connectFuture != null) {
					channelFuture.setFailure(new ChannelException(
							"Already in connection progress"));
					return;
				}
				try {
					// Any throw here, from channel.init or from the initializer, closes the
					// channel and fails the future before any connect attempt is made.
					initChannel(options, initializer);
				} catch (Throwable e) {
					channel.close();
					channelFuture.setFailure(e);
					return;
				}
				InetSocketAddress remoteAddress = new InetSocketAddress(remoteHost,
						remotePort);
				ChannelPipeline.this.doConnect(remoteAddress, channelFuture, connectionTimeout);
			}
		});
		return channelFuture;
	}

	public void finishConnect() {
		try {
			channel.socket().finishConnect();
			// Succeeds the parked future before registering for reads; if finishConnect throws,
			// the catch fails that future instead.
			fulfillConnectFuture(null);
			// Register for reading if connect is success.
			if (channel.socket().isActive()) {
				beginRead();
			}
		} catch (Throwable e) {
			fulfillConnectFuture(e);
		} finally {
			// Runs on both success and failure, so a later timeout cannot fire against an attempt
			// that has already finished.
			if (connectTimeoutTask != null) {
				connectTimeoutTask.cancel();
				connectTimeoutTask = null;
			}
			connectFuture = null;
		}
	}

	public void close() {
		if (eventLoop.inEventLoop()) {
			// Close enters the outbound chain at the handler nearest the tail, carrying a fresh
			// future that no caller holds.
			tail.nextOutboundHandler().close(new ChannelFuture(channel));
		} else {
			Utils.executeIn(eventLoop, new Runnable() {
				@Override
				public void run() {
					tail.nextOutboundHandler().close(new ChannelFuture(channel));
				}
			});
		}
	}

	public void fireChannelException(Throwable throwable) {
		head.exceptionCaught(throwable);
	}

	public ChannelFuture writeAndFlush(Object msg) {
		ChannelFuture future = new ChannelFuture(channel);
		// The task starts at tail and asks for the previous outbound handler, so the write enters
		// at the outbound handler nearest the tail.
		WriteTask task = new WriteTask(tail, msg, future);
		Utils.executeIn(eventLoop, task);
		return future;
	}

	public NioEventLoop eventLoop() {
		return eventLoop;
	}

	void fireChannelRead(ByteBuffer msg) {
		// Head is not inbound, so the walk starts after it and delivers to the first inbound
		// handler; any further passing is up to that handler.
		ChannelHandlerContext ctx = head.nextInboundContext();
		if (ctx != null) {
			((InboundHandler) ctx.handler()).channelRead(msg);
		}
	}

	void fireChannelReadComplete() {
		ChannelHandlerContext ctx = head.nextInboundContext();
		if (ctx != null) {
			((InboundHandler) ctx.handler()).channelReadComplete();
		}
	}

	void fireChannelInactive() {
		ChannelHandlerContext ctx = head.nextInboundContext();
		if (ctx != null) {
			((InboundHandler) ctx.handler()).channelInactive();
		}
		// Going inactive also drops any pending connect timeout.
		if (connectTimeoutTask != null) {
			connectTimeoutTask.cancel();
			connectTimeoutTask = null;
		}
	}

	private void initChannel(SparseArray<Object> options, ChannelInitializer initializer) throws Exception {
		channel.init(options);
		initializer.addControllers(this);
	}

	private void doConnect(SocketAddress remoteAddress,
			ChannelFuture channelFuture, long connectionTimeout) {
		ChannelHandlerContext ctx = tail.nextOutboundContext();
		if (ctx != null) {
			try {
				// A true result counts as already connected; false parks the future until
				// finishConnect or the timeout completes it.
				boolean connected = ((OutboundHandler) ctx.handler()).connect(remoteAddress);
				if (connected) {
					beginRead();
					channelFuture.setSuccess(null);
				} else {
					connectFuture = channelFuture;
					addConnectTimeoutTask(connectionTimeout);
				}
			} catch (Exception e) {
				channelFuture.setFailure(e);
			}
		}
	}

	private void fulfillConnectFuture(Throwable throwable) {
		ChannelFuture future = connectFuture;
		// The field is cleared before completing, so a second call is a no-op, for example a
		// timeout after finishConnect.
		connectFuture = null;
		if (future != null) {
			if (throwable != null) {
				future.setFailure(throwable);
			} else {
				future.setSuccess(null);
			}
		}
	}

	private void addConnectTimeoutTask(long connectionTimeout) {
		if (connectTimeoutTask != null) {
			connectTimeoutTask.cancel();
		}
		// The deadline is absolute on the elapsedRealtime clock: with the clock at 10000 ms and a
		// 5000 ms timeout, the task is due at 15000.
		connectTimeoutTask = new DelayTask(SystemClock.elapsedRealtime() + connectionTimeout) {
			@Override
			public void run() {
				// cancel only sets the flag and does not remove the posted task, so the flag is
				// checked before failing the future.
				if (!isCancelled()) {
					fulfillConnectFuture(new ConnectException("connect timeout"));
				}
			}
		};
		eventLoop.postDelayed(connectTimeoutTask);
	}

	private void beginRead() {
		try {
			SelectionKey key = channel.selectionKey();
			// Reading or changing the interest set of a cancelled key throws, so an invalid key is
			// skipped.
			if (!key.isValid()) {
				return;
			}
			int interestOps = key.interestOps();
			// Adds OP_READ without dropping other bits: an interest set of OP_CONNECT (8) becomes
			// 9.
			if ((interestOps & SelectionKey.OP_READ) == 0) {
				key.interestOps(interestOps | SelectionKey.OP_READ);
			}
		} catch (Exception e) {
			// The exception is reported to head as a separate loop task, while the channel is
			// closed right away.
			eventLoop.execute(new Runnable() {
				@Override
				public void run() {
					head.exceptionCaught(e);
				}
			});
			channel.close();
		}
	}

	private class WriteTask implements Runnable {

		private ChannelHandlerContext ctx;
		private Object msg;
		private ChannelFuture future;

		public WriteTask(ChannelHandlerContext ctx, Object msg,
				ChannelFuture future) {
			this.ctx = ctx;
			this.msg = msg;
			this.future = future;
		}

		@Override
		public final void run() {
			try {
				write(ctx, msg, future);
			} finally {
				// Drops the references once run, so a retained task does not keep the message and
				// future reachable.
				ctx = null;
				msg = null;
				future = null;
			}
		}

		protected void write(ChannelHandlerContext ctx, Object msg,
				ChannelFuture future) {
			// Fails the future when the socket is not active, instead of passing the message on.
			if (!channel.socket().isActive()) {
				future.setFailure(Utils.cannotWriteException(channel));
				return;
			}
			OutboundHandler handler = ctx.nextOutboundHandler();
			if (handler != null) {
				handler.writeAndFlush(msg, future);
			}
		}
	}
}
