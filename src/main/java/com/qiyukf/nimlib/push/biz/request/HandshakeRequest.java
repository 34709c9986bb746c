/*
 * Builds the handshake request for service 1, command 1, whose body carries the version and data
 * bytes given to the constructor.
 */
package com.qiyukf.nimlib.push.biz.request;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class HandshakeRequest extends Request {

    private int version;
    private byte[] data;

    public HandshakeRequest(int version, byte[] data) {
        this.version = version;
        this.data = data;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putInt(version);
        // The version is written first and the data second; a reader of this body must take them
        // in that order.
        pack.putRaw(data);
        return pack;
    }

    @Override
    public byte getCommandId() {
        return 0x1;
    }

    @Override
    public byte getServiceId() {
        return 0x1;
    }
}
