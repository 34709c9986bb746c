/*
 * Stores each offline message through MessageReceiver, groups the messages by session, and
 * notifies recent-contact observers once per session.
 */
package com.qiyukf.nimlib.biz.handler.notify;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.notify.SyncUnreadMsgResponse;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.nimlib.session.MessageReceiver;
import com.qiyukf.nimlib.session.MsgHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Messages that arrived while offline (SyncUnreadMsgResponse): each is stored as MessageReceiver
 * stores a pushed one, then each session's batch is notified once, oldest first.
 */
public class SyncUnreadMsgResponseHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
        // A failed sync stores and notifies nothing.
        if (!response.isSuccess()) {
            return;
        }
        // LinkedHashMap keeps sessions in the order their first message appeared, so notifications
        // go out in that order.
        Map<String, ArrayList<IMMessageImpl>> sessions = new LinkedHashMap<>();
        for (Property property : ((SyncUnreadMsgResponse) response).getMsgs()) {
            IMMessageImpl message = MessageReceiver.toMessage(property, true);
            // A message that toMessage returns as null is skipped.
            if (message != null) {
                // The key is built from both the session id and the session type value.
                String key = MsgHelper.makeChattingAccount(message.getSessionId(), message.getSessionType().getValue());
                if (!sessions.containsKey(key)) {
                    sessions.put(key, new ArrayList<IMMessageImpl>());
                }
                sessions.get(key).add(message);
            }
        }
        for (ArrayList<IMMessageImpl> messages : sessions.values()) {
            // One notification per session batch. For example, five messages from two sessions
            // yield two recent-contact notifications.
            NotificationCenter.notifyRecentContact(MessageReceiver.notify(messages, ""));
        }
    }
}
