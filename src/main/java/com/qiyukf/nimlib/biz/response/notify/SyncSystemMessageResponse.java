/*
 * Decodes service 4 commands 6 and 101 into property records, then orders them by their
 * SystemMsgTag.time value, earliest first. The body is a varint count followed by that many
 * records. The sorted list is built in unpackBody and read back through getMsgs, which gives null
 * before any decode.
 */
package com.qiyukf.nimlib.biz.response.notify;

import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ResponseID(service = 4, command = {"6", "101"})
public class SyncSystemMessageResponse extends Response {

    private List<Property> msgs;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        int count = unpack.popVarInt();

        // The list is sized from the count, and a count of 0 leaves an empty list that is still
        // sorted safely.
        msgs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            msgs.add(PackHelper.unpackProperty(unpack));
        }

        // sort ascending by property 0
        sort(msgs);
        return null;
    }

    public List<Property> getMsgs() {
        return msgs;
    }

    private void sort(List<Property> msgs) {
        // Collections.sort is stable, so records with equal times keep the order in which they
        // were decoded.
        Collections.sort(msgs, new Comparator<Property>() {
            @Override
            public int compare(Property o1, Property o2) {
                long v1 = o1.getLong(SystemMsgTag.time);
                long v2 = o2.getLong(SystemMsgTag.time);
                // The two longs are compared and reduced to a sign rather than returned as a
                // difference, because the compare result must be an int. For example, times 5 and
                // 3 give 1, 3 and 5 give -1, and equal times give 0.
                if (v1 == v2) {
                    return 0;
                }
                return v1 - v2 > 0 ? 1 : -1;
            }
        });
    }
}
