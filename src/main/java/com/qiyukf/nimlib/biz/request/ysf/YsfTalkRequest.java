/*
 * A talk request sent under service id 101, with all other behavior inherited.
 */
package com.qiyukf.nimlib.biz.request.ysf;

import com.qiyukf.nimlib.biz.request.talk.TalkRequest;

public class YsfTalkRequest extends TalkRequest {

    @Override
    public byte getServiceId() {
        return 101;
    }
}
