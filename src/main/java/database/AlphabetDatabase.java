/*
 * Gives one shared helper for the current language's alphabet file, reopening it when the language
 * changes.
 */
package database;

import android.content.Context;

import com.norvotix.utils.AppUtils;

/**
 * The alphabet course content of the current course language, one file per language:
 * FEL_Alphabet_Android_<language>.db. Its Media table holds the letters topic and the rules
 * topics (TypeID 5), the letters and rule groups under them (TypeID 7), the rules (TypeID 9) and
 * the letter media the letters point at (InfoN2).
 */
public class AlphabetDatabase extends SqlDatabase {
    public static final String FILE_PREFIX = "FEL_Alphabet_Android_";
    public static AlphabetDatabase instance;

    public AlphabetDatabase(Context context, String fileName) {
        super(context, fileName, false);
    }

    public static String getFileName(int languageId) {
        // E.g. language 16 gives "FEL_Alphabet_Android_16.db".
        return FILE_PREFIX + languageId + ".db";
    }

    public static synchronized AlphabetDatabase getInstance(Context context) {
        String name = getFileName(AppUtils.getLanguageId(context));
        // The language is read on every call, so after a language switch the old helper is closed
        // and a new one opened; callers still holding the old instance then hold a closed one.
        if (instance == null || !instance.isCurrent(context, name)) {
            if (instance != null) {
                instance.close();
            }
            instance = new AlphabetDatabase(context, name);
        }
        return instance;
    }

    public static AlphabetDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    /**
     * Synchronized with getInstance so a release cannot interleave with a swap; the next
     * getInstance reopens.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
