package com.qiyukf.nimlib.database;

import android.database.sqlite.SQLiteDatabase;

import com.qiyukf.nimlib.database.common.DatabaseRevision;

/**
 * Schema of msg.db. Its tables belong with the message store (MsgDBHelper), which is not in the
 * tree yet; until then the file holds none.
 */
class MsgDatabaseRevision extends DatabaseRevision {

    static final MsgDatabaseRevision INSTANCE = new MsgDatabaseRevision();

    @Override
    public void migrate(SQLiteDatabase db, int from, int to) {
    }
}
