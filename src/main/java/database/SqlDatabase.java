/*
 * Wraps one SQLiteDatabase connection per database file and turns every failure into a null, false
 * or 0 result. The constructor finds or installs the file, opens it (or an in-memory database for
 * a missing content file) and then calls the subclass's onOpen. isCurrent tells the subclasses'
 * getInstance methods when to replace a helper. Every query and write checks isOpen first and
 * catches runtime exceptions. The attach methods add other files to the same connection under
 * aliases that queries can name.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Base of every local database helper: one open SQLiteDatabase on a file in the app's databases
 * folder. Callers read the connection itself as {@code db} or {@code database} (both are the same
 * object) for transactions and compiled statements.
 *
 * Statements never throw to the caller: a query that fails gives a null cursor, a write that
 * fails gives false (or 0 rows), which is what the callers check for.
 *
 * Other database files are attached under their file name without ".db", e.g. "Words_16" for
 * Words_16.db, so that queries can name "Words_16.WordTranslations".
 */
public class SqlDatabase {
    public static final String TAG = "SqlDatabase";

    // The same connection under the two names the callers use.
    public SQLiteDatabase db;
    public SQLiteDatabase database;

    /**
     * The application context when there is one, so helpers kept in static fields do not hold an
     * activity.
     */
    public final Context context;
    public final String fileName;
    /**
     * Absolute path of the file; isCurrent compares it to decide whether this helper still serves
     * the caller's file.
     */
    public final String path;
    public boolean newDatabase;
    // True when a content file was neither on disk nor in the shipped set: the helper then runs
    // on an empty in-memory database and writes nothing to disk, so a later download is seen.
    public boolean missingFile;

    /**
     * Opens the file fileName in the databases folder. A content file that is missing is first
     * built from the content set shipped in the assets. User databases (createIfMissing) are
     * created when missing.
     */
    public SqlDatabase(Context context, String fileName, boolean createIfMissing) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fileName = fileName;

