/*
 * Opens the current user's time database as a shared helper, re-keyed on each getInstance by the
 * user database name in AppPreferences, and makes sure its three tables exist on every open. clear
 * lets the instance close itself under the same class lock as getInstance and release.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvotix.utils.AppPreferences;

/**
 * The current user's time database "D_" + user database (D_languages_user_data.db for the
 * guest): time spent in the app (inAppDuration) and in games (inGameDuration) per course and day,
 * and the streak per course. The tables are created when missing.
 */
public class DatabaseProvider extends SqlDatabase {
    public static DatabaseProvider instance;

    public static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS inAppDuration (courseID INTEGER, day INTEGER, duration INTEGER DEFAULT 0, sync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS inGameDuration (courseID INTEGER, cycle INTEGER, day INTEGER, duration INTEGER DEFAULT 0, sync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS streak (course INTEGER, best INTEGER DEFAULT 0, last INTEGER DEFAULT 0, last_day INTEGER DEFAULT 0,"
                    + " total_d INTEGER DEFAULT 0, sync INTEGER DEFAULT 0)"
    };

    public DatabaseProvider(Context context, String fileName) {
        super(context, fileName, true);
    }

    public static String getFileName(Context context) {
        // The name follows the current user on each call, so a user change makes isCurrent fail
        // and getInstance swap files.
        return "D_" + AppPreferences.getCurrentUserDb(context);
    }

    public static synchronized DatabaseProvider getInstance(Context context) {
        String name = getFileName(context);
        if (instance == null || !instance.isCurrent(context, name)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseProvider(context, name);
        }
        return instance;
    }

    public static DatabaseProvider getDatabase(Context context) {
        return getInstance(context);
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeating these on every open harmless and gives a fresh user file
        // its tables before the first query.
        for (String table : TABLES) {
            execSql(table);
        }
    }

    /** Closes this user's file; the next getInstance opens the current user's file. */
    public void clear() {
        synchronized (DatabaseProvider.class) {
            close();
            // Only cleared when still the shared instance, so a newer helper already opened for
            // another user is kept.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void clearDatabase() {
        clear();
    }
}
