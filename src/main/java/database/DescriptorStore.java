/*
 * Stores descriptor flags and parameter pairs in a private preferences file, keyed by app,
 * interface language and course language. One instance is shared through getInstance. Each setter
 * writes with apply, so the values are visible in memory at once and reach disk in the background.
 */
package database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the language-descriptor parameters of the interface (saved) language for the current
 * course language, as CountDialog.initLanguageParams copies them from FEL_Main's
 * LanguageDescriptors (DescriptorID 1): whether a descriptor exists ("have memorize") and
 * ParamID1/ParamID2 for the words (app 2) and phrases (app 3) courses. Stored in the preferences
 * file "descriptor_store".
 */
public class DescriptorStore {

    private static DescriptorStore instance;

    private final SharedPreferences preferences;

    private DescriptorStore(Context context) {
        // The application context is kept so the shared instance does not hold on to the first
        // caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences("descriptor_store", Context.MODE_PRIVATE);
    }

    public static synchronized DescriptorStore getInstance(Context context) {
        if (instance == null) {
            instance = new DescriptorStore(context);
        }
        return instance;
    }

    /** 1 when the saved language has a descriptor, else 0. */
    public void setHaveMemorize(int savedLanguageId, int haveMemorize) {
        preferences.edit().putInt("have_memorize_" + savedLanguageId, haveMemorize).apply();
    }

    /** ParamID1 / ParamID2 of the words course (app 2) for the saved language and course language. */
    public void saveApp2Params(int savedLanguageId, int languageId, int param1, int param2) {
        saveParams(2, savedLanguageId, languageId, param1, param2);
    }

    /** ParamID1 / ParamID2 of the phrases course (app 3). */
    public void saveApp3Params(int savedLanguageId, int languageId, int param1, int param2) {
        saveParams(3, savedLanguageId, languageId, param1, param2);
    }

    private void saveParams(int app, int savedLanguageId, int languageId, int param1, int param2) {
        // Example: saveApp2Params(1, 16, 5, 7) builds key "2_1_16" and stores param1_2_1_16 = 5
        // and param2_2_1_16 = 7 in one edit. A second call with the same three IDs overwrites both
        // values.
        String key = app + "_" + savedLanguageId + "_" + languageId;
        preferences.edit().putInt("param1_" + key, param1).putInt("param2_" + key, param2).apply();
    }
}
