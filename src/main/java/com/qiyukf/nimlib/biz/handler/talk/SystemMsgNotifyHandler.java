package com.qiyukf.nimlib.biz.handler.talk;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;

/**
 * Incoming system messages (SystemMsgNotify, YsfSystemMsgNotify, SyncSystemMessageResponse).
 * Registered so that notifies carrying them are marked read; storing them is the message
 * store's job (MsgDBHelper), which is not built yet.
 */
public class SystemMsgNotifyHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
    }
}
