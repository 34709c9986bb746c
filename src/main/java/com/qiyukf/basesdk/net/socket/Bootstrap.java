/*
 * Sets up and starts client socket connections. Options, an initializer and a timeout are
 * collected through chained setters. Each connect builds a new NioSocketChannel on the one
 * NioEventLoop made in the constructor and passes everything to that channel's pipeline. destroy
 * shuts down this shared loop for every channel created here.
 */
package com.qiyukf.basesdk.net.socket;

import android.util.SparseArray;

import com.qiyukf.basesdk.net.socket.channel.Channel;
import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;
import com.qiyukf.basesdk.net.socket.channel.ChannelInitializer;
import com.qiyukf.basesdk.net.socket.channel.ChannelPipeline;
import com.qiyukf.basesdk.net.socket.channel.NioSocketChannel;
import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;

public final class Bootstrap {

	/**
	 * Keyed by option id and guarded by its own monitor, since option may be called from any
	 * thread.
	 */
	private final SparseArray<Object> options = new SparseArray<>();
	private NioEventLoop eventLoop;
	private ChannelInitializer initializer;
	/**
	 * Stays 0 unless connectionTimeout is called, and is added to the current clock time to
	 * schedule the connect timeout.
	 */
	private long connectionTimeout;

	public Bootstrap() {
		eventLoop = new NioEventLoop();
	}

	public <T> Bootstrap option(int optionId, T optionValue) {
		// A null value removes the option instead of storing null.
		if (optionValue == null) {
			synchronized (options) {
				options.remove(optionId);
			}
		} else {
			synchronized (options) {
				options.put(optionId, optionValue);
			}
		}
		return this;
	}

	public Bootstrap setInitializer(ChannelInitializer initializer) {
		this.initializer = initializer;
		return this;
	}

	public Bootstrap connectionTimeout(long timeout) {
		this.connectionTimeout = timeout;
		return this;
	}

	public ChannelFuture connect(String host, int port) {
		Channel channel = newChannel();
		ChannelPipeline pipeline = channel.pipeline();
		return pipeline.connect(host, port, options, initializer, connectionTimeout);
	}

	public void destroy() {
		if (eventLoop != null) {
			eventLoop.shutdown();
		}
	}

	private Channel newChannel() {
		return new NioSocketChannel(eventLoop);
	}
}
