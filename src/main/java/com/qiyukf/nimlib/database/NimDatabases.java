package com.qiyukf.nimlib.database;

import android.content.Context;

import java.io.File;

/**
 * The logged-in account's message database, databases/&lt;account&gt;/msg.db, open between
 * login and shutdown.
 */
public class NimDatabases {

    private static final NimDatabases instance = new NimDatabases();

    private MsgDatabase msgDatabase;

    public static NimDatabases getInstance() {
        return instance;
    }

    /**
     * Null when none is open.
     */
    public synchronized MsgDatabase getMsgDatabase() {
        return msgDatabase;
    }

    public synchronized boolean opened() {
        return msgDatabase != null;
    }

    /**
     * Closes the one open before, if any.
     */
    public synchronized void open(Context context, String account) {
        // Closed first, so two handles are never open at once.
        close();
        // A directory named by the account under the app's databases folder. It is created before
        // the database file inside it is opened.
        File dir = context.getDatabasePath(account);
        dir.mkdirs();
        msgDatabase = new MsgDatabase(context, dir.getPath(), null);
    }

    public synchronized void close() {
        if (msgDatabase != null) {
            msgDatabase.close();
            // Cleared, so opened() turns false and a second close does nothing.
            msgDatabase = null;
        }
    }
}
