/*
 * Sync request for service 5, command 1, whose body is the tags Property given through setTags.
 */
package com.qiyukf.nimlib.push.biz.request;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class SyncRequest extends Request {

    private Property tags;

    @Override
    public Pack packRequest() {
        // putMarshallable returns a Pack, so the body is built and returned in one expression.
        return new Pack().putMarshallable(tags);
    }

    public void setTags(Property tags) {
        this.tags = tags;
    }

    @Override
    public byte getCommandId() {
        return 0x1;
    }

    @Override
    public byte getServiceId() {
        return 0x5;
    }
}
