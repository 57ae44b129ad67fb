/*
 * Holds one shared connection to StatsData.db. getInstance reopens it once it has been closed, and
 * closeInstance closes and forgets it.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The statistics file StatsData.db left by the old app: per word a packed game state
 * (WordStats.Stat) and per vocabulary category a score (GameStats). WordProgressSync reads it once
 * to move the old progress over, then closes it and deletes the file.
 */
public class StatsDatabase extends SqlDatabase {
    public static final String FILE_NAME = "StatsData.db";
    public static StatsDatabase instance;

    /**
     * createIfMissing is true: when the file is absent an empty one is created, and onOpen gives
     * it the two tables, so reads find no rows instead of failing.
     */
    public StatsDatabase(Context context) {
        super(context, FILE_NAME, true);
    }

    public static synchronized StatsDatabase getInstance(Context context) {
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new StatsDatabase(context);
        }
        return instance;
    }

    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Both statements run on every open; a file that already has the tables keeps its rows.
        execSql("CREATE TABLE IF NOT EXISTS WordStats (WordID INTEGER, Stat INTEGER DEFAULT 0)");
        execSql("CREATE TABLE IF NOT EXISTS GameStats (SCatID INTEGER, Score INTEGER DEFAULT 0)");
    }
}
