package com.qiyukf.unicorn.session;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgType;
import com.qiyukf.nimlib.biz.request.ysf.YsfCommandRequest;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.task.SendRequestTask;
import com.qiyukf.nimlib.invocation.InvocationFutureImpl;
import com.qiyukf.nimlib.invocation.InvocationManager;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.ExtTags;

/**
 * Customer-service commands to the server and what a message's extension says.
 */
public class SessionHelper {

    /**
     * Sends the attachment as a custom notification of the Ysf session exchange: a
     * YsfCommandRequest whose msg has the keys of an incoming one (SystemMsgTag: type 102, toAccount
     * the exchange, attach the attachment's JSON, customSafeFlag 1 when it is kept for a receiver
     * that is offline). Sent before the login, it goes once logged in. The future's callback gets
     * the server's answer code (408 when there is none in time, 415 when UICore refuses it).
     *
     * @param sendToOnlineUserOnly false keeps it for an offline receiver
     */
    public static InvocationFuture<Void> sendCustomNotification(YsfAttachmentBase attachment, String exchange,
                                                                boolean sendToOnlineUserOnly) {
        Property msg = new Property();
        msg.put(SystemMsgTag.type, SystemMsgType.CUSTOM_YSF_MSG);
        msg.put(SystemMsgTag.toAccount, exchange);
        msg.put(SystemMsgTag.attach, attachment.toJson(true));
        msg.put(SystemMsgTag.customSafeFlag, sendToOnlineUserOnly ? 0 : 1);
        YsfCommandRequest request = new YsfCommandRequest();
        request.setMsg(msg);
        // Both the task's answer and the refusal below reply through this one transaction, so the
        // returned future completes on either path.
        final Transaction transaction = new Transaction(null);
        // onResult may run after this method has returned, which is why the transaction is final
        // and captured by the task.
        boolean pended = UICore.sharedInstance().addSendTask(new SendRequestTask(request) {
            @Override
            public void onResult(Response response) {
                // Whatever code the server answers, 200 or not, is passed on as the result;
                // callers read success from it.
                transaction.setResult(response.getResCode());
                InvocationManager.reply(transaction);
            }
        });
        if (!pended) {
            // refused (UICore not started): 415, which reaches no task
            transaction.setResult(415);
            InvocationManager.reply(transaction);
        }
        // Returned whether or not UICore took the task, so callers always get a future to attach
        // their callback to.
        return new InvocationFutureImpl<>(transaction);
    }

    /**
     * The "type" of the message's extension (ExtTags.TYPE_PUSH for a pushed message), 0 when it
     * has none.
     */
    public static int getExtensionType(IMMessage message) {
        // The extension is the message's JSON string; only its TYPE key is read.
        return JSONHelper.getInt(message.getExtension(), ExtTags.TYPE);
    }
}
