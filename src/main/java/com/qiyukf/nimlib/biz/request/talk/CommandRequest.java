/*
 * Marshals one Property as the body of a service 7, command 7 request; it differs from TalkRequest
 * only in the command id.
 */
package com.qiyukf.nimlib.biz.request.talk;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class CommandRequest extends Request {
    private Property msg;

    public CommandRequest() {
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 7;
    }

    @Override
    public Pack packRequest() {
        // putMarshallable returns the Pack, so the call chains straight into the return.
        return new Pack().putMarshallable(msg);
    }

    public Property getMsg() {
        return msg;
    }

    public void setMsg(Property msg) {
        this.msg = msg;
    }
}
