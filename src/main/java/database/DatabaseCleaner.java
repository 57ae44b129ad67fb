/*
 * Releases each user-database singleton in turn so the next getInstance of each opens the files
 * named for the user now current.
 */
package database;

import android.content.Context;

/**
 * Lets go of every open user database (user data, times, progress summary, favourites) after the
 * current user has changed, so that the next access opens the files of the user now current.
 */
public final class DatabaseCleaner {
    private DatabaseCleaner() {
    }

    public static void clearDatabase(Context context) {
        DatabaseProvider2.release();
        DatabaseProvider.release();
        ProgressDatabaseProvider.release();
        LocalDatabase.release();
    }
}
