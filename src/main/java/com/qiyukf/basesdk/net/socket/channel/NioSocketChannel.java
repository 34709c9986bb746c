/*
 * Ties one JavaSocket to a ChannelPipeline and an NioEventLoop. init configures the socket and
 * registers it with the loop's selector. read drains bytes from the socket into the pipeline as
 * inbound events, while writes and close requests are passed to the pipeline. doClose does the
 * actual teardown: it closes the socket at most once, completes closeFuture, fires channelInactive
 * on an active-to-inactive change and cancels the selection key. The key is null until
 * openSelector or setSelectionKey stores it.
 */
package com.qiyukf.basesdk.net.socket.channel;

import android.util.SparseArray;

import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;
import com.qiyukf.basesdk.net.socket.nio.JavaSocket;
import com.qiyukf.basesdk.net.socket.util.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

public class NioSocketChannel implements Channel {

    private ChannelPipeline pipeline;
    /**
     * Volatile because the key can be set through setSelectionKey and read by doClose on different
     * threads.
     */
    private volatile SelectionKey selectionKey;
    private JavaSocket socket;

    private ChannelFuture closeFuture;

    public NioSocketChannel(NioEventLoop eventLoop) {
        pipeline = new ChannelPipeline(this, eventLoop);
        socket = new JavaSocket(this);

        closeFuture = new ChannelFuture(this);
    }

    @Override
    public ChannelPipeline pipeline() {
        return pipeline;
    }

    @Override
    public JavaSocket socket() {
        return socket;
    }

    @Override
    public NioEventLoop eventLoop() {
        return pipeline.eventLoop();
    }

    @Override
    public boolean isOpen() {
        return socket.isOpen();
    }

    @Override
    public void read() {
        int length;
        int messages = 0;
        boolean close = false;
        try {
            do {
                // A new 1024-byte buffer per read is handed off unflipped, still in write mode;
                // ByteToMessageDecoder flips it before decoding.
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                length = socket.read(byteBuffer);
                if (length <= 0) {
                    // Zero bytes just ends this round, while a negative count marks end of stream
                    // so the channel is closed after readComplete fires.
                    close = length < 0;
                    break;
                }
                pipeline.fireChannelRead(byteBuffer);
            } while (length >= 1024 && ++messages < 16);
            pipeline.fireChannelReadComplete();

            if (close) {
                if (isOpen()) {
                    close();
                }
            }
        } catch (Throwable e) {
            handleReadException(e, close);
        }
    }

    @Override
    public void init(SparseArray<Object> config) throws Exception {
        socket().init(config);
        openSelector();
    }

    @Override
    public void close() {
        pipeline.close();
    }

    @Override
    public ChannelFuture writeAndFlush(Object msg) {
        return pipeline.writeAndFlush(msg);
    }

    private void openSelector() throws IOException {
        boolean selected = false;
        for (; ; ) {
            try {
                // On a CancelledKeyException the event loop's selectNow is run once and
                // registration is retried; a second failure is rethrown to init.
                SelectionKey key = socket().register(eventLoop().selector(), this);
                selectionKey = key;
                return;
            } catch (CancelledKeyException e) {
                if (!selected) {
                    eventLoop().selectNow();
                    selected = true;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Read-complete is fired before the exception so handlers flush partial state first; the
     * channel is closed only when end of stream was seen or the cause is an IOException.
     */
    private void handleReadException(Throwable cause, boolean close) {
        pipeline.fireChannelReadComplete();
        pipeline.fireChannelException(cause);

        if (isOpen() && (close || cause instanceof IOException)) {
            close();
        }
    }

    @Override
    public SelectionKey selectionKey() {
        return selectionKey;
    }

    public void setSelectionKey(SelectionKey selectionKey) {
        this.selectionKey = selectionKey;
    }

    @Override
    public void doClose(ChannelFuture channelFuture) {
        // While the socket is mid-flush, closing is deferred by posting close() to the event loop,
        // so the flush is not cut off.
        if (socket().inFlush()) {
            eventLoop().execute(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
            return;
        }

        // A second close returns here, so the socket is closed and closeFuture completed at most
        // once.
        if (closeFuture.isDone()) {
            return;
        }

        // Captured before closing so channelInactive fires only when this close actually turned an
        // active socket inactive.
        boolean wasActive = socket.isActive();
        try {
            socket().close();
            closeFuture.setSuccess(null);
        } catch (Throwable e) {
            closeFuture.setFailure(e);
        } finally {
            if (wasActive && !socket().isActive()) {
                Utils.executeIn(eventLoop(), new Runnable() {
                    @Override
                    public void run() {
                        pipeline.fireChannelInactive();
                    }
                });
            }
            // null when init failed before the socket was registered
            if (selectionKey != null) {
                selectionKey.cancel();
            }
        }
    }
}
