/*
 * Sends one int state to service 3, command 14 as the whole body.
 */
package com.qiyukf.nimlib.biz.request.sys;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class UpdateUserStateRequest extends Request {
    /**
     * Fixed at construction; packRequest writes it unchanged as a plain int.
     */
    private int state;

    public UpdateUserStateRequest(int state) {
        this.state = state;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 14;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putInt(state);
        return pack;
    }
}
