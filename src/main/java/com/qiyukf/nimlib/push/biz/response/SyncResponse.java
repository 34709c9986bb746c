/*
 * Reads the sync reply for service 5, command 1, whose body is a single long kept as the timetag;
 * no further Unpack is returned.
 */
package com.qiyukf.nimlib.push.biz.response;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(command = "1", service = 5)
public class SyncResponse extends Response {

    private long timetag;

    @Override
    public Unpack unpackBody(Unpack data) throws Exception {
        timetag = data.popLong();
        return null;
    }

    public long getTimetag() {
        return timetag;
    }
}
