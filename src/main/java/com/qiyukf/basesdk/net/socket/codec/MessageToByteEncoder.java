/*
 * Outbound handler that converts messages of one type into ByteBuffers. writeAndFlush tests each
 * message against the configured class, encodes matches through the subclass's encode and passes
 * the resulting buffer on. Any other message is forwarded unchanged. Any failure leaves as an
 * EncoderException.
 */
package com.qiyukf.basesdk.net.socket.codec;

import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;
import com.qiyukf.basesdk.net.socket.handler.BaseOutboundHandler;

import java.nio.ByteBuffer;

public abstract class MessageToByteEncoder<I> extends BaseOutboundHandler {

    private final Class<? extends I> outboundMessageType;

    protected MessageToByteEncoder(Class<? extends I> outboundMessageType) {
        this.outboundMessageType = outboundMessageType;
    }

    public boolean acceptOutboundMessage(Object msg) throws Exception {
        // A null type accepts nothing, so every message is forwarded unencoded.
        return outboundMessageType != null && outboundMessageType.isInstance(msg);
    }

    @Override
    public void writeAndFlush(Object msg, ChannelFuture future) {
        try {
            // The cast is unchecked, but the isInstance test above guarantees the message is an I.
            if (acceptOutboundMessage(msg)) {
                @SuppressWarnings("unchecked")
                ByteBuffer output = encode((I) msg);
                super.writeAndFlush(output, future);
            } else {
                super.writeAndFlush(msg, future);
            }
        } catch (EncoderException e) {
            throw e;
        } catch (Throwable e) {
            throw new EncoderException(e);
        }
    }

    protected abstract ByteBuffer encode(I msg) throws Exception;
}
