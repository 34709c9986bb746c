/*
 * Forwards a kick-out notification to the push client: the response is cast to KickOutNotify, and
 * its reason and client type go to PushClient.onKickOut.
 */
package com.qiyukf.nimlib.push.biz.handler;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.sys.KickOutNotify;
import com.qiyukf.nimlib.push.PushClient;

public class KickOutNotifyHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
        KickOutNotify kickOutNotify = (KickOutNotify) response;
        PushClient.sharedInstance().onKickOut(kickOutNotify.getReason(), kickOutNotify.getClientType());
    }
}
