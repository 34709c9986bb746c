/*
 * Sends a list of requests one at a time through the same task object. After each response,
 * onResult(request, response) runs, then current advances and the task requeues itself through
 * UICore. onResults runs when the list ends, or on the first failure unless the task is
 * independent. One retry policy copy serves the whole list.
 */
package com.qiyukf.nimlib.biz.task;

import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;

import java.util.List;

public class SendRequestsTask extends SendTask {

    protected final List<? extends Request> requests;
    /**
     * When true, failed responses do not stop the sequence.
     */
    private final boolean independent;
    /**
     * Index into requests; getRequest always returns the entry at this index.
     */
    private int current;

    public SendRequestsTask(List<? extends Request> requests, boolean independent, RetryPolicy policy) {
        super(policy);
        this.requests = requests;
        this.independent = independent;
    }

    @Override
    public final Request getRequest() {
        return getCurrent();
    }

    @Override
    public final void onResult(Response response) {
        onResult(requests.get(current), response);
        // With three requests and independent false, a failure on the second skips the third and
        // goes straight to onResults.
        if ((independent || response.isSuccess()) && onNext()) {
            return;
        }
        onResults();
    }

    protected final boolean onNext() {
        if (++current < requests.size()) {
            UICore.sharedInstance().addSendTask(this);
            return true;
        }
        return false;
    }

    protected final Request getCurrent() {
        return requests.get(current);
    }

    protected void onResult(Request request, Response response) {

    }

    protected void onResults() {

    }
}
