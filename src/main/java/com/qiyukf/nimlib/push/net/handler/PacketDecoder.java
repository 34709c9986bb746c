/*
 * Turns bytes read from the socket into Response.Raw packets through the shared PackagePacker,
 * taking as many packets from the buffer in one call as unpack returns. A failed unpack drops the
 * buffer and closes the channel, and an inactive channel resets the unpacker.
 */
package com.qiyukf.nimlib.push.net.handler;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.socket.codec.ByteToMessageDecoder;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.push.net.PackagePacker;
import com.qiyukf.nimlib.push.packet.pack.UnpackException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class PacketDecoder extends ByteToMessageDecoder {

    private PackagePacker unpacker;


    public PacketDecoder(PackagePacker unpacker) {
        this.unpacker = unpacker;
    }

    @Override
    protected void decode(ByteBuffer in, List<Object> out) throws Exception {
        // Multi-byte fields in the stream are read in little-endian order.
        in.order(ByteOrder.LITTLE_ENDIAN);

        while (in.remaining() > 0) {
            try {
                Response.Raw raw = unpacker.unpack(in);
                if (raw == null) {
                    // A null result ends this pass and leaves the remaining bytes in the buffer.
                    return;
                }
                out.add(raw);
            } catch (UnpackException e) {
                e.printStackTrace();
                // After a failed unpack the stream is not parsed any further, and the connection
                // is dropped.
                onDecodeException(in);
                break;
            }
        }
    }

    @Override
    public void channelInactive() {
        super.channelInactive();

        unpacker.resetUnPacker();
    }

    private void onDecodeException(ByteBuffer in) {
        NimLog.i("netty", "on decode exception");

        in.clear();
        ctx.channel().close();
    }
}
