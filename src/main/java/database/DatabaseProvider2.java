/*
 * Gives the app one open connection to the current user's own database and swaps it when the user
 * changes. getInstance reads the user's file name from AppPreferences on every call and checks it
 * against the open helper through isCurrent. A mismatch or a closed helper makes it close the old
 * helper and open the new file, whose onOpen creates any missing tables. clear and release drop
 * the shared instance, and migrateAlphabet works inside whichever file is open.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvotix.utils.AppPreferences;

/**
 * The current user's database: the guest file languages_user_data.db, or the signed-in user's
 * file (AppPreferences.getCurrentUserDb). It holds the learning progress (progressWords,
 * progressPhrases, progressAbc), hints, the chosen courses, level states, in-app notifications and
 * the old-phrases fetch state. The tables are created when missing. When the current user changes,
 * the next getInstance opens the other user's file.
 */
public class DatabaseProvider2 extends SqlDatabase {
    /**
     * Shared by every caller and replaced by getInstance; the methods here change it only under
     * the class lock.
     */
    public static DatabaseProvider2 instance;

    // Progress of one word (progressWords) or phrase (progressPhrases) of a course, in the column
    // order that the sync's INSERT and the guest merge (INSERT ... SELECT *) rely on.
    public static final String PROGRESS_COLUMNS = " (p_WP_ID INTEGER NOT NULL, languageID INTEGER NOT NULL,"
            + " gamesPlayedStatus INTEGER DEFAULT 0, gamesBestAnswerStatus INTEGER DEFAULT 0, gamesLastAnswerStatus INTEGER DEFAULT 0,"
            + " iterationsPlayedStatus INTEGER DEFAULT 0, iterationsBestAnswerStatus INTEGER DEFAULT 0, iterationsLastAnswerStatus INTEGER DEFAULT 0,"
            + " answers INTEGER DEFAULT 0, correctness INTEGER DEFAULT 0, activityState INTEGER DEFAULT 0, activityCorrectAnswerDate INTEGER DEFAULT 0,"
            + " activityCycle INTEGER DEFAULT 0, activityExpiration INTEGER DEFAULT 0, sessionDayStamp INTEGER DEFAULT 0,"
            + " sessionIterationsPlayedStatus INTEGER DEFAULT 0, sessionOptions INTEGER DEFAULT 0, views INTEGER DEFAULT 0,"
            + " changed INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0, isKnow INTEGER DEFAULT 0, knowEd INTEGER DEFAULT 0, learnedDay INTEGER DEFAULT 0)";

