/*
 * A command request whose service id is fixed at 101; everything else comes from the superclass.
 */
package com.qiyukf.nimlib.biz.request.ysf;

import com.qiyukf.nimlib.biz.request.talk.CommandRequest;

public class YsfCommandRequest extends CommandRequest {

    @Override
    public byte getServiceId() {
        return 101;
    }
}
