/*
 * Decodes service 4 commands 4, 9 and 100 into property records, then orders them by their
 * Tag.time value, earliest first. The body is a varint count followed by that many records. The
 * sorted list is built in unpackBody and read back through getMsgs, which gives null until the
 * first decode.
 */
package com.qiyukf.nimlib.biz.response.notify;

import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All three command ids decode into this class; 101 is SyncSystemMessageResponse's.
 */
@ResponseID(service = 4, command = {"4", "9", "100"})
public class SyncUnreadMsgResponse extends Response {

    private List<Property> msgs;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        int count = unpack.popVarInt();

        // The list is sized from the decoded count, and a count of 0 gives an empty list.
        msgs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            msgs.add(PackHelper.unpackProperty(unpack));
        }

        // sort ascending by property 7
        sort(msgs);
        return null;
    }

    public List<Property> getMsgs() {
        return msgs;
    }

    private void sort(List<Property> msgs) {
        // The sort is stable, so records with equal times keep their decode order.
        Collections.sort(msgs, new Comparator<Property>() {
            @Override
            public int compare(Property o1, Property o2) {
                // The long difference is reduced to its sign instead of being narrowed to int, so
                // gaps wider than the int range still compare by sign. For example, times 1000 and
                // 400 give a diff of 600 and return 1.
                long diff = o1.getLong(Tag.time) - o2.getLong(Tag.time);
                if (diff == 0)
                    return 0;
                else if (diff > 0)
                    return 1;
                else
                    return -1;
            }
        });
    }
}
