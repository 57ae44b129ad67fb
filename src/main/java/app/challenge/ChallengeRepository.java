/*
 * Holds everything the daily word challenge needs outside its screen: a local table of games, the
 * scoring of guessed rows, the statistics shown after a game and the merge with the cloud.
 * download picks today's word into AppPreferences and inserts today's empty game row. The screen
 * then reads the board through getRows, saves guesses with saveAttempts and ends the game with
 * saveResult, which leaves the row unsynced and pushes it. Most reads are scoped to the open
 * course through AppUtils.getLanguageId and to today through AppUtils.getTodayDayIndex, so their
 * answers change when either of these does.
 */
package app.challenge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.ChallengeItem;
import app.model.ItemGroup;
import auth.credential.x_2;
import database.DatabaseProvider;
import database.DatabaseProvider3;
import database.SqlDatabase;
import fj.k0_2;
import fj.l_2;

/**
 * The daily word challenge: one word of the course a day, guessed in up to MAX_ROWS rows
 * (ChallengeFragment). A tile is scored 1 (right letter, right place), 2 (in the word elsewhere)
 * or 3 (not in the word).
 *
 * Today's word is chosen by download(): a word of the course content (Words_&lt;course&gt;) of
 * MIN_LENGTH..MAX_LENGTH letters, all on the course keyboard (Languages.UpCase), not used before
 * (AppPreferences.getChallengeWordsTime), else the one used longest ago. It is kept with
 * AppPreferences.setChallengeWord for the day. The challenge id (the "level" ChallengeFragment
 * passes around) is the word id.
 *
 * Games are stored in the user's time database (DatabaseProvider, file D_&lt;user db&gt;), table
 * challenges: one row per course and day with the word, the rows guessed so far (attempts, joined
 * by ','), the result (-1 not finished, 0 lost, 1..6 the rows used to find the word), the time it
 * was finished and a sync flag. refresh/refreshChallenges merge them with the cloud document
 * app/c_v1/u/&lt;uid&gt;/ch/&lt;course&gt; (one field "d&lt;day&gt;" per game), as AchievementManager
 * does for the achievements.
 */
public class ChallengeRepository {

    /**
     * Board height: getRows always builds this many rows, and getDailyCounts ignores results above
     * it.
     */
    public static final int MAX_ROWS = 6;
    /**
     * Inclusive bounds, counted in code points, on the length of a word chooseWord may pick.
     */
    public static final int MIN_LENGTH = 4;
    public static final int MAX_LENGTH = 7;

    public static final String TABLE = "challenges";
    /**
     * Run by getDatabase before each query, so the table exists in whichever user database is
     * open.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS challenges (courseID INTEGER, day INTEGER,"
            + " challengeID INTEGER, word TEXT, attempts TEXT DEFAULT '', result INTEGER DEFAULT -1, time INTEGER DEFAULT 0,"
            + " sync INTEGER DEFAULT 0)";

    public final String appCollection = "app";
    public final String versionDocument = "c_v1";
    public final String userCollection = "u";
    public final String challengesCollection = "ch";

    /** Reports the preparation of today's challenge (download); may be called from any thread. */
    public interface DownloadListener {
        void onDownloading();

        void onDownloaded();

        void onDataExist();

        void onError(String msg);
    }

    /**
     * Read on the download thread each time it is needed; replacing it mid-run changes which
     * listener gets the later calls.
     */
    public DownloadListener downloadListener;

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    // ---------------------------------------------------------------------------------------
    // Storage
    // ---------------------------------------------------------------------------------------

    public static SqlDatabase getDatabase(Context context) {
        SqlDatabase db = DatabaseProvider.getDatabase(context);
        db.execSql(CREATE_TABLE);
        return db;
    }

