/*
 * Unwraps a notify packet for service 4, commands 1 and 2: it pops a long notify id and an inner
 * packet header, then returns an Unpack over a new buffer holding that header followed by the rest
 * of the body.
 */
package com.qiyukf.nimlib.push.biz.response;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.nimlib.biz.constant.INotifyService;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(command = {"1", "2"}, service = 4)
public class NotifyResponse extends Response {

    private long notifyId;

    private PacketHeader innerHeader;

    @Override
    public Unpack unpackBody(Unpack body) throws Exception {
        notifyId = body.popLong();

        // 从剩余内容中提取notify内部的tlv消息
        innerHeader = new PacketHeader();
        innerHeader.unmarshal(body);
        // The serial id from the inner header is replaced: 0 when the outer command is STOC, 1 for
        // any other command.
        if (header.getCommandId() == INotifyService.CommandId.STOC) {
            innerHeader.setSerialId((short) 0);
        } else {
            innerHeader.setSerialId((short) 1);
        }

        NimLog.core("packet in notify: " + innerHeader);

        Pack tlvResponseBuffer = new Pack();
        // The header is written before the remaining body so the rebuilt buffer reads as header,
        // then payload.
        tlvResponseBuffer.putMarshallable(innerHeader);
        tlvResponseBuffer.putBuffer(body.getBuffer());

        return new Unpack(tlvResponseBuffer.getBuffer());
    }

    public long getNotifyId() {
        return notifyId;
    }

    public PacketHeader getInnerHeader() {
        return innerHeader;
    }

}
