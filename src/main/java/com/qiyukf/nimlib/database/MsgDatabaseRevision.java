package com.qiyukf.nimlib.database;

import android.database.sqlite.SQLiteDatabase;

import com.qiyukf.nimlib.database.common.DatabaseRevision;

/**
 * Schema of msg.db (MsgDBHelper reads and writes it):
 * msghistory, the messages, one row per uuid; lstmsg, the recent contacts, one row per session
 * with its last message and unread count; system_msg, the system messages.
 */
class MsgDatabaseRevision extends DatabaseRevision {

    static final MsgDatabaseRevision INSTANCE = new MsgDatabaseRevision();

    /**
     * IF NOT EXISTS makes each statement do nothing when its table is already there.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS msghistory (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE,"
                    + " serverid INTEGER, sessionid TEXT, sessiontype INTEGER, fromid TEXT, time INTEGER,"
                    + " msgtype INTEGER, content TEXT, attach TEXT, ext TEXT, status INTEGER,"
                    + " attachstatus INTEGER, direct INTEGER)",
            "CREATE TABLE IF NOT EXISTS lstmsg (sessionid TEXT, sessiontype INTEGER, uuid TEXT,"
                    + " msgtype INTEGER, content TEXT, attach TEXT, status INTEGER, time INTEGER,"
                    + " unread INTEGER, PRIMARY KEY (sessionid, sessiontype))",
            "CREATE TABLE IF NOT EXISTS system_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                    + " fromid TEXT, time INTEGER, content TEXT, attach TEXT, status INTEGER)",
    };

    /**
     * Version 4 is the first with tables; a file at any earlier version gets them.
     */
    @Override
    public void migrate(SQLiteDatabase db, int from, int to) {
        // from and to are not read. The same statements run for every upgrade, and existing tables
        // and rows are kept as they are.
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }
}
