/*
 * Logout request for service 2, command 6; packRequest returns an empty Pack, so nothing but the
 * ids is sent.
 */
package com.qiyukf.nimlib.push.biz.request;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class LogoutRequest extends Request {

    @Override
    public Pack packRequest() {
        return new Pack();
    }

    @Override
    public byte getCommandId() {
        return 0x6;
    }

    @Override
    public byte getServiceId() {
        return 0x2;
    }
}
