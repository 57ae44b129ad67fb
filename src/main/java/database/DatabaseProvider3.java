/*
 * Holds the one shared connection to the words content file. getInstance reuses it while it is
 * open and isCurrent still matches, and otherwise closes and reopens it; clear and release drop it
 * so the next call reopens. No onOpen override, so the file keeps the tables it came with.
 */
package database;

import android.content.Context;

/**
 * The words course content FEL_Words.db, shared by all languages: topics, subtopics, level
 * groups, presentations (word, image, audio) and the grammar labels, with their translations.
 * The words of each language are in Words_<language>.db, attached under "Words_<language>" by
 * the queries that need them.
 */
public class DatabaseProvider3 extends SqlDatabase {
    public static final String FILE_NAME = "FEL_Words.db";
    public static DatabaseProvider3 instance;

    /**
     * createIfMissing is false: when the file is neither on disk nor installable, the helper runs
     * on an empty in-memory database until the file appears.
     */
    public DatabaseProvider3(Context context) {
        super(context, FILE_NAME, false);
    }

    public static synchronized DatabaseProvider3 getInstance(Context context) {
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseProvider3(context);
        }
        return instance;
    }

    public static DatabaseProvider3 getDatabase(Context context) {
        return getInstance(context);
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /** Closes the content file and its attached languages; the next getInstance reopens it. */
    public void clear() {
        synchronized (DatabaseProvider3.class) {
            close();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
