/*
 * Reads a single property record for service 7 commands 2 and 101. SystemMsgNotify reuses this
 * decoding under command 3. The record is null until unpackBody runs.
 */
package com.qiyukf.nimlib.biz.response.talk;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(service = 7, command = {"2", "101"})
public class TalkNotify extends Response {

    private Property msg;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        msg = PackHelper.unpackProperty(unpack);
        return null;
    }

    public Property getMsg() {
        return msg;
    }

    // A caller can replace the decoded record here, and the next call to unpackBody overwrites it
    // again.
    public void setMsg(Property msg) {
        this.msg = msg;
    }
}
