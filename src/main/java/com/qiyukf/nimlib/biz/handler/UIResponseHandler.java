/*
 * Base for UI-side handlers that answer a pending call. reply finds the request that produced the
 * response through UICore and, only when that request's attachment is a Transaction, sets the
 * response code and reply on it and passes it to InvocationManager; otherwise the reply is
 * dropped.
 */
package com.qiyukf.nimlib.biz.handler;

import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.invocation.InvocationManager;
import com.qiyukf.nimlib.invocation.Transaction;

import java.io.Serializable;

/**
 * UI端处理handler
 */
public abstract class UIResponseHandler extends BaseResponseHandler {

    protected Request retrieveRequest(Response response) {
        return UICore.sharedInstance().retrieveRequest(response);
    }

    protected void reply(Response response, Serializable reply) {
        Request request = retrieveRequest(response);
        if (request != null && request.getAttachment() != null && request.getAttachment() instanceof Transaction) {
            Transaction transaction = (Transaction) request.getAttachment();
            transaction.setResult(response.getResCode());
            transaction.setReply(reply);
            InvocationManager.reply(transaction);
        }
    }
}
