/*
 * Contract for a socket channel tied to an NioEventLoop. It exposes its pipeline, its JavaSocket
 * and its selection key, and supports option setup, writing, reading and closing.
 */
package com.qiyukf.basesdk.net.socket.channel;

import android.util.SparseArray;

import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;
import com.qiyukf.basesdk.net.socket.nio.JavaSocket;

import java.nio.channels.SelectionKey;

public interface Channel {

	void init(SparseArray<Object> options) throws Exception;

	ChannelPipeline pipeline();

	NioEventLoop eventLoop();

	JavaSocket socket();

	SelectionKey selectionKey();

	ChannelFuture writeAndFlush(Object msg);

	void close();

	void doClose(ChannelFuture future);

	boolean isOpen();

	void read();
}
