package com.qiyukf.nimlib.biz.handler.talk;

import android.text.TextUtils;

import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.request.talk.TalkRequest;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.talk.TalkResponse;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.nimlib.session.MessageManager;
import com.qiyukf.nimlib.session.MsgDBHelper;
import com.qiyukf.nimlib.session.MsgHelper;
import com.qiyukf.nimlib.session.RecentContactImpl;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;

/**
 * Answers a sent message (TalkRequest, YsfTalkRequest): on success the stored message takes the
 * server's message id and time, otherwise it is marked failed (also after a 408 or 415 from the
 * SDK itself). Then the status goes to the observers and the result code to the sender.
 */
public class TalkResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        // Null when no waiting request matches the response. Then only reply runs.
        Request request = retrieveRequest(response);
        if (request instanceof TalkRequest) {
            // The stored message is found by the client uuid the request carried.
            String uuid = ((TalkRequest) request).getMsg().get(Tag.msgid_client);
            // Runs for every answered TalkRequest, even when the message is no longer stored.
            MessageManager.getInstance().afterSend(uuid);
            IMMessageImpl message = MsgDBHelper.queryMessageByUuid(uuid);
            if (message != null) {
                if (response.isSuccess()) {
                    Property info = ((TalkResponse) response).getMsgInfo();
                    message.setServerId(info.getLong(Tag.msgid_server));
                    message.setTime(info.getLong(Tag.time));
                    message.setStatus(MsgStatusEnum.success);
                } else {
                    message.setStatus(MsgStatusEnum.fail);
                }
                // Written before the notifications, so observers that read the database see the
                // new status.
                MsgDBHelper.updateMessage(message);
                RecentContactImpl recent = MsgDBHelper.queryRecentContact(message.getSessionId(), message.getSessionType());
                // The recent contact changes only when this message is its latest. A status change
                // on an older message leaves it alone.
                if (recent != null && TextUtils.equals(recent.getRecentMessageId(), uuid)) {
                    NotificationCenter.notifyRecentContact(MsgHelper.updateRecentContact(message, 0));
                }
                NotificationCenter.notifyMsgStatus(message);
            }
        }
        // Always runs, even when no request or stored message matched.
        reply(response, null);
    }
}