    /**
     * Every statement runs on each open, not only for new files. IF NOT EXISTS makes a statement
     * do nothing when its table is already there, so existing rows are kept and a table added to
     * this list appears in older files on their next open.
     */
    public static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS progressWords" + PROGRESS_COLUMNS,
            "CREATE TABLE IF NOT EXISTS progressPhrases" + PROGRESS_COLUMNS,
            // Alphabet progress: one row per letter or rule (SubtopicID) of a topic (TopicID). The
            // sync indexes every progress table on p_WP_ID, gamesBestAnswerStatus and activityState.
            "CREATE TABLE IF NOT EXISTS progressAbc (languageID INTEGER NOT NULL, TopicID INTEGER, SubtopicID INTEGER,"
                    + " GameID INTEGER DEFAULT 0, GameType INTEGER DEFAULT 0, Progress REAL DEFAULT 0, DataTime INTEGER DEFAULT 0, changed INTEGER DEFAULT 0,"
                    + " p_WP_ID INTEGER DEFAULT 0, gamesBestAnswerStatus INTEGER DEFAULT 0, activityState INTEGER DEFAULT 0)",
            // Legacy alphabet state of the old app, moved into progressAbc by migrateAlphabet.
            "CREATE TABLE IF NOT EXISTS alphabetWordsState (languageID INTEGER, TopicID INTEGER, SubtopicID INTEGER,"
                    + " WordID INTEGER, State INTEGER DEFAULT 0, DataTime INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS alphabetWrongExceptions (languageID INTEGER, TopicID INTEGER, SubtopicID INTEGER,"
                    + " ExceptionID INTEGER, DataTime INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Notifications (id INTEGER, language INTEGER, time INTEGER DEFAULT 0, whenShow INTEGER DEFAULT 0,"
                    + " app INTEGER DEFAULT 0, readed INTEGER DEFAULT 0, title TEXT, message TEXT, additionalData TEXT)",
            "CREATE TABLE IF NOT EXISTS earnings (languageID INTEGER, type INTEGER, amount INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS hints (easyHints INTEGER DEFAULT 0, smartHints INTEGER DEFAULT 0, crownHints INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Courses (LanguageID INTEGER)",
            "CREATE TABLE IF NOT EXISTS LevelsState (AppID INTEGER, LanguageID INTEGER, LevelID INTEGER, State INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS OldPhrases (courseID INTEGER, lastTimestamp INTEGER DEFAULT 0, status INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS userSettings (name TEXT, value TEXT)"
    };

    /**
     * createIfMissing is true, so a user who has never had a file gets an empty one with the
     * tables above.
     */
    public DatabaseProvider2(Context context, String fileName) {
        super(context, fileName, true);
    }

    /**
     * Synchronized on the class, so two threads switching users cannot both open a file. Example:
     * the guest file is open and the user signs in; getCurrentUserDb now names the user's file,
     * the paths differ and isCurrent is false, so the guest helper is closed and the user's file
     * is opened.
     */
    public static synchronized DatabaseProvider2 getInstance(Context context) {
        String name = AppPreferences.getCurrentUserDb(context);
        if (instance == null || !instance.isCurrent(context, name)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseProvider2(context, name);
        }
        return instance;
    }

    public static DatabaseProvider2 getDatabase(Context context) {
        return getInstance(context);
    }

    /** Like getDatabase, but null instead of an exception when there is no context or no file. */
    public static DatabaseProvider2 getDatabaseSafe(Context context) {
        // A null context is answered at once, before getInstance needs it to find the file.
        if (context == null) {
            return null;
        }
        try {
            DatabaseProvider2 db = getInstance(context);
            // The constructor logs the error and leaves the connection null when opening fails, so
            // this open check keeps the null-on-failure promise.
            return db.isOpen() ? db : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Called from the SqlDatabase constructor before this class's own instance fields are set, so
     * it uses only the static TABLES.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        for (String table : TABLES) {
            execSql(table);
        }
    }

    /** Closes this user's file; the next getInstance opens the current user's file. */
    public void clear() {
        // Takes the same lock as getInstance. The instance is cleared only when it is this helper,
        // so clearing an old helper after a user switch leaves the newer one in place.
        synchronized (DatabaseProvider2.class) {
            close();
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void resetDatabase() {
        clear();
    }

    /**
     * Moves the old app's alphabet state of the course into progressAbc: each letter or rule
     * (TopicID, SubtopicID) that has no progressAbc row yet gets one, with the share of its words
     * in a correct state (State 1) as Progress. Then the legacy rows of the course are removed and
     * the course is marked migrated for this user.
     */
    public void migrateAlphabet(int languageId) {
        // Bound once for both statements; the ID is passed as text, and the INTEGER affinity of
        // languageID makes SQLite compare it as a number.
        String[] args = {String.valueOf(languageId)};
        // In SQLite, s.State = 1 yields 1 or 0, so AVG gives the share of words in State 1.
        // Example: a letter with four word rows, three of them in State 1, gets Progress 0.75 and
        // the latest DataTime of the four. New rows are written with changed = 1. NOT EXISTS
        // leaves letters that already have a progressAbc row untouched. The && runs the DELETE
        // only after the INSERT succeeded, so a failed insert keeps the legacy rows.
        boolean done = execSql("INSERT INTO progressAbc (languageID, TopicID, SubtopicID, GameID, GameType, Progress, DataTime, changed)"
                + " SELECT s.languageID, s.TopicID, s.SubtopicID, 0, 0, AVG(s.State = 1), MAX(s.DataTime), 1 FROM alphabetWordsState AS s"
                + " WHERE s.languageID = ? AND NOT EXISTS (SELECT 1 FROM progressAbc AS p WHERE p.languageID = s.languageID"
                + " AND p.TopicID = s.TopicID AND p.SubtopicID = s.SubtopicID) GROUP BY s.TopicID, s.SubtopicID", args)
                && execSql("DELETE FROM alphabetWordsState WHERE languageID = ?", args);
        // The course is marked only when both the insert and the delete succeeded.
        if (done) {
            AppPreferences.setAlphabetMigrated(context, languageId);
        }
    }
}
