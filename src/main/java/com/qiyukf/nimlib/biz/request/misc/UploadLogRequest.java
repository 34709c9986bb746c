/*
 * Sends one url string to service 6, command 4 as the only field of the body.
 */
package com.qiyukf.nimlib.biz.request.misc;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class UploadLogRequest extends Request {
    /**
     * Set only in the constructor, as there is no setter.
     */
    private String url;

    public UploadLogRequest(String url) {
        this.url = url;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 4;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putString(url);
        return pack;
    }

}
