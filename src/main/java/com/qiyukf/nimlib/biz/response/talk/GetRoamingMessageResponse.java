/*
 * Decodes the service 7, command 6 reply into a list of property records: a varint count followed
 * by that many records. Unlike the service 4 sync replies, this list is not sorted and keeps the
 * order received. It is null until unpackBody runs.
 */
package com.qiyukf.nimlib.biz.response.talk;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.List;

@ResponseID(service = 7, command = "6")
public class GetRoamingMessageResponse extends Response {

    private List<Property> msgs;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        int count = unpack.popVarInt();

        // The list is sized from the count, and a count of 0 gives an empty list.
        msgs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            msgs.add(PackHelper.unpackProperty(unpack));
        }

        return null;
    }

    public List<Property> getMsgs() {
        return msgs;
    }
}
