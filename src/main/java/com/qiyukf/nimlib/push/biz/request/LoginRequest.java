/*
 * Login request for service 2, command 2, whose body is the single Property set through setPres,
 * written as one marshallable.
 */
package com.qiyukf.nimlib.push.biz.request;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class LoginRequest extends Request {

    /**
     * Must be set through setPres before packRequest runs, because packing writes whatever this
     * field holds at that moment.
     */
    private Property pres;

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putMarshallable(pres);
        return pack;
    }

    public Property getPres() {
        return pres;
    }

    public void setPres(Property pres) {
        this.pres = pres;
    }

    @Override
    public byte getCommandId() {
        return 0x2;
    }

    @Override
    public byte getServiceId() {
        return 0x2;
    }
}
