package com.qiyukf.nimlib.database.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * A database's schema history: what takes a file from one schema version to another.
 */
public abstract class DatabaseRevision {

    /**
     * Brings db from version from (0 for a new file) to version to, inside one transaction.
     */
    public abstract void migrate(SQLiteDatabase db, int from, int to);
}
