/*
 * Reads the body of the service 2, command 5 message as two ints, client type first and then
 * reason. Each value is exposed through its own getter and is 0 before decoding.
 */
package com.qiyukf.nimlib.biz.response.sys;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(service = 2, command = "5")
public class KickOutNotify extends Response {

    private int clientType;
    private int reason;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        // The two ints are popped in sequence, so swapping these lines would swap the two values.
        clientType = unpack.popInt();
        reason = unpack.popInt();
        return null;
    }

    public int getReason() {
        return reason;
    }

    public int getClientType() {
        return clientType;
    }
}
