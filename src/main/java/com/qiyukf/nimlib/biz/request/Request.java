/*
 * Base for outgoing requests: subclasses give a service id, command id and packed body, and this
 * class derives the packet header from those ids and keeps an optional attachment that is not
 * packed here.
 */
package com.qiyukf.nimlib.biz.request;

import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.pack.Pack;

import java.nio.ByteBuffer;

public abstract class Request {

    public static class Raw {
        public PacketHeader header;
        public ByteBuffer body;

        public Raw(PacketHeader header, ByteBuffer body) {
            this.header = header;
            this.body = body;
        }
    }

    private PacketHeader header;
    private Object attachment;

    public abstract byte getServiceId();

    public abstract byte getCommandId();

    public abstract Pack packRequest();

    public PacketHeader getPacketHeader() {
        // Built on the first call and cached, so later changes to the ids are not reflected.
        if (header == null) {
            header = new PacketHeader(getServiceId(), getCommandId());
        }
        return header;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }
}
