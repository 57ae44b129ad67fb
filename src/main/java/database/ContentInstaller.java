/*
 * Turns a shipped SQL script into a database file once: hasContent checks the asset, and install
 * runs its statements into a temporary file in one transaction and renames it into place only on
 * success. An existing target is never rebuilt, so the call is cheap to repeat.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Builds a content database file (FEL_Words.db, Words_16.db, FEL_Alphabet_Android_16.db ...) in
 * the databases folder from the SQL script of the same name shipped in assets/content/. The
 * helpers call it when a file they open or attach is missing; the content download can call it
 * too. A script holds one statement per line, each ending with ";".
 */
public final class ContentInstaller {
    public static final String ASSET_FOLDER = "content";

    private ContentInstaller() {
    }

    /**
     * Existence is tested by opening and closing the asset; any IOException counts as absent.
     */
    public static boolean hasContent(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(ASSET_FOLDER + "/" + SqlDatabase.stripExtension(name) + ".sql");
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates name + ".db" from assets/content/name.sql unless the file exists. Returns true when
     * the file exists afterwards.
     */
    public static synchronized boolean install(Context context, String name) {
        name = SqlDatabase.stripExtension(name);
        File target = context.getDatabasePath(name + ".db");
        if (target.exists()) {
            return true;
        }
        if (!hasContent(context, name)) {
            return false;
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // Built under a temporary name and renamed, so a half-written file is never opened.
        File temp = new File(target.getParentFile(), name + ".db.part");
        // A leftover part file from an earlier failed run is removed so the build starts empty.
        temp.delete();
        SQLiteDatabase db = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(ASSET_FOLDER + "/" + name + ".sql"), StandardCharsets.UTF_8))) {
            db = SQLiteDatabase.openOrCreateDatabase(temp, null);
            db.beginTransaction();
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank and "--" lines are skipped only between statements; inside one they are
                // kept. Lines accumulate until one ends with ";", e.g. "INSERT INTO t VALUES (1,"
                // then "2);" run as one statement. Text after the last ";" is never executed.
                if (statement.length() == 0 && (line.trim().isEmpty() || line.trim().startsWith("--"))) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            // All statements commit together; any failure before this ends the transaction
            // uncommitted, so the part file is discarded whole.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            db = null;
            // Returns false when the rename fails, leaving the part file behind.
            return temp.renameTo(target);
        } catch (IOException | RuntimeException e) {
            Log.e(SqlDatabase.TAG, "install " + name + ": " + e.getMessage());
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            temp.delete();
            new File(temp.getPath() + "-journal").delete();
            return false;
        } finally {
            // The journal is removed on every path.
            new File(temp.getPath() + "-journal").delete();
        }
    }
}
