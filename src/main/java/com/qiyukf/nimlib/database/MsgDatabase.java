/*
 * Opens the message store at msg.db inside a given directory, passing the password and schema
 * version 4 to the base database, which gets its revision from MsgDatabaseRevision.
 */
package com.qiyukf.nimlib.database;

import android.content.Context;

import com.qiyukf.nimlib.database.common.AbstractDatabase;
import com.qiyukf.nimlib.database.common.DatabaseRevision;

public class MsgDatabase extends AbstractDatabase {

    public MsgDatabase(Context context, String dir, String password) {
        // Version 4 is given by both constructors and should change together in both.
        super(context, buildDBName(dir), password, 4);
    }

    public MsgDatabase(Context context, String dir, String password, boolean hasSpecialChars) {
        super(context, buildDBName(dir), password, 4, hasSpecialChars);
    }

    private static String buildDBName(String dir) {
        // For example, dir "/data/u1" yields "/data/u1/msg.db"; a trailing slash in dir would give
        // a doubled separator.
        return String.format("%s/%s", dir, "msg.db");
    }

    @Override
    protected DatabaseRevision getDatabaseRevision() {
        // Returns the shared singleton rather than a new revision object.
        return MsgDatabaseRevision.INSTANCE;
    }
}
