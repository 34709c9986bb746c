/*
 * Base for queued sends. It keeps its own copy of the retry policy, so counting down never alters
 * the shared presets. On timeout or after login, it decrements the count and requeues itself
 * through UICore, or reports status 408 once the budget is spent.
 */
package com.qiyukf.nimlib.biz.task;

import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;

public abstract class SendTask {

    private final RetryPolicy policy;

    private boolean lastRetryUsed = false;

    public SendTask(RetryPolicy policy) {
        // Copying keeps decreaseAndGetCount from mutating shared instances such as
        // RetryPolicy.MESSAGE.
        this.policy = policy == null ? null : new RetryPolicy(policy);
    }

    public abstract Request getRequest();

    public abstract void onResult(Response response);

    public boolean needRetry() {
        return policy != null && policy.getCount() > 0;
    }

    public boolean valid() {
        return getRequest() != null;
    }

    public int getTimeout() {
        // No policy means a timeout of 0.
        return policy == null ? 0 : policy.getDelay();
    }

    public boolean onTimeout() {
        if (policy == null) {
            return false;
        }
        // For MESSAGE (count 2), the first two timeouts give 1 and 0 and both resend. The third
        // gives -1 and reports 408. Later calls reach below -1 and return false silently.
        int count = policy.decreaseAndGetCount();
        // -1 is the first exhausted count, so 408 is reported once. lastRetryUsed set by onLogin
        // also ends retrying here.
        if (count == -1 || lastRetryUsed) {
            // 408: request timeout
            onUnsent((short) 408);
            return false;
        }
        if (count < -1) {
            return false;
        }
        return onRetry();
    }

    public boolean onLogin() {
        if (policy == null) {
            return false;
        }
        int count = policy.decreaseAndGetCount();
        if (count < -1) {
            return false;
        }
        // If login spent the count down to -1, the next onTimeout reports 408 instead of retrying.
        lastRetryUsed = policy.getCount() == -1;
        return onRetry();
    }

    protected boolean onRetry() {
        resend(getRequest());
        return true;
    }

    public final void onUnsent(short status) {
        // The error response reuses the request's packet header, so it can be matched to the
        // request.
        Response.Raw errorRsp = Response.Raw.errorResponse(getRequest().getPacketHeader(), status);
        UICore.sharedInstance().onRequestUnsent(errorRsp);
    }

    final void resend(Request request) {
        // The header is reset before requeueing, so the resend goes out with a fresh header.
        request.getPacketHeader().reset();
        UICore.sharedInstance().addSendTask(this);
    }
}
