/*
 * Sends a talk request with a retry policy and, on each retry, marks the message body before
 * handing over to the base retry logic.
 */
package com.qiyukf.nimlib.biz.request.talk;

import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.task.RetryPolicy;
import com.qiyukf.nimlib.biz.task.SendRequestTask;
import com.qiyukf.nimlib.push.packet.marshal.Property;

/**
 * 发送消息Task.
 */
public class SendMessageTask extends SendRequestTask {

    /**
     * Same Property object the request packs, so a change here reaches the request's next
     * packRequest.
     */
    private Property msgBody;

    public SendMessageTask(TalkRequest request, RetryPolicy retryPolicy) {
        super(request, retryPolicy);

        // 保留请求的消息体引用，重试时修改
        msgBody = request.getMsg();
    }

    @Override
    public void onResult(Response response) {

    }

    @Override
    public boolean onRetry() {
        // 重试前将消息体的字段13置为1
        msgBody.put(Tag.resendFlag, 1);
        return super.onRetry();
    }
}
