/*
 * Wraps a single request as a send task, using RetryPolicy.DEFAULT unless a policy is given.
 */
package com.qiyukf.nimlib.biz.task;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;

public class SendRequestTask extends SendTask {

    protected final Request request;

    public SendRequestTask(Request request) {
        this(request, RetryPolicy.DEFAULT);
    }

    public SendRequestTask(Request request, RetryPolicy policy) {
        super(policy);
        this.request = request;
    }

    @Override
    public final Request getRequest() {
        return request;
    }

    /**
     * Does nothing with the response by default, so subclasses override this to act on the result.
     */
    @Override
    public void onResult(Response response) {

    }
}
