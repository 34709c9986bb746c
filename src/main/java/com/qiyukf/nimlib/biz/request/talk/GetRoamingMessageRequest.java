/*
 * Builds a time-range query for one session; the session type picks both the service and command
 * pair and how the account is written, and the persist flag is kept for callers rather than
 * packed.
 */
package com.qiyukf.nimlib.biz.request.talk;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;

public class GetRoamingMessageRequest extends Request {
    private String account;
    private SessionTypeEnum sessionType;
    private long fromTime;
    private long endTime;
    private long anchorId;
    private int limit;
    private boolean reverse;
    private boolean persist;

    public GetRoamingMessageRequest(String account, SessionTypeEnum sessionType, long fromTime, long endTime, long anchorId, int limit, boolean reverse, boolean persist) {
        this.account = account;
        this.sessionType = sessionType;
        this.fromTime = fromTime;
        this.endTime = endTime;
        this.anchorId = anchorId;
        this.limit = limit;
        this.reverse = reverse;
        this.persist = persist;
    }

    @Override
    public byte getServiceId() {
        // Team sessions go to service 8, command 23; every other type, including a null one, goes
        // to service 7, command 6.
        if (sessionType == SessionTypeEnum.Team) {
            return 8;
        }
        return 7;
    }

    @Override
    public byte getCommandId() {
        if (sessionType == SessionTypeEnum.Team) {
            return 23;
        }
        return 6;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        // Team accounts are written with putStringAsLong, others with putString; the remaining
        // fields follow in a fixed order: from, end, anchor, limit, reverse.
        if (sessionType == SessionTypeEnum.Team) {
            pack.putStringAsLong(account);
        } else {
            pack.putString(account);
        }
        pack.putLong(fromTime);
        pack.putLong(endTime);
        pack.putLong(anchorId);
        pack.putInt(limit);
        pack.putBoolean(reverse);
        return pack;
    }

    public boolean persist() {
        return persist;
    }
}
