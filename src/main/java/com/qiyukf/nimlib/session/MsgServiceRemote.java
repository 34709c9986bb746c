/*
 * Sending stores the message first, moves its session's recent contact onto it, then packs its
 * fields into a Property, marks the uuid with MessageManager and queues a SendMessageTask. Updates
 * write the stored row and optionally tell status observers. Attachment downloads run through
 * MessageReceiver, and the returned future completes through the same transaction.
 */
package com.qiyukf.nimlib.session;

import android.text.TextUtils;

import com.qiyukf.basesdk.net.http.download.HttpDownloadInfo;
import com.qiyukf.basesdk.net.http.download.HttpDownloadManager;
import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.biz.request.talk.SendMessageTask;
import com.qiyukf.nimlib.biz.request.talk.TalkRequest;
import com.qiyukf.nimlib.biz.request.ysf.YsfTalkRequest;
import com.qiyukf.nimlib.biz.task.RetryPolicy;
import com.qiyukf.nimlib.invocation.InvocationFutureImpl;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.ServiceRemoteImpl;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.AbortableFuture;
import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;

/**
 * MsgService: a message is stored as sending and goes out as a TalkRequest (YsfTalkRequest for a
 * Ysf session) with the MESSAGE retry policy; TalkResponseHandler records the server's answer.
 */
public class MsgServiceRemote extends ServiceRemoteImpl implements MsgService {

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        IMMessageImpl message = (IMMessageImpl) msg;
        // The status is set before the row is written, so both the stored message and the recent
        // contact show it as sending.
        message.setStatus(MsgStatusEnum.sending);
        // A resend updates the stored row only when its uuid is already in the database (id not
        // 0); any other send, including a resend of a message never stored, saves a new row.
        if (resend && MsgDBHelper.queryMessageIdByUuid(message.getUuid()) != 0) {
            MsgDBHelper.updateMessage(message);
        } else {
            MsgDBHelper.saveMessage(message);
        }
        // Unread 0: the sender's own message moves the session's summary onto it without adding to
        // the unread count.
        NotificationCenter.notifyRecentContact(MsgHelper.updateRecentContact(message, 0));

        Property property = new Property();
        property.put(Tag.ReceiverType, message.getSessionType().getValue());
        property.put(Tag.ReceiverAccount, message.getSessionId());
        property.put(Tag.type, message.getMsgTypeValue());
        property.put(Tag.body, message.getContent());
        // The attach tag is present only when the message has an attachment, serialized with
        // toJson(true).
        if (message.getAttachment() != null) {
            property.put(Tag.attach, message.getAttachment().toJson(true));
        }
        property.put(Tag.msgid_client, message.getUuid());
        // Null and empty ext both leave the ext tag out.
        if (!TextUtils.isEmpty(message.getExt())) {
            property.put(Tag.ext, message.getExt());
        }
        if (resend) {
            // Only a resend carries resendFlag 1; a first send has no such tag.
            property.put(Tag.resendFlag, 1);
        }
        // Only the Ysf session type picks YsfTalkRequest; every other session type goes as a plain
        // TalkRequest.
        TalkRequest request = message.getSessionType() == SessionTypeEnum.Ysf ? new YsfTalkRequest() : new TalkRequest();
        request.setMsg(property);
        request.setAttachment(transactionCache());

        // The uuid is handed to MessageManager before the task is queued, so whatever it keeps for
        // this uuid exists before the task can run.
        MessageManager.getInstance().beforeSend(message.getUuid());
        UICore.sharedInstance().addSendTask(new SendMessageTask(request, RetryPolicy.MESSAGE));
        return null;
    }

    @Override
    public void updateMessage(IMMessage message, boolean notify) {
        MsgDBHelper.updateMessage((IMMessageImpl) message);
        // With notify false the row changes silently and status observers never hear of it.
        if (notify) {
            NotificationCenter.notifyMsgStatus((IMMessageImpl) message);
        }
    }

    @Override
    public void updateIMMessageStatus(IMMessage message, boolean notify) {
        // Same as updateMessage: the stored row is written and observers hear of it only when
        // notify is true.
        updateMessage(message, notify);
    }

    /**
     * Abort cancels the download, which then ends as failed without a reply.
     */
    @Override
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        // The one transaction goes both to the download and to the returned future, so the future
        // completes through it.
        Transaction transaction = transactionCache();
        final HttpDownloadInfo info = MessageReceiver.download((IMMessageImpl) message, thumb, transaction);
        return new InvocationFutureImpl<Void>(transaction) {
            @Override
            public boolean abort() {
                // Abort returns false when MessageReceiver started no download (null info);
                // otherwise it returns what the download manager's cancel returns.
                return info != null && HttpDownloadManager.getInstance().cancel(info);
            }
        };
    }
}
