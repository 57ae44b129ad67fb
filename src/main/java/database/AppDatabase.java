/*
 * Holds one shared helper over FEL_Main.db, the same file DatabaseHelper opens through its own
 * separate instance.
 */
package database;

import android.content.Context;

/**
 * The languages of the app in FEL_Main.db: Languages (id, code, name and the upper-case letters,
 * UpCase, that the writing games offer) and LanguageDescriptors (per language and course type the
 * parameters of a descriptor).
 */
public class AppDatabase extends SqlDatabase {
    public static final String FILE_NAME = "FEL_Main.db";
    public static AppDatabase instance;

    public AppDatabase(Context context) {
        super(context, FILE_NAME, false);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        // Reopens when isCurrent reports the open helper no longer matches the file name for this
        // context; the old one is closed first so two helpers of this class are never open
        // together.
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new AppDatabase(context);
        }
        return instance;
    }

    public static AppDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
