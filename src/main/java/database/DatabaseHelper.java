/*
 * Holds a shared helper over FEL_Main.db for the level tables, separate from AppDatabase's
 * instance on the same file.
 */
package database;

import android.content.Context;

/**
 * The content levels per language in FEL_Main.db: Alphabet_Levels_Info, Words_Levels_Info and
 * Phrases_Levels_Info (how far the audio and the translations of each language reach).
 */
public class DatabaseHelper extends SqlDatabase {
    public static final String FILE_NAME = "FEL_Main.db";
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, FILE_NAME, false);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Closed and reopened when isCurrent no longer matches, so at most one helper of this
        // class is open; release drops it until the next getInstance.
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public static DatabaseHelper getDatabase(Context context) {
        return getInstance(context);
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
