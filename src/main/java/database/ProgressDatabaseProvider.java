/*
 * Keeps one shared connection to the current user's progress-summary file and switches it when the
 * user changes. getFileName derives the file name from the current user. getInstance compares that
 * name with the open helper and reopens on a mismatch, and onOpen creates the three summary tables
 * in any file it opens. clearDatabase and release drop the helper so the next getInstance reopens.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvotix.utils.AppPreferences;

/**
 * The current user's progress summary database "P_" + user database (P_languages_user_data.db
 * for the guest): progress per level, per course and per dashboard topic. The tables are created
 * when missing.
 */
public class ProgressDatabaseProvider extends SqlDatabase {
    public static ProgressDatabaseProvider instance;

    /**
     * Applied on every open; IF NOT EXISTS keeps existing tables and their rows as they are.
     */
    public static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS levelProgress (languageID INTEGER, appID INTEGER, levelID INTEGER, progress REAL DEFAULT 0, timestamp INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS totalProgress (languageID INTEGER, appID INTEGER, progress REAL DEFAULT 0, timestamp INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS dashboardProgress (languageID INTEGER, appID INTEGER, topicID INTEGER, subtopicID INTEGER,"
                    + " progress REAL DEFAULT 0, timestamp INTEGER DEFAULT 0)"
    };

    public ProgressDatabaseProvider(Context context, String fileName) {
        super(context, fileName, true);
    }

    public static String getFileName(Context context) {
        return "P_" + AppPreferences.getCurrentUserDb(context);
    }

    public static synchronized ProgressDatabaseProvider getInstance(Context context) {
        String name = getFileName(context);
        if (instance == null || !instance.isCurrent(context, name)) {
            if (instance != null) {
                instance.close();
            }
            instance = new ProgressDatabaseProvider(context, name);
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Called from the SqlDatabase constructor, so it relies only on static state.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        for (String table : TABLES) {
            execSql(table);
        }
    }

    /** Closes this user's file; the next getInstance opens the current user's file. */
    public void clearDatabase() {
        // Takes the same lock as getInstance; the shared instance is cleared only when it is still
        // this helper.
        synchronized (ProgressDatabaseProvider.class) {
            close();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
