/*
 * Builds a service 4, command 5 body of two bytes, a varint count and that many longs taken from
 * the id list.
 */
package com.qiyukf.nimlib.biz.request.notify;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

import java.util.List;

public class BatchMarkReadRequest extends Request {
    private byte sid;
    private byte cid;
    /**
     * Must be set before packRequest, which reads its size; for ids [7, 9] the body is sid, cid,
     * count 2, then 7 and 9.
     */
    private List<Long> idList;

    public BatchMarkReadRequest() {
    }

    @Override
    public byte getServiceId() {
        return 4;
    }

    @Override
    public byte getCommandId() {
        return 5;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putByte(sid);
        pack.putByte(cid);
        pack.putVarInt(idList.size());
        for (long id : idList) {
            pack.putLong(id);
        }

        return pack;
    }

    public void setSid(byte sid) {
        this.sid = sid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}
