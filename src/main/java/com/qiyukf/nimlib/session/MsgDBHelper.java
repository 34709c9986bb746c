/*
 * Static data access over the logged-in account's message database, covering three tables:
 * msghistory holds messages written by uuid through replace, lstmsg holds one recent-contact row
 * per session, and system_msg holds system notifications. Each method fetches the database from
 * NimDatabases on every call rather than holding it, so it uses whichever database is open at that
 * moment. Enums are stored two ways: session type, attach status and system status by explicit
 * value, message status and direction by ordinal. Reordering those two enums would therefore
 * change how existing rows read back.
 */
package com.qiyukf.nimlib.session;

import android.content.ContentValues;
import android.database.Cursor;

import com.qiyukf.nimlib.database.MsgDatabase;
import com.qiyukf.nimlib.database.NimDatabases;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.nimlib.sdk.msg.model.SystemMessage;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;

import java.util.ArrayList;

/**
 * Messages, recent contacts and system messages in the logged-in account's msg.db. With no
 * database open (no login) nothing is written and queries find nothing.
 */
public class MsgDBHelper {

    /**
     * The column order fixes the indexes toMessage reads, where 0 is id and 13 is direct; adding a
     * column means updating both.
     */
    private static final String MESSAGE_COLUMNS = "id, uuid, serverid, sessionid, sessiontype, fromid, time,"
            + " msgtype, content, attach, ext, status, attachstatus, direct";

    /**
     * Replaces a stored message of the same uuid; sets the message's row id.
     */
    public static void saveMessage(IMMessageImpl message) {
        // Null while no account database is open; the save is then skipped and messageId keeps its
        // old value.
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("sessionid", message.getSessionId());
        // Session type, direction and status must be set, since each is dereferenced here;
        // MessageBuilder sets all three for outgoing messages.
        values.put("sessiontype", message.getSessionType().getValue());
        values.put("fromid", message.getFromAccount());
        values.put("msgtype", message.getMsgTypeValue());
        // Direction is stored by ordinal: Out is 0 and In is 1.
        values.put("direct", message.getDirect().ordinal());
        values.put("serverid", message.getServerId());
        values.put("time", message.getTime());
        values.put("content", message.getContent());
        // getAttachStr gives the serialised attachment when an object is attached, otherwise the
        // raw string.
        values.put("attach", message.getAttachStr());
        values.put("ext", message.getExt());
        // Status is stored by ordinal and read back in toMessage through MsgStatusEnum.values().
        values.put("status", message.getStatus().ordinal());
        values.put("attachstatus", message.getAttachStatus().getValue());
        message.setMessageId(db.replace("msghistory", values));
    }

