/*
 * Builds the text key for a session and keeps each session's recent-contact row in step with its
 * newest message, reading the row by session id and type and writing it back through MsgDBHelper.
 */
package com.qiyukf.nimlib.session;

/**
 * 会话键与最近联系人
 */
public class MsgHelper {

    /**
     * 会话的键，如 "2|staff"；SDKState 的正在聊天的会话取这个形式
     */
    public static String makeChattingAccount(String sessionId, int sessionType) {
        return sessionType + "|" + sessionId;
    }

    /**
     * 会话的最近联系人换成这条消息的摘要，未读数加上 unread，存库后返回
     */
    public static RecentContactImpl updateRecentContact(IMMessageImpl message, int unread) {
        RecentContactImpl recent = MsgDBHelper.queryRecentContact(message.getSessionId(), message.getSessionType());
        // A session with no stored row starts a new one whose unread count is the int default 0.
        if (recent == null) {
            recent = new RecentContactImpl();
            recent.setContactId(message.getSessionId());
            recent.setSessionType(message.getSessionType());
        }
        recent.setRecentMessageId(message.getUuid());
        recent.setTypeOfMsg(message.getMsgTypeValue());
        recent.setContent(message.getContent());
        recent.setAttachStr(message.getAttachStr());
        recent.setMsgStatus(message.getStatus());
        recent.setTime(message.getTime());
        // Unread is added, not set: with 3 stored and unread 1 the row holds 4, and sendMessage's
        // 0 leaves it unchanged.
        recent.setUnreadCount(recent.getUnreadCount() + unread);
        MsgDBHelper.saveRecent(recent);
        return recent;
    }
}
