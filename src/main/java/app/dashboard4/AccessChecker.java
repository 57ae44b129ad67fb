/*
 * Decides the state of course levels and alphabet languages from three sources: recorded
 * purchases, stored per-level states in the LevelsState table, and whether the course database
 * files are on the device. checkAccess and getLevelAccess follow the same order: lock above
 * FREE_LEVELS when unpaid, then use any stored state, then a default. setLevelAccess also keeps a
 * per-group counter in preferences, which isLevelSelected reads. Static helpers map a word or
 * phrase to its lowest level and to its image file. Database errors are swallowed and give 0, an
 * empty list or null.
 */
package app.dashboard4;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvotix.utils.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import database.ContentInstaller;
import database.DatabaseProvider2;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;

/**
 * Access to course content. An item (a level of the words (2) or phrases (3) course, or the
 * alphabet course) has a state:
 * 1 available but not chosen, 2 chosen and ready, 3 locked (not paid), 5 chosen but its files still
 * have to be downloaded.
 * Entitlement comes from the purchases kept in preferences (recorded by the billing flow; the
 * billing stand-in records none), so only the free levels open without a purchase. States the user
 * or a sync set are kept in the LevelsState table of the user's database (AppID 1 alphabet, 2
 * words, 3 phrases); which level groups were chosen on the levels screen in the "access_states"
 * preferences.
 */
public class AccessChecker {
    public static final int STATE_AVAILABLE = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_LOCKED = 3;
    public static final int STATE_DOWNLOAD = 5;
    /** Levels 1 .. FREE_LEVELS of a course are open without a purchase. */
    public static final int FREE_LEVELS = 1;

    /**
     * isPaid and the two-argument hasAccess return false on a null context; store and isInstalled
     * use it without a check.
     */
    public final Context context;

    public AccessChecker(Context context) {
        this.context = context;
    }

    public static class AccessItem {
        public final int id;
        public final int state;

        public AccessItem(int id, int state) {
            this.id = id;
            this.state = state;
        }

        public int getId() {
            return id;
        }

        public int getState() {
            return state;
        }

        public int getStatus() {
            // Returns the same value as getState.
            return state;
        }
    }

    public final SharedPreferences store() {
        return context.getSharedPreferences("access_states", Context.MODE_PRIVATE);
    }

    /** True when a purchase or subscription is recorded for this user. */
    public boolean isPaid() {
        if (context == null) return false;
        Set<String> purchases = AppPreferences.getUserPurchases(context);
        return purchases != null && !purchases.isEmpty();
    }

    /** Premium access to the course of appId (2 words, 3 phrases). */
    public boolean hasAccess(int appId) {
        // appId is ignored: any recorded purchase opens every course.
        return isPaid();
    }

    /** True when the course content of appId in languageId is on the device or shipped. */
    public boolean hasAccess(int appId, int languageId) {
        if (context == null) return false;
        if (appId == 1) {
            return ContentInstaller.hasContent(context, "FEL_Alphabet_Android_" + languageId);
        }
        // Words and phrases need both the shared base file and the language file; appId 3 with
        // language 5 needs FEL_Phrases and Phrases_5.
        String base = appId == 2 ? "FEL_Words" : "FEL_Phrases";
        String lang = (appId == 2 ? "Words_" : "Phrases_") + languageId;
        return isInstalled(base) && isInstalled(lang);
    }

    public final boolean isInstalled(String name) {
        // Either a database file already in the app's database folder or content reported by
        // ContentInstaller counts as installed.
        return context.getDatabasePath(name + ".db").exists() || ContentInstaller.hasContent(context, name);
    }

    /** Translations of the course type in the language can be read. */
    public boolean isLanguageOpen(int type, int languageId) {
        return hasAccess(type, languageId);
    }

    /** Highest level id the user may play: every level when paid, else the free levels. */
    public int getAccessLevel(int appId) {
        // Integer.MAX_VALUE lets every level id compare as within reach; an unpaid user gets level
        // 1 only.
        return hasAccess(appId) ? Integer.MAX_VALUE : FREE_LEVELS;
    }

