/*
 * Decodes the service 6, command 1 reply into a list of property records. The body is a varint
 * count followed by that many records, read in order. The list keeps the order received and is
 * null until unpackBody runs.
 */
package com.qiyukf.nimlib.biz.response.misc;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.List;

@ResponseID(service = 6, command = "1")
public class GetNosTokenResponse extends Response {

    private List<Property> tokens;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        // A fresh list is made on each decode, so a second call replaces the tokens rather than
        // appending to them.
        tokens = new ArrayList<>();

        int count = unpack.popVarInt();
        for (int i = 0; i < count; i++) {
            tokens.add(PackHelper.unpackProperty(unpack));
        }

        return null;
    }

    public List<Property> getTokens() {
        return tokens;
    }
}
