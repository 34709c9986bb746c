/*
 * Queries and edits the system notifications kept in the local database, plus their unread count.
 * The count is offered both as a future and as a blocking call.
 */
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

/**
 * 本地库里的系统通知与其未读数
 */
public interface SystemMessageService {

    /**
     * 新的在前
     */
    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit);

    void setSystemMessageStatus(long id, SystemMessageStatus status);

    InvocationFuture<Integer> querySystemMessageUnreadCount();

    /**
     * Blocking form of querySystemMessageUnreadCount; it returns the count directly on the calling
     * thread.
     */
    int querySystemMessageUnreadCountBlock();

    void resetSystemMessageUnreadCount();

    void deleteSystemMessage(long messageId);

    void clearSystemMessages();
}