    /** State of the alphabet course in languageId. */
    public int getState(int languageId, boolean unlocked) {
        // A stored state wins over the content check; the alphabet is keyed with AppID 1 and level
        // 1.
        int stored = readState(1, languageId, 1);
        if (stored != 0) return stored;
        if (hasAccess(1, languageId)) return STATE_READY;
        // Missing content is offered for download only when the language is unlocked.
        return unlocked ? STATE_DOWNLOAD : STATE_LOCKED;
    }

    public int getDownloadState(int languageId, boolean isPremium) {
        return getState(languageId, isPremium);
    }

    /**
     * State of item (a level) of group in the course type of languageId. An item above the free
     * levels is locked unless paid; an open one is ready when its content is there, else it needs
     * a download.
     */
    public int checkAccess(int languageId, int type, int groupId, int itemId, boolean paid) {
        // Either the paid flag or a recorded purchase unlocks the level. The lock is checked
        // before the stored state, so level 3 of an unpaid user stays locked even if LevelsState
        // holds 2.
        if (itemId > FREE_LEVELS && !paid && !isPaid()) {
            return STATE_LOCKED;
        }
        int stored = readState(type, languageId, itemId);
        if (stored != 0) return stored;
        // groupId plays no part in the result.
        return hasAccess(type, languageId) ? STATE_READY : STATE_DOWNLOAD;
    }

    public int getLevelState(int languageId, int type, int categoryId, int levelId, boolean paid) {
        return checkAccess(languageId, type, categoryId, levelId, paid);
    }

    public int getDownloadState(int languageId, int type, int levelId, int stageId, boolean fullAccess) {
        // stageId is not used, and the group id is passed as 0.
        return checkAccess(languageId, type, 0, levelId, fullAccess);
    }

    public void setAccessState(int languageId, int type, int groupId, int itemId, int state) {
        writeState(type, languageId, itemId, state);
    }

