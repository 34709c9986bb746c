/*
 * Builds a service 4, command 3 body holding a message id long followed by a marshalled packet
 * header.
 */
package com.qiyukf.nimlib.biz.request.notify;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class MarkReadRequest extends Request {
    private long msgId;
    /**
     * Separate from the private header in Request: getPacketHeader still returns this request's
     * own ids, while this one, set by the caller, is written into the body.
     */
    private PacketHeader header;

    public MarkReadRequest() {
    }

    @Override
    public byte getServiceId() {
        return 4;
    }

    @Override
    public byte getCommandId() {
        return 3;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putLong(msgId);
        pack.putMarshallable(header);
        return pack;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }
}
