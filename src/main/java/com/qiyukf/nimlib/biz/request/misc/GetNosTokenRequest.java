/*
 * Builds a service 6, command 1 request whose body is a single int count.
 */
package com.qiyukf.nimlib.biz.request.misc;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class GetNosTokenRequest extends Request {
    /**
     * Stays 0 unless setCount is called before packRequest.
     */
    private int count;

    public GetNosTokenRequest() {
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putInt(count);
        return pack;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
