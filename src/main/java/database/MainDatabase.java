/*
 * Holds one shared connection to FEL_Main.db. It is reused while it is open and isCurrent still
 * matches, and is reopened otherwise; release closes it so the next getInstance opens it again.
 */
package database;

import android.content.Context;

/**
 * The app-wide content file FEL_Main.db (languages, descriptors and content levels), for readers
 * that need it as a whole. AppDatabase and DatabaseHelper read the same file.
 */
public class MainDatabase extends SqlDatabase {
    public static final String FILE_NAME = "FEL_Main.db";
    public static MainDatabase instance;

    /**
     * createIfMissing is false, so no empty file is created, and this class adds no tables.
     */
    public MainDatabase(Context context) {
        super(context, FILE_NAME, false);
    }

    public static synchronized MainDatabase getInstance(Context context) {
        if (instance == null || !instance.isCurrent(context, FILE_NAME)) {
            if (instance != null) {
                instance.close();
            }
            instance = new MainDatabase(context);
        }
        return instance;
    }

    public static MainDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
