/*
 * Reads the reply registered for service 1, command 1, taking the version, public key bytes and
 * crc from the body.
 */
package com.qiyukf.nimlib.push.biz.response;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(command = "1", service = 1)
public class HandshakeResponse extends Response {

    private int version;

    private byte[] publicKey;

    private long crc;

    @Override
    public Unpack unpackBody(Unpack body) throws Exception {
        version = body.popInt();
        publicKey = body.popVarbin();
        crc = body.popLong();
        return null;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public long getCrc() {
        return crc;
    }
}
