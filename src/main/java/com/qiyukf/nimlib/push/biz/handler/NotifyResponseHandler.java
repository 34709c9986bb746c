/*
 * Acknowledges wrapped notifications. A NotifyResponse with a nonzero notify id, whose inner
 * header has a registered handler, gets a MarkReadRequest built from that id and header. The
 * request goes out over the push link or through UICore, as chosen when the handler was
 * constructed.
 */
package com.qiyukf.nimlib.push.biz.handler;

import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.handler.ResponseFactory;
import com.qiyukf.nimlib.biz.request.notify.MarkReadRequest;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.task.RetryPolicy;
import com.qiyukf.nimlib.push.PushClient;
import com.qiyukf.nimlib.push.biz.response.NotifyResponse;
import com.qiyukf.nimlib.push.packet.PacketHeader;

public class NotifyResponseHandler extends BaseResponseHandler {

    /**
     * Picks both the ResponseFactory instance used for the handler lookup and the channel that
     * carries the acknowledgement.
     */
    private final boolean push;

    public NotifyResponseHandler(boolean push) {
        this.push = push;
    }

    @Override
    public void processResponse(Response response) {
        NotifyResponse notifyResponse = (NotifyResponse) response;
        PacketHeader header = notifyResponse.getInnerHeader();

        // A zero notify id gets no acknowledgement.
        if (notifyResponse.getNotifyId() == 0) {
            return;
        }

        // Only inner packets known to the matching factory are marked read; unknown ones stay
        // unacknowledged.
        if (ResponseFactory.getInstance(push).queryResponseHandler(header) == null) {
            return;
        }

        MarkReadRequest markReadRequest = new MarkReadRequest();
        markReadRequest.setMsgId(notifyResponse.getNotifyId());
        markReadRequest.setHeader(notifyResponse.getInnerHeader());
        if (push) {
            PushClient.sharedInstance().sendRequest(markReadRequest);
        } else {
            // The UICore path passes RetryPolicy.NULL, while the push path uses PushClient's
            // single-argument sendRequest.
            UICore.sharedInstance().sendRequest(markReadRequest, RetryPolicy.NULL);
        }
    }
}
