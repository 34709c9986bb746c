/*
 * Wraps a non-blocking SocketChannel for one Channel. Callers must run init before register, and
 * register before connect or flush, because the key set by register is used by both. Outgoing
 * buffers are queued with their futures in outBuffers, and flush drains them in order until one
 * cannot finish. A partial write then either adds OP_WRITE to the key or reschedules flush on the
 * channel's event loop. close fails every future still queued.
 */
package com.qiyukf.basesdk.net.socket.nio;

import android.util.SparseArray;

import com.qiyukf.basesdk.net.socket.channel.Channel;
import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;
import com.qiyukf.basesdk.net.socket.util.Utils;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JavaSocket {

    private static final int WRITE_SPIN_COUNT = 16;

    /**
     * Pending writes in arrival order; only the head can be partly written, because flush stops at
     * the first entry that does not finish.
     */
    private final List<FlushData> outBuffers = new LinkedList<>();

    /**
     * Set while flush() drains the queue, so a nested call returns at once instead of starting a
     * second pass.
     */
    private boolean inFlush = false;

    private SocketChannel javaChannel;

    private Channel channel;

    private SelectionKey selectionKey;

    public JavaSocket(Channel channel) {
        this.channel = channel;
    }

    public <T> void init(SparseArray<Object> options) throws Exception {
        // Non-blocking mode makes connect and write return at once rather than wait; options come
        // after opening because they act on the underlying socket.
        javaChannel = SelectorProvider.provider().openSocketChannel();
        javaChannel.configureBlocking(false);
        setOptions(options);
    }

    private static class FlushData {
        ByteBuffer buffer;
        ChannelFuture future;

        FlushData(ByteBuffer buffer, ChannelFuture future) {
            this.buffer = buffer;
            this.future = future;
        }
    }

    public SelectionKey register(Selector selector, Channel channel) throws java.nio.channels.ClosedChannelException {
        // Registered with no interest ops; doConnect and incompleteWrite add them later. The
        // Channel is attached so the selector loop can find the owner of a ready key.
        selectionKey = javaChannel.register(selector, 0, channel);
        return selectionKey;
    }

    public boolean connect(SocketAddress address) throws Exception {
        return doConnect(address);
    }

    public boolean isOpen() {
        return javaChannel != null && javaChannel.isOpen();
    }

    public boolean isActive() {
        return javaChannel != null && javaChannel.isOpen() && javaChannel.isConnected();
    }

    public int read(ByteBuffer buffer) throws IOException {
        // Non-blocking read: 0 when no bytes are waiting, -1 at end of stream.
        return javaChannel.read(buffer);
    }

    public void close() throws IOException {
        // The channel is closed first, so cannotWriteException sees an inactive socket and each
        // pending future fails with that exception.
        javaChannel.close();
        for (FlushData data : outBuffers) {
            data.future.setFailure(Utils.cannotWriteException(channel));
        }
        outBuffers.clear();
    }

    public void closeForcibly() {
        // Nothing need to do
    }

    public void writeAndFlush(ByteBuffer buf, ChannelFuture future) {
        // Added at the tail, so a buffer is never written before one queued earlier.
        outBuffers.add(new FlushData(buf, future));
        flush();
    }

    public void flush() {
        if (inFlush) {
            return;
        }
        inFlush = true;

        Iterator<FlushData> iter = outBuffers.iterator();
        while (iter.hasNext()) {
            FlushData data = iter.next();
            // doFlush returns false when its buffer is left partly written or the write threw;
            // breaking keeps every later buffer queued behind it.
            if (doFlush(data.buffer, data.future)) {
                iter.remove();
            } else {
                break;
            }
        }
        // Write interest only while bytes wait, since a writable socket wakes select() at once.
        int ops = selectionKey.isValid() ? selectionKey.interestOps() : 0;
        // For example, ops of OP_READ|OP_WRITE with an empty queue become OP_READ; an invalid key
        // gives 0, so nothing is changed.
        if (outBuffers.isEmpty() && (ops & SelectionKey.OP_WRITE) != 0) {
            selectionKey.interestOps(ops & ~SelectionKey.OP_WRITE);
        }

        inFlush = false;
    }

    public boolean inFlush() {
        return inFlush;
    }

    public void finishConnect() throws Exception {
        // false means the connection is still pending, so this expects to run only after the
        // selector reported OP_CONNECT.
        if (!javaChannel.finishConnect()) {
            throw new Error();
        }
    }

    private boolean doFlush(ByteBuffer buffer, ChannelFuture future) {
        // An empty buffer completes at once without a write call.
        if (buffer.remaining() == 0) {
            future.setSuccess(null);
            return true;
        }
        try {
            // at most 7 write attempts before rescheduling the flush
            int writeSpinCount = 7;
            // Stays true when a write returns 0 (send buffer full), so OP_WRITE waits for room;
            // turns false only if every spin moved bytes but some remain, so flush is queued as a
            // task instead.
            boolean setOpWrite = true;
            do {
                if (--writeSpinCount < 0) {
                    setOpWrite = false;
                    break;
                }
                int writtenBytes = javaChannel.write(buffer);
                if (writtenBytes == 0) {
                    break;
                } else if (buffer.remaining() <= 0) {
                    future.setSuccess(null);
                    return true;
                }
            } while (true);
            incompleteWrite(setOpWrite);
        } catch (Throwable t) {
            // The failure goes to the pipeline; the future is not completed here and the entry
            // stays queued, since false is returned.
            channel.pipeline().fireChannelException(t);
        }
        return false;
    }

    private void setOptions(SparseArray<Object> options) throws SocketException {
        for (int i = 0; i < options.size(); i++) {
            setOption(options.keyAt(i), options.valueAt(i));
        }
    }

    private <T> boolean setOption(int option, Object value) throws SocketException {
        // Keys are SocketOptions constants; other keys are ignored. Values must be Integer or
        // Boolean as cast, or a ClassCastException is thrown.
        if (option == SocketOptions.SO_RCVBUF) {
            javaChannel.socket().setReceiveBufferSize((Integer) value);
        } else if (option == SocketOptions.SO_SNDBUF) {
            javaChannel.socket().setSendBufferSize((Integer) value);
        } else if (option == SocketOptions.TCP_NODELAY) {
            javaChannel.socket().setTcpNoDelay((Boolean) value);
        } else if (option == SocketOptions.SO_KEEPALIVE) {
            javaChannel.socket().setKeepAlive((Boolean) value);
        } else if (option == SocketOptions.SO_REUSEADDR) {
            javaChannel.socket().setReuseAddress((Boolean) value);
        } else if (option == SocketOptions.SO_LINGER) {
            int lingerTime = ((Integer) value).intValue();
            // Zero or negative turns linger off; for example, 5 turns it on for 5 seconds.
            javaChannel.socket().setSoLinger(lingerTime > 0, lingerTime);
        } else if (option == SocketOptions.IP_TOS) {
            javaChannel.socket().setTrafficClass((Integer) value);
        }
        return true;
    }

    protected boolean doConnect(SocketAddress remoteAddress) throws Exception {
        try {
            boolean connected = javaChannel.connect(remoteAddress);
            if (!connected) {
                // Pending: the interest set becomes only OP_CONNECT, so the selector wakes when
                // finishConnect can be called.
                selectionKey.interestOps(SelectionKey.OP_CONNECT);
            }
            return connected;
        } catch (Throwable t) {
            try {
                // Close errors are dropped, so the caller gets the original failure.
                javaChannel.close();
            } catch (IOException e) {
            }
            throw t;
        }
    }

    private void incompleteWrite(boolean setOpWrite) {
        // Was not able to write everything so set the write flag if not already set.
        if (setOpWrite) {
            // Added to the interest set, so reading goes on; flush() drops it once all is written.
            selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
        } else {
            // Runs flush later on the channel's event loop, letting other queued tasks run before
            // the remaining bytes are written.
            channel.eventLoop().execute(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
    }
}
