/*
 * Serialises outgoing packets to bytes: each supported object is reduced to a header plus a body,
 * and the shared PackagePacker frames the two.
 */
package com.qiyukf.nimlib.push.net.handler;

import com.qiyukf.basesdk.net.socket.codec.EncoderException;
import com.qiyukf.basesdk.net.socket.codec.MessageToByteEncoder;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.ipc.model.PacketData;
import com.qiyukf.nimlib.push.net.PackagePacker;

import java.nio.ByteBuffer;

public class PacketEncoder extends MessageToByteEncoder<Object> {

    PackagePacker packer;


    public PacketEncoder(PackagePacker packer) {
        super(Object.class);
        this.packer = packer;
    }

    @Override
    protected ByteBuffer encode(Object packet) throws Exception {
        if (packet instanceof Request) {

            final Request request = (Request) packet;
            // A Request builds its own body with packRequest, and only the header comes from
            // getPacketHeader.
            return packer.pack(new Request.Raw(request.getPacketHeader(), request.packRequest().getBuffer())).getBuffer();
        } else if (packet instanceof PacketData) {
            PacketData data = (PacketData) packet;
            // PacketData already carries a ready header and body, so they are framed as they are.
            return packer.pack(new Request.Raw(data.getHeader(), data.getBody())).getBuffer();
        } else {
            // Any other type fails the write instead of being skipped.
            throw new EncoderException("unsupport request type: " + packet.getClass().getName());
        }
    }
}