    /**
     * Turns values into the String array that rawQuery and update need for their ? placeholders:
     * (3, 120) becomes {"3", "120"}.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /** {challengeID, result, time} of the course's game of a day; null when none was started. */
    public long[] getDay(Context context, int courseId, int day) {
        if (context == null) return null;
        Cursor cursor = getDatabase(context).rawQuery("Select challengeID, result, time from challenges where courseID = ? and day = ?",
                args(courseId, day));
        if (cursor == null) return null;
        try {
            // Only the first row counts; saveDay and mergeCloudDay update before inserting, so
            // there is normally one row per course and day.
            return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)} : null;
        } finally {
            cursor.close();
        }
    }

    /** The rows guessed in a game (oldest first); empty when none. */
    public ArrayList<String> getSavedAttempts(Context context, int courseId, int challengeId) {
        ArrayList<String> result = new ArrayList<>();
        if (context == null) return result;
        // Looked up by challenge id rather than by day, newest day first, so a word played on two
        // days resolves to the latest game.
        Cursor cursor = getDatabase(context).rawQuery("Select attempts from challenges where courseID = ? and challengeID = ? order by day DESC limit 1",
                args(courseId, challengeId));
        if (cursor == null) return result;
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                // The column holds the guesses joined by commas: "tree,tray" gives [tree, tray];
                // an empty column splits into one empty string, which is skipped.
                for (String row : cursor.getString(0).split(",")) {
                    if (!row.isEmpty()) result.add(row);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Writes today's row of the course's game (inserted when missing). */
    public void saveDay(Context context, int courseId, int challengeId, String word, List attempts, int result) {
        if (context == null) return;
        // Always today's day index, so a game saved after midnight writes to the new day's row,
        // not the one it began on.
        int day = AppUtils.getTodayDayIndex();
        SqlDatabase db = getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("challengeID", challengeId);
        // A null word or attempts list leaves that column as it was on update, and at the table
        // default on insert.
        if (word != null) cv.put("word", word);
        if (attempts != null) cv.put("attempts", TextUtils.join(",", attempts));
        cv.put("result", result);
        // A finish time is stamped only for results of 0 and above; -1 stores 0.
        cv.put("time", result >= 0 ? AppUtils.getTrueTimeMillis() : 0L);
        // Every local write marks the row unsynced, so the next upload sends it.
        cv.put("sync", 0);
        // Update first; zero changed rows means no game exists for that day, so the key columns
        // are added and the row is inserted.
        if (db.update(TABLE, cv, "courseID = ? and day = ?", args(courseId, day)) == 0) {
            cv.put("courseID", courseId);
            cv.put("day", day);
            db.insert(TABLE, null, cv);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Today's challenge
    // ---------------------------------------------------------------------------------------

    /** Today's challenge id (the word id) of the open course; 0 when none is prepared. */
    public int getLevel(Context context) {
        if (context == null) return 0;
        // The stored id is used only when a word is stored with it.
        return AppPreferences.getChallengeWord(context) != null ? AppPreferences.getChallengeWordId(context) : 0;
    }

    public int getChallengeId(Context context) {
        return getLevel(context);
    }

    /** The word of a challenge: today's word, else the word stored with the game; null if unknown. */
    public String getWord(Context context, int challengeId) {
        if (context == null) return null;
        // A challenge id of 0 never takes the preference path and always falls through to the
        // table.
        if (challengeId != 0 && challengeId == AppPreferences.getChallengeWordId(context)) {
            String word = AppPreferences.getChallengeWord(context);
            if (word != null) return word;
        }
        Cursor cursor = getDatabase(context).rawQuery("Select word from challenges where courseID = ? and challengeID = ? order by day DESC limit 1",
                args(AppUtils.getLanguageId(context), challengeId));
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String getChallengeTitle(Context context, int challengeId) {
        return getWord(context, challengeId);
    }

    /** The word as the board compares it: trimmed, lower case. */
    public String prepareWord(String word) {
        // Locale.ROOT keeps lower-casing independent of the device language.
        return word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
    }

    public String parseChallengeKey(String key) {
        return prepareWord(key);
    }

    /** 0 while today's game is not finished, else 1. */
    public int getCompletedCount(Context context) {
        // A result of 0 or more means finished, a lost game included.
        long[] day = context != null ? getDay(context, AppUtils.getLanguageId(context), AppUtils.getTodayDayIndex()) : null;
        return day != null && day[1] >= 0 ? 1 : 0;
    }

    /** 1 when today's challenge is prepared and not finished yet, else 0. */
    public long getPendingCount(Context context) {
        // Needs both a prepared word and an unfinished day, so without a download this stays 0.
        return getLevel(context) != 0 && getCompletedCount(context) == 0 ? 1L : 0L;
    }

    public boolean isChallengeActive(Context context) {
        return getPendingCount(context) > 0;
    }

    /** The time today's game was finished; 0 while it is not. */
    public long getChallengeTime(Context context) {
        long[] day = context != null ? getDay(context, AppUtils.getLanguageId(context), AppUtils.getTodayDayIndex()) : null;
        return day != null && day[1] >= 0 ? day[2] : 0L;
    }

    /**
     * The time a challenge with friends began today: today's result first shared
     * (ShareChallengeFragment); 0 while it is not. Until then the dashboard's card begins the game.
     */
    public long getChallengeStart(Context context) {
        if (context == null) return 0L;
        android.content.SharedPreferences preferences = AppPreferences.getChallengePreferences(context);
        String key = "challenge_" + AppUtils.getLanguageId(context) + "_shared";
        // The day index is stored beside the time, so a share recorded on an earlier day reads as
        // 0 today.
        return preferences != null && preferences.getInt(key + "_day", 0) == AppUtils.getTodayDayIndex() ? preferences.getLong(key, 0L) : 0L;
    }

    /** Records the first share of today's result (getChallengeStart). */
    public void setChallengeStart(Context context) {
        // Only the first share of a day is kept; later calls leave the stored time alone.
        if (context == null || getChallengeStart(context) != 0L) return;
        String key = "challenge_" + AppUtils.getLanguageId(context) + "_shared";
        AppPreferences.getChallengePreferences(context).edit().putInt(key + "_day", AppUtils.getTodayDayIndex()).putLong(key, AppUtils.getTrueTimeMillis()).apply();
    }

    /** The number of games of the open course ever started. */
    public long getAttempts(Context context) {
        if (context == null) return 0L;
        // Counts rows that are finished or hold at least one guess; the empty row chooseWord
        // inserts does not count until it is played.
        Cursor cursor = getDatabase(context).rawQuery("Select count(*) from challenges where courseID = ? and (result >= 0 or attempts != '')",
                args(AppUtils.getLanguageId(context)));
        if (cursor == null) return 0L;
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /** The result of today's game (1..6 the rows used, 0 lost or not finished): the level of the share card. */
    public int getUserLevel(Context context) {
        long[] day = context != null ? getDay(context, AppUtils.getLanguageId(context), AppUtils.getTodayDayIndex()) : null;
        return day != null && day[1] > 0 ? (int) day[1] : 0;
    }

    /**
     * {games finished, games won, days in a row} over the last seven days (today included). The
     * days in a row end today, or yesterday while today's game is not finished.
     */
    public int[] getWeeklyStats(Context context) {
        int[] stats = new int[3];
        if (context == null) return stats;
        int course = AppUtils.getLanguageId(context);
        int today = AppUtils.getTodayDayIndex();
        // Only finished games are read, newest day first, which both the seven-day counts and the
        // streak rely on.
        Cursor cursor = getDatabase(context).rawQuery("Select day, result from challenges where courseID = ? and result >= 0 order by day DESC",
                args(course));
        if (cursor == null) return stats;
        try {
            int expected = -1;
            boolean counting = true;
            while (cursor.moveToNext()) {
                int day = cursor.getInt(0);
                int result = cursor.getInt(1);
                // day > today - 7 keeps seven days: with today at 100, days 94 to 100.
                if (day > today - 7) {
                    stats[0]++;
                    if (result > 0) stats[1]++;
                }
                if (counting) {
                    // The streak may only start on today or yesterday; if the newest finished day
                    // is older, expected stays -1 and counting stops at once.
                    if (expected == -1 && (day == today || day == today - 1)) expected = day;
                    // Trace with today 100 and finished days 100, 99 and 97: expected becomes 100,
                    // then 99 and 98, giving a streak of 2; day 97 is below 98 and ends it.
                    if (day == expected) {
                        stats[2]++;
                        expected--;
                    } else if (day < expected || expected == -1) {
                        counting = false;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return stats;
    }

    /** Games won in 1, 2 .. MAX_ROWS rows (one entry per row count). */
    public ArrayList<Integer> getDailyCounts(Context context) {
        ArrayList<Integer> counts = new ArrayList<>();
        // Pre-filled with zeros so every row count has an entry even with no wins.
        for (int i = 0; i < MAX_ROWS; i++) counts.add(0);
        if (context == null) return counts;
        Cursor cursor = getDatabase(context).rawQuery("Select result, count(*) from challenges where courseID = ? and result > 0 group by result",
                args(AppUtils.getLanguageId(context)));
        if (cursor == null) return counts;
        try {
            while (cursor.moveToNext()) {
                int result = cursor.getInt(0);
                // Result r goes to index r - 1: two games won in 3 rows set counts[2] to 2; values
                // outside 1..MAX_ROWS are dropped.
                if (result >= 1 && result <= MAX_ROWS) counts.set(result - 1, cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return counts;
    }

    /** The time left until the next challenge (the start of tomorrow): {hours, minutes}. */
    public String[] getParticipantNames() {
        // Clamped at 0 in case the current time has already passed the end of the day.
        long left = Math.max(0L, AppUtils.getStartOfDayMillis() + 24 * 60 * 60 * 1000L - AppUtils.getTrueTimeMillis());
        long hours = left / (60 * 60 * 1000L);
        // Example: 18,420,000 ms left gives 5 hours and 307 minutes, and 307 % 60 = 7, returned as
        // {"5", "07"}.
        long minutes = (left / (60 * 1000L)) % 60;
        return new String[]{String.valueOf(hours), String.format(Locale.US, "%02d", minutes)};
    }

    public String[] getPlayerNames() {
        return getParticipantNames();
    }

    // ---------------------------------------------------------------------------------------
    // The board
    // ---------------------------------------------------------------------------------------

    /** The letters of a guessed row or of the word, one string per code point. */
    public static ArrayList<String> splitLetters(String text) {
        ArrayList<String> letters = new ArrayList<>();
        if (text == null) return letters;
        // Splitting by code point keeps a letter outside the Basic Multilingual Plane as one tile
        // instead of two chars.
        text.codePoints().forEach(cp -> letters.add(new String(Character.toChars(cp))));
        return letters;
    }

    /**
     * Scores every tile of a row against the word: 1 right place, 2 elsewhere in the word (as
     * many times as the word has the letter left after the right places), 3 not in the word.
     * Empty tiles score 0.
     */
    public int[] evaluateRow(String word, ItemGroup row) {
        ArrayList<String> target = splitLetters(prepareWord(word));
        int size = row.getItems().size();
        int[] types = new int[size];
        // Letters of the word not matched in place; each one can give at most one tile the score
        // 2.
        ArrayList<String> left = new ArrayList<>();
        for (int i = 0; i < target.size(); i++) {
            // Word positions past the end of the row count as unmatched and stay in left.
            String letter = i < size ? prepareWord(row.getItems().get(i).getLetter()) : null;
            if (letter == null || !letter.equals(target.get(i))) left.add(target.get(i));
        }
        for (int i = 0; i < size; i++) {
            String letter = prepareWord(row.getItems().get(i).getLetter());
            // Empty tiles are skipped by both scoring passes and keep 0.
            if (letter.isEmpty()) {
                types[i] = 0;
            } else if (i < target.size() && letter.equals(target.get(i))) {
                types[i] = 1;
            }
        }
        // Worked example, word "tree" and guess "eeee": left is [t, r], the last two tiles score
        // 1, and the first two find no e in left, so the row is [3, 3, 1, 1].
        for (int i = 0; i < size; i++) {
            String letter = prepareWord(row.getItems().get(i).getLetter());
            if (letter.isEmpty() || types[i] == 1) continue;
            // remove takes out one copy, which limits repeated letters to the copies the word
            // still has.
            if (left.remove(letter)) {
                types[i] = 2;
            } else {
                types[i] = 3;
            }
        }
        return types;
    }

    public int evaluateLetter(String word, ItemGroup row, int index) {
        // Scores the whole row on every call, since a tile's score depends on the others; an index
        // out of range gives 0.
        int[] types = evaluateRow(word, row);
        return index >= 0 && index < types.length ? types[index] : 0;
    }

    /** A row of the board from a guessed text (empty tiles when null), scored when it is full. */
    public ItemGroup buildRow(String word, String guess) {
        // The tile count follows the word's code points, so the row always matches the board
        // width.
        int length = splitLetters(word).size();
        ArrayList<String> letters = splitLetters(guess);
        ArrayList<ChallengeItem> items = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            items.add(new ChallengeItem(i < letters.size() ? letters.get(i) : "", 0));
        }
        ItemGroup row = new ItemGroup(null, items);
        // Only a complete guess is scored; a partial or null one keeps every tile at 0, and extra
        // letters in a longer guess are dropped.
        if (guess != null && letters.size() >= length) {
            int[] types = evaluateRow(word, row);
            for (int i = 0; i < items.size(); i++) items.get(i).setType(types[i]);
        }
        return row;
    }

    /** The whole board (MAX_ROWS rows of the word's length) with the saved guesses scored. */
    public ArrayList<ItemGroup> getRows(Context context, int challengeId, String word) {
        ArrayList<ItemGroup> rows = new ArrayList<>();
        if (word == null || word.isEmpty()) return rows;
        // Without a context the board is still built, just with no saved guesses.
        ArrayList<String> attempts = context != null ? getSavedAttempts(context, AppUtils.getLanguageId(context), challengeId) : new ArrayList<>();
        for (int i = 0; i < MAX_ROWS; i++) {
            // Guesses beyond MAX_ROWS are not shown; missing ones become empty rows.
            rows.add(buildRow(word, i < attempts.size() ? attempts.get(i) : null));
        }
        return rows;
    }

    /** Only the guessed rows of a game, scored: the tiles of the share card. */
    public ArrayList<ItemGroup> getChallengeGroups(Context context, int challengeId, String word) {
        ArrayList<ItemGroup> rows = new ArrayList<>();
        if (context == null || word == null || word.isEmpty()) return rows;
        for (String guess : getSavedAttempts(context, AppUtils.getLanguageId(context), challengeId)) {
            rows.add(buildRow(word, guess));
        }
        return rows;
    }

    /** Keeps the rows guessed so far, so a game left halfway resumes where it was. */
    public void saveAttempts(Context context, int challengeId, List words) {
        if (context == null) return;
        int course = AppUtils.getLanguageId(context);
        long[] day = getDay(context, course, AppUtils.getTodayDayIndex());
        // Reuses today's stored result (or -1 when no row exists), so saving guesses neither ends
        // nor reopens the game.
        saveDay(context, course, challengeId, getWord(context, challengeId), words, day != null ? (int) day[1] : -1);
    }

    /** Ends today's game: result 1..6 the rows used to find the word, 0 lost. */
    public void saveResult(Context context, int challengeId, int result, List words) {
        if (context == null) return;
        int course = AppUtils.getLanguageId(context);
        // Negative results are stored as 0 and so count as a loss.
        saveDay(context, course, challengeId, getWord(context, challengeId), words, Math.max(0, result));
        // force skips reading the cloud and only pushes the unsynced rows, this one included.
        refresh(context, course, true);
    }

    // ---------------------------------------------------------------------------------------
    // Preparing today's word
    // ---------------------------------------------------------------------------------------

    /**
     * Prepares today's challenge of a course on a background thread: onDataExist when today's word
     * is already chosen, else onDownloading, then onDownloaded once a word is chosen, or onError
     * when the course content has no word for it.
     */
    public void download(Context context, int courseId) {
        if (context == null) return;
        final Context appContext = context;
        new Thread() {
            @Override
            public void run() {
                // A stored word with a non-zero id ends the run early, so calling download again
                // does not pick a second word.
                if (AppPreferences.getChallengeWord(appContext) != null && AppPreferences.getChallengeWordId(appContext) != 0) {
                    if (downloadListener != null) downloadListener.onDataExist();
                    return;
                }
                if (downloadListener != null) downloadListener.onDownloading();
                try {
                    if (chooseWord(appContext, courseId)) {
                        if (downloadListener != null) downloadListener.onDownloaded();
                    } else if (downloadListener != null) {
                        downloadListener.onError("no challenge word for course " + courseId);
                    }
                } catch (Exception e) {
                    // Any failure while choosing reaches the listener as onError with the
                    // exception's message, or the text "null" when it has none.
                    if (downloadListener != null) downloadListener.onError(String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    /** Picks today's word (see the class comment); false when the course has none. */
    public boolean chooseWord(Context context, int courseId) {
        // Letters are later upper-cased in the course locale and looked up in this string.
        String keyboard = AppUtils.getKeyboardAlphabet(context, courseId);
        Locale locale = AppUtils.getLocaleForLanguage(courseId);
        if (locale == null) locale = Locale.ROOT;

        // The course content is read through DatabaseProvider3, not through the user's database
        // that holds the games.
        SqlDatabase db = DatabaseProvider3.getInstance(context);
        String table = "Words_" + courseId;
        // The content database is attached under the name Words_<course>, which the query below
        // uses as a schema prefix.
        if (!db.attachDatabase(context, table)) return false;

        Cursor cursor = db.rawQuery("Select WordID, LanguageTranslation from " + table + ".WordTranslations where LanguageID = ? order by WordID",
                args(courseId));
        if (cursor == null) return false;

        int bestId = 0;
        String bestWord = null;
        long bestTime = Long.MAX_VALUE;
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // A null translation becomes empty and fails the length check.
                String text = cursor.isNull(1) ? "" : cursor.getString(1).trim();
                ArrayList<String> letters = splitLetters(text);
                if (letters.size() < MIN_LENGTH || letters.size() > MAX_LENGTH) continue;
                boolean onKeyboard = true;
                for (String letter : letters) {
                    if (!keyboard.contains(letter.toUpperCase(locale))) {
                        onKeyboard = false;
                        break;
                    }
                }
                if (!onKeyboard) continue;
                long used = AppPreferences.getChallengeWordsTime(context, id);
                // Strictly smaller wins, and rows arrive ordered by WordID, so among words with
                // the same stored time the lowest WordID is picked: times 5, 2 and 2 for ids 10,
                // 11 and 12 choose 11.
                if (used < bestTime) {
                    bestTime = used;
                    bestId = id;
                    bestWord = text;
                }
            }
        } finally {
            cursor.close();
        }

        if (bestWord == null) return false;

        // Stored lower-cased in the course locale; prepareWord lower-cases again with Locale.ROOT
        // when comparing.
        String word = bestWord.toLowerCase(locale);
        AppPreferences.setChallengeWord(context, bestId, word);
        // Stamping the use time sends this word to the back of the rotation for later picks.
        AppPreferences.setChallengeWordsTime(context, bestId, AppUtils.getTrueTimeMillis());
        long[] today = getDay(context, courseId, AppUtils.getTodayDayIndex());
        // An existing row for today is left alone, so a game in progress keeps its guesses and
        // result.
        if (today == null) {
            saveDay(context, courseId, bestId, word, new ArrayList<>(), -1);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Cloud
    // ---------------------------------------------------------------------------------------

    public void refreshChallenges(Context context, int course) {
        refresh(context, course, false);
    }

    /**
     * Merges the course's games with the cloud: games the cloud has and this device has not are
     * added (a finished game there wins over an unfinished one here), and unsynced local games are
     * uploaded. With force only the upload runs. Skipped offline, without a signed-in user or
     * while the user's databases are not ready (AppUtils.isActivityReady).
     */
    public void refresh(Context context, int course, boolean force) {
        if (context == null || AppUtils.getUserLanguage(context) == 0 || !AppUtils.isActivityReady(context)) return;
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        final Context appContext = context;
        final DocumentReference document = FirebaseFirestore.getInstance()
                .collection(appCollection).document(versionDocument)
                .collection(userCollection).document(AppUtils.getCorrectUid(context, user))
                .collection(challengesCollection).document(String.valueOf(course));

        if (force) {
            upload(appContext, course, document);
            return;
        }

        document.get().addOnSuccessListener(new OnSuccessListener<l_2>() {
            @Override
            public void onSuccess(l_2 snapshot) {
                // A missing document gives no data to merge; the upload still runs.
                Map<String, Object> data = snapshot != null && snapshot.exists() ? snapshot.j() : null;
                if (data != null) {
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        // Only keys of the form d<day> with a map value are merged; a key whose
                        // day is not a number is skipped.
                        if (!entry.getKey().startsWith("d") || !(entry.getValue() instanceof Map)) continue;
                        try {
                            int day = Integer.parseInt(entry.getKey().substring(1));
                            mergeCloudDay(appContext, course, day, (Map) entry.getValue());
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    AppPreferences.setChallengeLastChanges(appContext, AppUtils.getTrueTimeMillis());
                }
                // Runs after the merge, inside the success callback, so nothing is uploaded when
                // the read fails.
                upload(appContext, course, document);
            }
        });
    }

    public void mergeCloudDay(Context context, int course, int day, Map value) {
        long[] local = getDay(context, course, day);
        int cloudResult = value.get("r") instanceof Number ? ((Number) value.get("r")).intValue() : -1;
        // Keeps the local game when it is finished or when the cloud one is not: local -1 and
        // cloud 3 takes the cloud, local 2 stays local, and a missing local row always takes the
        // cloud row.
        if (local != null && (local[1] >= 0 || cloudResult < 0)) return;

        SqlDatabase db = getDatabase(context);
        ContentValues cv = new ContentValues();
        // Missing or non-numeric fields fall back to 0, empty text or -1.
        cv.put("challengeID", value.get("c") instanceof Number ? ((Number) value.get("c")).intValue() : 0);
        cv.put("word", value.get("w") != null ? String.valueOf(value.get("w")) : "");
        cv.put("attempts", value.get("a") != null ? String.valueOf(value.get("a")) : "");
        cv.put("result", cloudResult);
        cv.put("time", value.get("t") instanceof Number ? ((Number) value.get("t")).longValue() : 0L);
        // Written as synced, since it came from the cloud and need not be uploaded again.
        cv.put("sync", 1);
        if (db.update(TABLE, cv, "courseID = ? and day = ?", args(course, day)) == 0) {
            cv.put("courseID", course);
            cv.put("day", day);
            db.insert(TABLE, null, cv);
        }
    }

    public void upload(Context context, int course, DocumentReference document) {
        SqlDatabase db = getDatabase(context);
        // Collects only rows changed locally since their last successful upload.
        Cursor cursor = db.rawQuery("Select day, challengeID, word, attempts, result, time from challenges where courseID = ? and sync = 0",
                args(course));
        if (cursor == null) return;
        Map<String, Object> map = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> game = new HashMap<>();
                game.put("c", cursor.getInt(1));
                game.put("w", cursor.getString(2));
                game.put("a", cursor.getString(3));
                game.put("r", cursor.getInt(4));
                game.put("t", cursor.getLong(5));
                // Each game goes under its d<day> key with the short fields c, w, a, r and t for
                // id, word, attempts, result and time, the same names mergeCloudDay reads.
                map.put("d" + cursor.getInt(0), game);
            }
        } finally {
            cursor.close();
        }
        // With nothing unsynced, no write is made at all.
        if (map.isEmpty()) return;
        document.set(map, k0_2.c()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                ContentValues cv = new ContentValues();
                cv.put("sync", 1);
                for (String key : map.keySet()) {
                    // The day is recovered from the key by dropping the leading d, and that row is
                    // marked synced.
                    getDatabase(context).update(TABLE, cv, "courseID = ? and day = ?", args(course, key.substring(1)));
                }
                AppPreferences.setChallengeLastChanges(context, AppUtils.getTrueTimeMillis());
            }
        });
    }
}