        File file = this.context.getDatabasePath(fileName);
        path = file.getAbsolutePath();
        // The install is tried before newDatabase is set, so a file built from the shipped set
        // counts as existing, not new.
        if (!file.exists()) {
            ContentInstaller.install(this.context, stripExtension(fileName));
        }
        newDatabase = !file.exists();
        // Only content helpers (createIfMissing false) can be missing; a user helper with no file
        // gets one from openOrCreateDatabase.
        missingFile = newDatabase && !createIfMissing;
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }

        SQLiteDatabase opened = null;
        try {
            // SQLiteDatabase.create(null) opens a private in-memory database, so nothing is
            // written under path while the file is missing.
            opened = missingFile ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(file, null);
            // Attached databases need every statement on the one primary connection.
            opened.disableWriteAheadLogging();
        } catch (SQLiteException e) {
            // On failure the connection stays null, isOpen is false and every method below returns
            // its failure value.
            Log.e(TAG, "open " + fileName + ": " + e.getMessage());
        }
        db = opened;
        database = opened;

        // onOpen runs from this constructor, before the subclass's own instance fields are set. It
        // never runs on the in-memory database, so no tables are created there.
        if (db != null && !missingFile) {
            onOpen(db);
        }
    }

    public SqlDatabase(Context context, String fileName) {
        this(context, fileName, true);
    }

    /**
     * True while this helper still serves the file the caller wants: the same path, open, and
     * (for a content file that was missing) still missing.
     */
    public boolean isCurrent(Context context, String fileName) {
        // Example: FEL_Words.db was missing, so the helper runs in memory. Once a download puts
        // the file on disk, the last test fails, isCurrent is false and getInstance opens the
        // file. A closed helper is never current either.
        return isOpen() && context.getDatabasePath(fileName).getAbsolutePath().equals(path)
                && !(missingFile && new File(path).exists());
    }

    /**
     * Creates what the helper needs in a freshly opened file (user tables). Content helpers keep
     * the file as it was shipped.
     */
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Only a lower-case ".db" suffix is removed: "Words_16.db" gives "Words_16", and "Words_16" is
     * returned unchanged.
     */
    public static String stripExtension(String name) {
        return name.endsWith(".db") ? name.substring(0, name.length() - 3) : name;
    }

    /** True when the file did not exist before this helper opened it. */
    public boolean isNewDatabase() {
        return newDatabase;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public String getFileName() {
        return fileName;
    }

    // ------------------------------------------------------------------ queries

    /**
     * Runs a query; returns null when the database is closed or the statement fails.
     */
    public Cursor rawQuery(String sql, String[] args) {
        if (!isOpen()) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The caller owns the returned cursor and must close it.
            cursor = db.rawQuery(sql, args);
            // Runs the statement now, so that an error surfaces here and not at the caller's
            // first move.
            cursor.getCount();
            return cursor;
        } catch (RuntimeException e) {
            Log.e(TAG, fileName + ": " + e.getMessage() + " | " + sql);
            // The cursor is closed here because the caller receives null and cannot close it.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String sql, String[] args) {
        return rawQuery(sql, args);
    }

    public Cursor runQuery(String sql) {
        return rawQuery(sql, null);
    }

    // ------------------------------------------------------------------ writes

    /**
     * Executes one statement; false when the database is closed or the statement fails.
     */
    public boolean execSql(String sql, Object[] args) {
        if (!isOpen()) {
            return false;
        }
        try {
            // Null args take the overload without bindings; otherwise the args are bound to the ?
            // placeholders.
            if (args == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, args);
            }
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, fileName + ": " + e.getMessage() + " | " + sql);
            return false;
        }
    }

    public boolean execSql(String sql) {
        return execSql(sql, null);
    }

    public boolean execSQL(String sql) {
        return execSql(sql, null);
    }

    public boolean execute(String sql) {
        return execSql(sql, null);
    }

    /** Inserts one row; true when a row was written. */
    public boolean insert(String table, String nullColumnHack, ContentValues values) {
        if (!isOpen()) {
            return false;
        }
        try {
            // insertOrThrow raises errors such as constraint failures instead of returning -1, so
            // they are caught and logged here. An empty nullColumnHack is treated as none.
            return db.insertOrThrow(table, nullColumnHack == null || nullColumnHack.isEmpty() ? null : nullColumnHack, values) != -1;
        } catch (RuntimeException e) {
            Log.e(TAG, fileName + ": insert into " + table + ": " + e.getMessage());
            return false;
        }
    }

    /** Returns the number of rows changed; 0 on failure. */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!isOpen()) {
            return 0;
        }
        try {
            // A null whereClause updates every row; 0 stands both for no matching row and for a
            // failure.
            return db.update(table, values, whereClause, whereArgs);
        } catch (RuntimeException e) {
            Log.e(TAG, fileName + ": update " + table + ": " + e.getMessage());
            return 0;
        }
    }

    /** Returns the number of rows deleted; 0 on failure. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        if (!isOpen()) {
            return 0;
        }
        try {
            // A null whereClause deletes every row; as with update, 0 does not tell a failure from
            // no match.
            return db.delete(table, whereClause, whereArgs);
        } catch (RuntimeException e) {
            Log.e(TAG, fileName + ": delete from " + table + ": " + e.getMessage());
            return 0;
        }
    }

    public boolean tableExists(String table) {
        // Looks only in the main file's sqlite_master, so tables of attached files are not found,
        // and the name match is case sensitive.
        Cursor c = rawQuery("Select 1 from sqlite_master where type = 'table' and name = ?", new String[]{table});
        if (c == null) {
            return false;
        }
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    // ------------------------------------------------------------------ attached files

    public boolean isAttached(String name) {
        Cursor c = rawQuery("PRAGMA database_list");
        boolean attached = false;
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                if (name.equalsIgnoreCase(c.getString(1))) {
                    attached = true;
                }
            }
            c.close();
        }
        return attached;
    }

    /**
     * Attaches the file name + ".db" of the databases folder under the alias name. An alias that
     * is already attached stays as it is. A missing file is built from the shipped content set;
     * when there is none, nothing is attached (an empty file is not made) and false is returned.
     */
    public synchronized boolean attachDatabase(Context context, String name) {
        // Synchronized so that the isAttached check and the ATTACH run as one step; attaching an
        // alias that is already in use would make the ATTACH fail.
        if (!isOpen() || name == null) {
            return false;
        }
        // Example: "Words_16.db" and "Words_16" both become alias Words_16 for the file
        // Words_16.db.
        name = stripExtension(name);
        if (isAttached(name)) {
            return true;
        }
        Context ctx = context != null ? context : this.context;
        File file = ctx.getDatabasePath(name + ".db");
        if (!file.exists() && !ContentInstaller.install(ctx, name)) {
            Log.e(TAG, "attach: no file " + file);
            return false;
        }
        // The path is bound as a parameter, but an alias cannot be bound, so it is written in
        // double quotes with any quotes removed.
        return execSql("ATTACH DATABASE ? AS \"" + name.replace("\"", "") + "\"", new Object[]{file.getAbsolutePath()});
    }

    public boolean attach(Context context, String name) {
        return attachDatabase(context, name);
    }

    /** Makes the tables of the file name available under the alias name before a joined query. */
    public boolean prepareTable(Context context, String name) {
        return attachDatabase(context, name);
    }

    /**
     * Detaches the alias. It fails (and stays attached) while a transaction holds the file.
     */
    public synchronized boolean detachDatabase(Context context, String name) {
        if (!isOpen() || name == null) {
            return false;
        }
        name = stripExtension(name);
        // An alias that is not attached counts as detached, so repeated calls return true.
        if (!isAttached(name)) {
            return true;
        }
        return execSql("DETACH DATABASE \"" + name.replace("\"", "") + "\"");
    }

    /** Lets go of the per-language file name attached to this database. */
    public void closeDatabase(Context context, String name) {
        detachDatabase(context, name);
    }

    /** Closes the connection; the helper is unusable afterwards. */
    public synchronized void close() {
        // The fields keep the closed connection, so isOpen turns false and every method afterwards
        // returns its failure value. isCurrent is false too, which makes getInstance replace the
        // helper.
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (RuntimeException e) {
                Log.e(TAG, "close " + fileName + ": " + e.getMessage());
            }
        }
    }
}
