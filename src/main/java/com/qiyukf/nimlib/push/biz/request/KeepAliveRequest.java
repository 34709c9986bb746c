/*
 * Keep-alive request for service 1, command 2; its body is an empty Pack, so only the two ids are
 * sent.
 */
package com.qiyukf.nimlib.push.biz.request;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class KeepAliveRequest extends Request {

    @Override
    public Pack packRequest() {
        return new Pack();
    }

    @Override
    public byte getCommandId() {
        return 0x2;
    }

    @Override
    public byte getServiceId() {
        return 0x1;
    }
}
