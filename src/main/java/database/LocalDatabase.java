/*
 * Keeps one shared connection to the current user's favourites file and switches it when the user
 * changes, like the other per-user helpers. Only the favorites index table is created on open.
 * Each list's item table is made on demand by createFavoriteTable and is emptied, changed or
 * dropped by name, always through quote, which turns the list's fid into a double-quoted SQL
 * identifier.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvotix.utils.AppPreferences;

/**
 * The current user's favourite lists "F_" + user database (F_languages_user_data.db for the
 * guest). The table favorites lists the user's favourite lists by fid; each list keeps its items
 * and their game progress in a table of its own, named by the list's full fid.
 */
public class LocalDatabase extends SqlDatabase {
    public static LocalDatabase instance;

    public static final String FAVORITES_TABLE = "CREATE TABLE IF NOT EXISTS favorites (fid TEXT, courseID INTEGER, type INTEGER DEFAULT 0,"
            + " orderID INTEGER DEFAULT 0, title TEXT, sync INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0)";

    // The items of one list: groups (typeID 1) and words (2) or phrases (3) with their progress.
    public static final String LIST_COLUMNS = " (courseID INTEGER, parentID INTEGER DEFAULT 0, itemID INTEGER, typeID INTEGER,"
            + " text TEXT, itemOrder INTEGER DEFAULT 0, sync INTEGER DEFAULT 0, answered INTEGER DEFAULT 0, lastAnswer INTEGER DEFAULT 0,"
            + " cycle INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0)";

    public LocalDatabase(Context context, String fileName) {
        super(context, fileName, true);
    }

    /**
     * Example: for the guest file languages_user_data.db this gives F_languages_user_data.db.
     */
    public static String getFileName(Context context) {
        return "F_" + AppPreferences.getCurrentUserDb(context);
    }

    /**
     * When the current user changes, isCurrent becomes false, so the previous user's file is
     * closed and this user's file is opened.
     */
    public static synchronized LocalDatabase getInstance(Context context) {
        String name = getFileName(context);
        if (instance == null || !instance.isCurrent(context, name)) {
            if (instance != null) {
                instance.close();
            }
            instance = new LocalDatabase(context, name);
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
        execSql(FAVORITES_TABLE);
    }

    public boolean isAvailable() {
        return isOpen();
    }

    /**
     * Double quotes are removed before wrapping, so a fid cannot end the identifier early; a\"b
     * becomes "ab". Names with spaces or dashes then work as table names.
     */
    public static String quote(String table) {
        return "\"" + table.replace("\"", "") + "\"";
    }

    /** Creates the item table of a favourite list when it is missing. */
    public boolean createFavoriteTable(String table) {
        return execSql("CREATE TABLE IF NOT EXISTS " + quote(table) + LIST_COLUMNS);
    }

    /** Leaves the list's table empty, creating it when it is missing. */
    public void resetTable(String table) {
        createFavoriteTable(table);
        // A null where clause makes delete remove every row.
        delete(quote(table), null, null);
    }

    public void dropFavoriteTable(String table) {
        execSql("DROP TABLE IF EXISTS " + quote(table));
    }

    /**
     * The table name is quoted here, and a null whereClause affects every row of the list; the
     * same holds for updateRows.
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        return delete(quote(table), whereClause, whereArgs);
    }

    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return update(quote(table), values, whereClause, whereArgs);
    }
}
