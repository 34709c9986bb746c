/*
 * Decodes the body of the service 7, command 1 reply as a single property record. The record is
 * returned from getMsgInfo and is null until unpackBody runs.
 */
package com.qiyukf.nimlib.biz.response.talk;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(service = 7, command = "1")
public class TalkResponse extends Response {

    private Property msgInfo;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        // Because unpackOnError stays false in this class, hasBody reports a body only when the
        // result code is 200.
        msgInfo = PackHelper.unpackProperty(unpack);
        return null;
    }


    public Property getMsgInfo() {
        return msgInfo;
    }
}
