/*
 * Hands the message property of an incoming-message notification to MessageReceiver.
 */
package com.qiyukf.nimlib.biz.handler.talk;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.talk.TalkNotify;
import com.qiyukf.nimlib.session.MessageReceiver;

/**
 * Incoming messages (TalkNotify, YsfTalkNotify), taken in by MessageReceiver.
 */
public class TalkNotifyHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
        // The cast expects a TalkNotify; any other response type throws ClassCastException.
        MessageReceiver.receive(((TalkNotify) response).getMsg());
    }
}
