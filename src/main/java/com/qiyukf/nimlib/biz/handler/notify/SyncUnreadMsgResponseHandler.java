package com.qiyukf.nimlib.biz.handler.notify;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;

/**
 * Messages that arrived while offline (SyncUnreadMsgResponse). Registered so that notifies
 * carrying them are marked read; taking them in is MessageReceiver's job, which is not built yet.
 */
public class SyncUnreadMsgResponseHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
    }
}
