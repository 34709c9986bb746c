/*
 * Serves system messages from the local message store and the unread counter kept in user
 * preferences. The two asynchronous queries compute their result at once, set it as the success
 * value of the transaction from transactionCache and hand it to InvocationManager.reply, returning
 * null. Status changes, deletes and clears write straight to MsgDBHelper.
 */
package com.qiyukf.nimlib.biz.services;

import com.qiyukf.nimlib.biz.UserPreferences;
import com.qiyukf.nimlib.invocation.InvocationManager;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.ServiceRemoteImpl;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.msg.SystemMessageService;
import com.qiyukf.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.nimlib.sdk.msg.model.SystemMessage;
import com.qiyukf.nimlib.session.MsgDBHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageServiceRemote extends ServiceRemoteImpl implements SystemMessageService {

    /**
     * The loaded list reaches the caller only through the transaction reply; the returned future
     * is null.
     */
    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessages(final int offset, final int limit) {
        final ArrayList<SystemMessage> messages = MsgDBHelper.querySystemMessages(offset, limit);
        Transaction transaction = transactionCache();
        transaction.setSuccess(messages);
        InvocationManager.reply(transaction);
        return null;
    }

    @Override
    public void setSystemMessageStatus(long id, SystemMessageStatus status) {
        MsgDBHelper.setSystemMessageStatus(id, status);
    }

    @Override
    public InvocationFuture<Integer> querySystemMessageUnreadCount() {
        int unreadCount = UserPreferences.getSysMsgUnreadCount();
        Transaction transaction = transactionCache();
        transaction.setSuccess(unreadCount);
        InvocationManager.reply(transaction);
        return null;
    }

    /**
     * Reads the same stored counter as the asynchronous query, but returns it directly without a
     * transaction.
     */
    @Override
    public int querySystemMessageUnreadCountBlock() {
        return UserPreferences.getSysMsgUnreadCount();
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        final int unreadcount = 0;
        // The zero is saved first, then the same value is sent to listeners.
        UserPreferences.saveSysMsgUnreadCount(unreadcount);
        NotificationCenter.notifySystemMsgUnreadCount(unreadcount);
    }

    @Override
    public void deleteSystemMessage(long messageId) {
        MsgDBHelper.deleteSystemMessage(messageId);
    }

    @Override
    public void clearSystemMessages() {
        MsgDBHelper.clearSystemMessages();
    }
}
