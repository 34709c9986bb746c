package com.qiyukf.nimlib.database.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * A SQLite file opened (created when missing) at an absolute path and brought to the schema
 * version its revision describes. The store is plain SQLite: an encrypted one (a password, with
 * hasSpecialChars telling how it is quoted) is not available here, so a password is refused.
 */
public abstract class AbstractDatabase {

    private final SQLiteDatabase database;

    public AbstractDatabase(Context context, String name, String password, int version) {
        this(context, name, password, version, false);
    }

    public AbstractDatabase(Context context, String name, String password, int version, boolean hasSpecialChars) {
        // A password asks for an encrypted store, which plain SQLite cannot open; refusing it here
        // keeps such a file from being created unencrypted.
        if (!TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("encrypted databases are not supported");
        }
        // name is used as a file path. A file created here reports version 0, so migrate gets from
        // = 0.
        database = SQLiteDatabase.openOrCreateDatabase(name, null);
        int current = database.getVersion();
        // Migration and the version stamp commit together. If migrate throws, endTransaction rolls
        // both back and the file keeps its old version, so the next open tries again.
        if (current != version) {
            database.beginTransaction();
            try {
                getDatabaseRevision().migrate(database, current, version);
                database.setVersion(version);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Called from the constructor, before the subclass's own fields are initialised, so an
     * implementation must not rely on them.
     */
    protected abstract DatabaseRevision getDatabaseRevision();

    /**
     * Values go as bound arguments, never into the SQL text.
     */
    public Cursor rawQuery(String sql, String... args) {
        return database.rawQuery(sql, args);
    }

    public void execSQL(String sql, Object... args) {
        database.execSQL(sql, args);
    }

    /**
     * Inserts the row, or replaces the one it collides with on a unique key; returns its row id
     * (-1 on failure).
     */
    public long replace(String table, ContentValues values) {
        return database.replace(table, null, values);
    }

    public void close() {
        database.close();
    }
}
