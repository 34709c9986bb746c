package com.qiyukf.nimlib.biz.handler.talk;

import com.qiyukf.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;

/**
 * Answers a sent message (TalkRequest, YsfTalkRequest) with the server's result code. Recording
 * the server's message id and time on the stored message belongs with the message store
 * (MsgDBHelper), not in the tree yet.
 */
public class TalkResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        reply(response, null);
    }
}