    /**
     * Writes what may change after the message was saved: server id, time, content, attachment,
     * extension and both statuses.
     */
    public static void updateMessage(IMMessageImpl message) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db == null) {
            return;
        }
        // Matches by uuid, not row id, so it also works for a message object whose messageId was
        // never set. A uuid with no row updates nothing.
        db.execSQL("UPDATE msghistory SET serverid = ?, time = ?, content = ?, attach = ?, ext = ?, status = ?,"
                        + " attachstatus = ? WHERE uuid = ?", message.getServerId(), message.getTime(),
                message.getContent(), message.getAttachStr(), message.getExt(), message.getStatus().ordinal(),
                message.getAttachStatus().getValue(), message.getUuid());
    }

    public static void updateAttachStatus(long messageId, int status) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db != null) {
            // Takes the raw AttachStatusEnum value and is keyed by row id, so the message must
            // have been saved or loaded first to have a messageId.
            db.execSQL("UPDATE msghistory SET attachstatus = ? WHERE id = ?", status, messageId);
        }
    }

    /**
     * 0 when no message has this uuid.
     */
    public static long queryMessageIdByUuid(String uuid) {
        // Both a missing row and a closed database give 0.
        Cursor cursor = query("SELECT id FROM msghistory WHERE uuid = ?", uuid);
        if (cursor == null) {
            return 0;
        }
        try {
            // Only the first row is read, since saveMessage keeps one row per uuid.
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static IMMessageImpl queryMessageByUuid(String uuid) {
        // Reads MESSAGE_COLUMNS in order so that toMessage's indexes line up.
        Cursor cursor = query("SELECT " + MESSAGE_COLUMNS + " FROM msghistory WHERE uuid = ?", uuid);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when nothing matches or no database is open.
            return cursor.moveToNext() ? toMessage(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static RecentContactImpl queryRecentContact(String sessionId, SessionTypeEnum sessionType) {
        // One row per session, matched by id and type. The type goes in as text because rawQuery
        // binds only strings.
        Cursor cursor = query("SELECT uuid, msgtype, content, attach, status, time, unread FROM lstmsg"
                + " WHERE sessionid = ? AND sessiontype = ?", sessionId, String.valueOf(sessionType.getValue()));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            RecentContactImpl recent = new RecentContactImpl();
            recent.setContactId(sessionId);
            recent.setSessionType(sessionType);
            // The row's uuid column becomes the recent message id.
            recent.setRecentMessageId(cursor.getString(0));
            recent.setTypeOfMsg(cursor.getInt(1));
            recent.setContent(cursor.getString(2));
            recent.setAttachStr(cursor.getString(3));
            // Status by ordinal, mirroring saveRecent.
            recent.setMsgStatus(MsgStatusEnum.values()[cursor.getInt(4)]);
            recent.setTime(cursor.getLong(5));
            recent.setUnreadCount(cursor.getInt(6));
            return recent;
        } finally {
            cursor.close();
        }
    }

    public static void saveRecent(RecentContactImpl recent) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("sessionid", recent.getContactId());
        values.put("sessiontype", recent.getSessionType().getValue());
        values.put("uuid", recent.getRecentMessageId());
        values.put("msgtype", recent.getTypeOfMsg());
        values.put("content", recent.getContent());
        values.put("attach", recent.getAttachStr());
        // Message status by ordinal, read back the same way by queryRecentContact.
        values.put("status", recent.getMsgStatus().ordinal());
        values.put("time", recent.getTime());
        values.put("unread", recent.getUnreadCount());
        // Written with replace, like saveMessage; the returned row id is not kept.
        db.replace("lstmsg", values);
    }

    /**
     * Sets the message's row id.
     */
    public static void saveSystemMessage(SystemMessage message) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("fromid", message.getFromAccount());
        values.put("time", message.getTime());
        values.put("content", message.getContent());
        values.put("attach", message.getAttach());
        // Status by its explicit value, unlike message status, which uses the ordinal.
        values.put("status", message.getStatus().getValue());
        // The id from replace becomes messageId, so setSystemMessageStatus and deleteSystemMessage
        // can later address this row.
        message.setMessageId(db.replace("system_msg", values));
    }

    /**
     * Newest first.
     */
    public static ArrayList<SystemMessage> querySystemMessages(int offset, int limit) {
        // The result is an empty list, never null, when no database is open or nothing matches.
        ArrayList<SystemMessage> messages = new ArrayList<>();
        // Newest by time, with id breaking ties so paging stays stable for equal times; offset 20
        // and limit 10 give the 21st to 30th newest. The SQL puts LIMIT before OFFSET, so the
        // arguments are passed as limit, then offset.
        Cursor cursor = query("SELECT id, type, fromid, time, content, attach, status FROM system_msg"
                + " ORDER BY time DESC, id DESC LIMIT ? OFFSET ?", String.valueOf(limit), String.valueOf(offset));
        if (cursor == null) {
            return messages;
        }
        try {
            while (cursor.moveToNext()) {
                SystemMessage message = new SystemMessage();
                message.setMessageId(cursor.getLong(0));
                message.setType(cursor.getInt(1));
                message.setFromAccount(cursor.getString(2));
                message.setTime(cursor.getLong(3));
                message.setContent(cursor.getString(4));
                message.setAttach(cursor.getString(5));
                // statusOfValue turns unknown stored values into init.
                message.setStatus(SystemMessageStatus.statusOfValue(cursor.getInt(6)));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    public static void setSystemMessageStatus(long id, SystemMessageStatus status) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db != null) {
            // Addresses the row by the id from saveSystemMessage or querySystemMessages; with no
            // matching row nothing changes.
            db.execSQL("UPDATE system_msg SET status = ? WHERE id = ?", status.getValue(), id);
        }
    }

    public static void deleteSystemMessage(long id) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db != null) {
            db.execSQL("DELETE FROM system_msg WHERE id = ?", id);
        }
    }

    public static void clearSystemMessages() {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        if (db != null) {
            // Removes every system notification; msghistory and lstmsg are untouched.
            db.execSQL("DELETE FROM system_msg");
        }
    }

    /**
     * Shared by the query methods. It returns null when no database is open, which each caller
     * turns into its empty result, and each caller closes the cursor it gets.
     */
    private static Cursor query(String sql, String... args) {
        MsgDatabase db = NimDatabases.getInstance().getMsgDatabase();
        return db == null ? null : db.rawQuery(sql, args);
    }

    /**
     * Reverses saveMessage for a row read with MESSAGE_COLUMNS; the indexes follow that column
     * list.
     */
    private static IMMessageImpl toMessage(Cursor cursor) {
        IMMessageImpl message = new IMMessageImpl();
        message.setMessageId(cursor.getLong(0));
        message.setUuid(cursor.getString(1));
        message.setServerId(cursor.getLong(2));
        message.setSessionId(cursor.getString(3));
        // typeOfValue gives null for a value it does not know, which leaves sessionType null.
        message.setSessionType(SessionTypeEnum.typeOfValue(cursor.getInt(4)));
        message.setFromAccount(cursor.getString(5));
        message.setTime(cursor.getLong(6));
        message.setMsgType(cursor.getInt(7));
        message.setContent(cursor.getString(8));
        // Only stores the string; the attachment is parsed on the first getAttachment.
        message.setAttachStr(cursor.getString(9));
        message.setExt(cursor.getString(10));
        // Status and direction are read by ordinal, matching how saveMessage wrote them.
        message.setStatus(MsgStatusEnum.values()[cursor.getInt(11)]);
        message.setAttachStatus(attachStatusOf(cursor.getInt(12)));
        message.setDirect(MsgDirectionEnum.values()[cursor.getInt(13)]);
        return message;
    }

    /**
     * Same lookup as SystemMessageStatus.statusOfValue, with def as the fallback: 2 gives
     * transferred, 9 gives def.
     */
    private static AttachStatusEnum attachStatusOf(int value) {
        for (AttachStatusEnum status : AttachStatusEnum.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return AttachStatusEnum.def;
    }
}
