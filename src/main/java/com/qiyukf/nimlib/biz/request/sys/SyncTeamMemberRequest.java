/*
 * Builds a service 5, command 2 body from a map of team ids to timetags: a varint entry count,
 * then each key via putStringAsLong and its long value.
 */
package com.qiyukf.nimlib.biz.request.sys;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

import java.util.Map;

public class SyncTeamMemberRequest extends Request {

    private Map<String, Long> tid2Timetags;

    public SyncTeamMemberRequest(Map<String, Long> tid2Timetags) {
        this.tid2Timetags = tid2Timetags;
    }

    @Override
    public byte getServiceId() {
        return 5;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putVarInt(tid2Timetags.size());
        // Entries go out in the map's own iteration order; values must be non-null, as each is
        // unboxed for putLong.
        for (Map.Entry<String, Long> entry : tid2Timetags.entrySet()) {
            pack.putStringAsLong(entry.getKey());
            pack.putLong(entry.getValue());
        }
        return pack;
    }
}
