/*
 * Keeps one shared connection to ProgressSync.db, a single file for every user. Its name never
 * changes, so getInstance reopens it only after it has been closed. onOpen creates the progress
 * table when it is missing.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Progress entries waiting for upload, shared by all users of the device: each row carries the
 * user it belongs to (userID, the user database name without ".db" for the guest,
 * 'languages_user_data') and sync = 0 until it has been uploaded.
 */
public class ProgressSyncDatabase extends SqlDatabase {
    public static final String FILE_NAME = "ProgressSync.db";
    public static ProgressSyncDatabase instance;

    /**
     * createIfMissing is true, so the queue file is created on first use.
     */
    public ProgressSyncDatabase(Context context) {
        super(context, FILE_NAME, true);
    }

    public static synchronized ProgressSyncDatabase getInstance(Context context) {
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new ProgressSyncDatabase(context);
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // userID is TEXT so it can hold a database name; progress, timestamp and sync default to 0
        // when a row is inserted without them.
        execSql("CREATE TABLE IF NOT EXISTS progress (userID TEXT, languageID INTEGER, appID INTEGER, itemID INTEGER,"
                + " progress REAL DEFAULT 0, timestamp INTEGER DEFAULT 0, sync INTEGER DEFAULT 0)");
    }
}
