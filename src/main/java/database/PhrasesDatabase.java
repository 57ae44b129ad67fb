/*
 * Holds one shared connection to FEL_Phrases.db. getInstance reuses it while isCurrent holds and
 * otherwise closes and reopens it; release drops it so the next call reopens.
 */
package database;

import android.content.Context;

/**
 * The phrases course content FEL_Phrases.db, shared by all languages: topics, subtopics, level
 * groups and presentations of the phrases, with their translations. The phrases of each language
 * are in Phrases_<language>.db, attached under "Phrases_<language>".
 */
public class PhrasesDatabase extends SqlDatabase {
    public static final String FILE_NAME = "FEL_Phrases.db";
    public static PhrasesDatabase instance;

    /**
     * createIfMissing is false: a file that can be neither found nor installed leaves the helper
     * on an empty in-memory database until the file appears on disk.
     */
    public PhrasesDatabase(Context context) {
        super(context, FILE_NAME, false);
    }

    public static synchronized PhrasesDatabase getInstance(Context context) {
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new PhrasesDatabase(context);
        }
        return instance;
    }

    public static PhrasesDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
