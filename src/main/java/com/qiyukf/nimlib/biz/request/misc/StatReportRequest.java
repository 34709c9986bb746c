/*
 * Carries a stat string to service 6, command 15; only the stat goes into the body, while the stat
 * type and md5 are kept for callers to read through the getters.
 */
package com.qiyukf.nimlib.biz.request.misc;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class StatReportRequest extends Request {

    /**
     * Set once in the constructor; all three fields are final.
     */
    private final String stat;
    private final String md5;
    private final int statType;

    public StatReportRequest(String stat, int statType, String md5) {
        this.stat = stat;
        this.statType = statType;
        this.md5 = md5;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 15;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putString(stat);
        return pack;
    }

    public int getStatType() {
        return statType;
    }

    public String getMd5() {
        return md5;
    }
}
