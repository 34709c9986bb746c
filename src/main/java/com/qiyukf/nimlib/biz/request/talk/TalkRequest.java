/*
 * Marshals one Property as the body of a service 7, command 1 request; SendMessageTask reads and
 * edits this Property on retry.
 */
package com.qiyukf.nimlib.biz.request.talk;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class TalkRequest extends Request {
    private Property msg;

    public TalkRequest() {
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public Pack packRequest() {
        return new Pack().putMarshallable(msg);
    }

    /**
     * Returns the held Property itself rather than a copy, which SendMessageTask relies on.
     */
    public Property getMsg() {
        return msg;
    }

    public void setMsg(Property msg) {
        this.msg = msg;
    }
}
