/*
 * Turns the raw ByteBuffers read from the socket into decoded messages. channelRead appends each
 * buffer to an internal cumulation, then callDecode repeatedly calls the subclass's decode until
 * it neither consumes bytes nor produces a message. Decoded messages are passed to the next
 * inbound handler even when decoding throws. When the channel goes inactive, leftover bytes get a
 * final decode pass through decodeLast before the event moves on.
 */
package com.qiyukf.basesdk.net.socket.codec;

import com.qiyukf.basesdk.net.socket.channel.ChannelHandlerContext;
import com.qiyukf.basesdk.net.socket.handler.BaseInboundHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class ByteToMessageDecoder extends BaseInboundHandler {

    /**
     * Undecoded bytes in read mode, where position is the next unread byte and limit is the end of
     * data; null when nothing is pending.
     */
    private ByteBuffer cumulation;

    protected ByteToMessageDecoder() {
    }

    @Override
    public void channelRead(Object msg) {
        if (msg instanceof ByteBuffer) {
            List<Object> output = new ArrayList<Object>();
            try {
                ByteBuffer data = (ByteBuffer) msg;
                // Incoming buffers arrive still in write mode, so flipping exposes exactly the
                // bytes that were read.
                data.flip();
                if (cumulation == null) {
                    cumulation = data;
                } else {
                    // Free space is measured after limit, not after position, because appending
                    // starts at limit.
                    if (cumulation.capacity() - cumulation.limit() < data.remaining()) {
                        expandCumulation(ctx, data.remaining());
                    }
                    // keep already decoded bytes skipped after appending
                    int readPosition = cumulation.position();
                    cumulation.position(cumulation.limit()).limit(cumulation.capacity());
                    cumulation.put(data);
                    cumulation.flip();
                    cumulation.position(readPosition);
                }
                callDecode(cumulation, output);
            } catch (DecoderException e) {
                throw e;
            } catch (Throwable t) {
                throw new DecoderException(t);
            } finally {
                // Dropping a fully consumed cumulation lets the next buffer be adopted directly
                // instead of copied.
                if (cumulation != null && cumulation.remaining() <= 0) {
                    cumulation = null;
                }

                int size = output.size();
                for (int i = 0; i < size; i++) {
                    super.channelRead(output.get(i));
                }
            }
        } else {
            super.channelRead(msg);
        }
    }

    /**
     * Copies only the unread bytes into a buffer sized exactly for them plus the new data, which
     * discards consumed bytes. Example: 324 unread bytes and 500 incoming give capacity 824, then
     * the flip leaves position 0 and limit 324.
     */
    private void expandCumulation(ChannelHandlerContext ctx, int readable) {
        ByteBuffer oldCumulation = cumulation;
        cumulation = ByteBuffer.allocate(oldCumulation.remaining() + readable);
        cumulation.put(oldCumulation);
        cumulation.flip();
    }

    @Override
    public void channelReadComplete() {
        super.channelReadComplete();
    }

    @Override
    public void channelInactive() {
        // Any pending bytes first go through normal decoding, then decodeLast; an empty buffer is
        // passed when nothing is pending so decodeLast always runs once.
        List<Object> output = new ArrayList<Object>();
        try {
            if (cumulation != null) {
                callDecode(cumulation, output);
                decodeLast(cumulation, output);
            } else {
                decodeLast(ByteBuffer.allocate(0), output);
            }
        } catch (DecoderException e) {
            throw e;
        } catch (Exception e) {
            throw new DecoderException(e);
        } finally {
            cumulation = null;

            int size = output.size();
            for (int i = 0; i < size; i ++) {
                super.channelRead(output.get(i));
            }
            super.channelInactive();
        }
    }

    protected void callDecode(ByteBuffer in, List<Object> out) {
        try {
            // Each pass must consume bytes or emit a message; a pass that does neither means
            // decode needs more data, so the loop stops. Emitting a message without consuming
            // bytes would loop forever and is rejected with a DecoderException.
            while (in.remaining() > 0) {
                int outSize = out.size();
                int oldInSize = in.remaining();

                decode(in, out);
                if (outSize != out.size()) {
                    if (oldInSize == in.remaining()) {
                        throw new DecoderException(getClass().getSimpleName() + ".decode() did not read anything but decoded a message.");
                    }
                    continue;
                }

                if (oldInSize == in.remaining()) {
                    break;
                }
            }
        } catch (DecoderException e) {
            throw e;
        } catch (Throwable cause) {
            throw new DecoderException(cause);
        }
    }

    /**
     * By default the final pass is one more ordinary decode call on whatever remains.
     */
    protected void decodeLast(ByteBuffer in, List<Object> out) throws Exception {
        decode(in, out);
    }

    protected abstract void decode(ByteBuffer in, List<Object> out) throws Exception;

}
