package com.qiyukf.nimlib.biz.handler.talk;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;

/**
 * Incoming messages (TalkNotify, YsfTalkNotify). Registered so that notifies carrying them are
 * marked read; taking the message in is MessageReceiver's job, which is not built yet.
 */
public class TalkNotifyHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
    }
}