    /** Stored state of a level, 0 when none is stored. */
    public final int readState(int appId, int languageId, int levelId) {
        // No row and any error both give 0, which callers read as no stored state, so stored
        // states must be non-zero.
        int state = 0;
        try {
            Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery("Select State from LevelsState where AppID = ? and LanguageID = ? and LevelID = ?",
                    new String[]{String.valueOf(appId), String.valueOf(languageId), String.valueOf(levelId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    state = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return state;
    }

    public final void writeState(int appId, int languageId, int levelId, int state) {
        try {
            SqlDatabase db = DatabaseProvider2.getInstance(context);
            String[] key = new String[]{String.valueOf(appId), String.valueOf(languageId), String.valueOf(levelId)};
            // Deleting before inserting keeps at most one row per AppID, LanguageID and LevelID
            // key.
            db.delete("LevelsState", "AppID = ? and LanguageID = ? and LevelID = ?", key);
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("AppID", appId);
            values.put("LanguageID", languageId);
            values.put("LevelID", levelId);
            values.put("State", state);
            db.insert("LevelsState", null, values);
        } catch (Exception e) {
        }
    }

    /** Access items of the course type: one per level of the language, with its state. */
    public ArrayList<AccessItem> getAccessItems(int languageId, int type) {
        ArrayList<AccessItem> items = new ArrayList<>();
        // Purchases are read once here rather than once for each level.
        boolean paid = isPaid();
        for (int levelId : getLevelIds(languageId, type)) {
            items.add(new AccessItem(levelId, checkAccess(languageId, type, 0, levelId, paid)));
        }
        return items;
    }

    public ArrayList<AccessItem> getItems(int languageId, int type) {
        return getAccessItems(languageId, type);
    }

    public final ArrayList<Integer> getLevelIds(int languageId, int type) {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            // Type 2 reads the words database; every other type, including 1, reads the phrases
            // database.
            SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            Cursor cursor = db.rawQuery("Select distinct LevelID from Category where LanguageID = ? order by LevelID", new String[]{String.valueOf(languageId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ids;
    }

    /**
     * State of a level chosen on the levels screen: locked above the free levels unless paid,
     * else what the user set, else chosen (2) for the default level 1 and available (1) for the
     * others.
     */
    public int getLevelAccess(int courseId, int mode, int levelType, int levelId, boolean enabled) {
        // enabled unlocks the level the same way a purchase does.
        if (levelId > FREE_LEVELS && !enabled && !isPaid()) {
            return STATE_LOCKED;
        }
        int stored = readState(mode, courseId, levelId);
        if (stored != 0) return stored;
        return levelId <= FREE_LEVELS ? STATE_READY : STATE_AVAILABLE;
    }

    public void setLevelAccess(int courseId, int mode, int levelType, int levelId, int status) {
        // The previous state is read with enabled set to true, so the lock check cannot hide a
        // stored state. The counter changes only on moves into or out of READY. For example, a
        // group starting at 0 goes to 1 when a level becomes 2, and back to 0 when that level is
        // later set to 1. It never goes below 0.
        int was = getLevelAccess(courseId, mode, levelType, levelId, true);
        writeState(mode, courseId, levelId, status);
        // The group counts its chosen levels, so isLevelSelected can read it.
        String groupKey = "group_" + courseId + "_" + mode + "_" + levelType;
        int selected = store().getInt(groupKey, levelType == 1 ? 1 : 0);
        if (was != STATE_READY && status == STATE_READY) selected++;
        if (was == STATE_READY && status != STATE_READY) selected--;
        store().edit().putInt(groupKey, Math.max(0, selected)).apply();
    }

    /** A level group counts as chosen while one of its levels is; group 1 holds the default level. */
    public boolean isLevelSelected(int courseId, int mode, int levelType) {
        // Group 1 defaults to 1, so the group holding the default level counts as chosen before
        // anything is stored.
        return store().getInt("group_" + courseId + "_" + mode + "_" + levelType, levelType == 1 ? 1 : 0) > 0;
    }

    /** Lowest level of the groups that hold the word (type 2) or phrase (3); 0 when none. */
    public static int getItemLevel(Context context, int type, int itemId) {
        int level = 0;
        try {
            SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            String column = type == 2 ? "WordID" : "PhraseID";
            // When no group holds the item, min returns a single NULL row, which getInt reads as
            // 0.
            Cursor cursor = db.rawQuery("Select min(g.LevelID) from Presentations p join GroupRelations r on r.PresentationID = p.PresentationID"
                    + " join Groups g on g.GroupID = r.GroupID where p." + column + " = ?", new String[]{String.valueOf(itemId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    level = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return level;
    }

    /** A word or phrase may be opened when its level is within the user's access level. */
    public static boolean isAccessible(Context context, int type, int itemId) {
        if (context == null) return false;
        int level = getItemLevel(context, type, itemId);
        // An item with level 0, meaning it was not found, is never accessible.
        return level > 0 && level <= new AccessChecker(context).getAccessLevel(type);
    }

    /**
     * Picture of the word: the downloaded image file of its presentation (files/images/ImageID.png),
     * or null when it is not on the device.
     */
    public static Bitmap loadWordImage(Context context, int type, int itemId) {
        try {
            SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            String column = type == 2 ? "WordID" : "PhraseID";
            // Only the first matching presentation's image is used. An ImageID of 0 or a missing
            // file gives null, and an OutOfMemoryError while decoding also gives null.
            Cursor cursor = db.rawQuery("Select ImageID from Presentations where " + column + " = ?", new String[]{String.valueOf(itemId)});
            int imageId = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imageId = cursor.getInt(0);
                }
                cursor.close();
            }
            File file = new File(context.getFilesDir(), "images" + File.separator + imageId + ".png");
            return imageId > 0 && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
