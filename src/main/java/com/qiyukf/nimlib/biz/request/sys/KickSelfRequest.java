/*
 * Sends a single device id to service 2, command 8, packed as a one-element collection through
 * PackHelper.
 */
package com.qiyukf.nimlib.biz.request.sys;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;

import java.util.ArrayList;
import java.util.List;

public class KickSelfRequest extends Request {

    /**
     * Holds the one id passed to the constructor; the list form lets PackHelper.packCollection
     * write it.
     */
    List<String> deviceIdList;

    public KickSelfRequest(String deviceId) {
        deviceIdList = new ArrayList<String>(1);
        deviceIdList.add(deviceId);
    }

    @Override
    public byte getServiceId() {
        return 2;
    }

    @Override
    public byte getCommandId() {
        return 8;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        PackHelper.packCollection(pack, deviceIdList);
        return pack;
    }
}
