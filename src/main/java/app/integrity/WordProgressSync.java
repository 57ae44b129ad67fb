/*
 * Moves a learner's older progress into cycle records that ProgressTask saves for the current
 * language. syncProgress is the entry point and reads AppPreferences flags to pick one path per
 * call: a pending stats migration runs StatsMigrationTask, which reads StatsData.db on a
 * background thread and then hands its records to ProgressTask; otherwise a pending word sync runs
 * syncCorrectWords, or a pending legacy sync runs syncLegacyWords. Both word syncs read
 * progressWords, expand each word to the presentations of its subtopic level by level, and swap
 * in-app notification 5 for 6 once saving starts. Each path clears the flags it handles, so a
 * later call moves on.
 */
package app.integrity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.dashboard4.CourseStats;
import app.dashboard4.ProgressTask;
import app.endgame.InAppNotifications;
import models.CycleRecord;
import database.DatabaseProvider2;
import database.DatabaseProvider3;
import database.SqlDatabase;
import database.StatsDatabase;
import app.sync.DownloadTask;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Has no instance fields; StatsMigrationTask is an inner class so it can call readIdMapping,
 * decodeWordState and syncCorrectWords on the instance that created it.
 */
public class WordProgressSync {

    /**
     * A packed state value gives each GameType four bits: GAME_PROGRESS_SIZE is the shift step per
     * ordinal and GAME_PROGRESS_MASK keeps the low four bits, values 0 to 15.
     */
    private static final int GAME_PROGRESS_MASK = 15;
    private static final int GAME_PROGRESS_SIZE = 4;

    /**
     * Ordinals matter: decodeWordState shifts by ordinal times four, so GAMETYPE_INVALID reads
     * bits 0 to 3 and GAMETYPE_WRITE_WORD bits 28 to 31, filling a 32-bit int. Reordering or
     * adding constants changes which bits each type reads.
     */
    public enum GameType {
        GAMETYPE_INVALID,
        GAMETYPE_VOCABULARY,
        GAMETYPE_FIND_IMAGE,
        GAMETYPE_CHOOSE_WORD,
        GAMETYPE_LISTEN_CHOOSE,
        GAMETYPE_MATCH_WORDS,
        GAMETYPE_LISTEN_WRITE,
        GAMETYPE_WRITE_WORD;

        public static GameType[] allTypes() {
            return new GameType[]{
                    GAMETYPE_INVALID,
                    GAMETYPE_VOCABULARY,
                    GAMETYPE_FIND_IMAGE,
                    GAMETYPE_CHOOSE_WORD,
                    GAMETYPE_LISTEN_CHOOSE,
                    GAMETYPE_MATCH_WORDS,
                    GAMETYPE_LISTEN_WRITE,
                    GAMETYPE_WRITE_WORD
            };
        }
    }

    /**
     * Ordinals are the slot values decodeWordState maps: 0 to WSL_NONE, 1 to WSL_CORRECT, 2 to
     * WSL_WRONG, 3 to WSL_LEGACY; slot values 4 to 15 have no constant and also read as WSL_NONE.
     */
    public enum WordState {
        WSL_NONE,
        WSL_CORRECT,
        WSL_WRONG,
        WSL_LEGACY;

        public static WordState[] allStates() {
            return new WordState[]{
                    WSL_NONE,
                    WSL_CORRECT,
                    WSL_WRONG,
                    WSL_LEGACY
            };
        }
    }

    /**
     * Row from the WordStats table. The migration passes the WordID column as stat and the Stat
     * column as wordId, so getStat returns the word's id and getWordId the packed per-game state;
     * the loop in doInBackground relies on exactly this pairing.
     */
    public static class WordStat {
        public int stat;
        public int wordId;

        public WordStat(int stat, int wordId) {
            this.stat = stat;
            this.wordId = wordId;
        }

        public int getWordId() {
            return this.wordId;
        }

        public int getStat() {
            return this.stat;
        }
    }

    /**
     * Reads the asset as whitespace-separated tokens of the form old-new and maps old id to new id
     * as Integers. A token without exactly one dash is skipped, a repeated old id keeps the last
     * pair read, and a missing asset or a non-numeric part ends reading inside the catch,
     * returning what was collected so far, possibly an empty map. The result is never null.
     */
    public final HashMap readIdMapping(Context context) {
        HashMap map = new HashMap();

        try {
            InputStream inputStream = context.getAssets().open("old_new_progress.txt");
            Scanner scanner = new Scanner(inputStream);
            while (scanner.hasNext()) {
                String nextString = scanner.next();
                String[] sep = nextString.split("-");
                if (sep.length == 2) {
                    map.put(Integer.valueOf(sep[0]), Integer.valueOf(sep[1]));
                }
            }
            scanner.close();
            inputStream.close();
        } catch (Exception ignored) {
        }

        return map;
    }

    /**
     * Returns the state a packed value records for one game type. Example: execState 0x20 with
     * GAMETYPE_VOCABULARY (ordinal 1) shifts by 4 to 2, masks to 2 and gives WSL_WRONG; the same
     * value with GAMETYPE_INVALID reads slot 0 and gives WSL_NONE.
     */
    public final WordState decodeWordState(int execState, GameType gameType) {
        // each game type keeps its state in its own 4-bit slot
        int execByGame = (execState >> (gameType.ordinal() * GAME_PROGRESS_SIZE)) & GAME_PROGRESS_MASK;
        WordState state = WordState.WSL_NONE;
        // Guards the array index, since a four-bit slot can hold up to 15 while WordState has four
        // constants.
        if (execByGame < WordState.values().length) {
            state = WordState.values()[execByGame];
        }

        return state;
    }

    /**
     * Builds eight records for each presentation reachable from the learner's progress words and
     * passes them to ProgressTask. context must be a MainActivity, because the notification steps
     * cast it to refresh the dashboard. Every database query here runs on the calling thread
     * before ProgressTask is started.
     */
    public final void syncCorrectWords(Context context) {
        // Selects each progress word of the current language whose gamesBestAnswerStatus is not
        // 255; this includes the rows with 127 that syncLegacyWords reads, which is why
        // syncProgress skips the legacy sync after this one.
        Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery("Select p_WP_ID from progressWords where languageID = " + AppUtils.getLanguageId(context) + " and gamesBestAnswerStatus != 255");
        ArrayList<Integer> progressWords = new ArrayList<>();

        ArrayList<CycleRecord> records;
        int levelNumber = 0;
        int wordNumber = 0;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                progressWords = new ArrayList<>();
                wordNumber = cursor.getCount();
                // The level count grows with the number of words read: under 1000 gives 2, each
                // further thousand adds one, and 5000 or more gives 7. Example: 1500 words give
                // levels 1 to 3.
                levelNumber = wordNumber < 1000 ? 2 : wordNumber < 2000 ? 3 : wordNumber < 3000 ? 4 : wordNumber < 4000 ? 5 : wordNumber < 5000 ? 6 : 7;
                // Doubling the count sets the cap on presentations collected below: 1500 words
                // allow at most 3000.
                wordNumber *= 2;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    progressWords.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Nothing happens, not even a notification, when the query returns null or no rows.
        if (!progressWords.isEmpty()) {
            new InAppNotifications().createNotificationWithLanguage(context, 5, 0);
            ((MainActivity) context).refreshDashboard();
            records = new ArrayList<>();

            SqlDatabase db = DatabaseProvider3.getInstance(context);

            int counter = 0;
            // Levels form the outer loop, so all words are expanded for level 1 before any for
            // level 2, and the cap cuts off the higher levels first.
            for (int i = 1; i <= levelNumber; i++) {

                for (Integer p_id : progressWords) {
                    // Finds the group of the word's presentation, that group's subtopic, then
                    // every presentation in groups of that subtopic at level i. Words in the same
                    // subtopic return the same presentations, so one id can be added several
                    // times.
                    String query = "Select PresentationID from GroupRelations where GroupId in (Select GroupID from Groups where SubtopicID = (Select subtopicID from Groups where GroupID = (Select GroupId from GroupRelations where PresentationID = " + p_id + ")) and  LevelID = " + i + ")";
                    Cursor wordsC = db.rawQuery(query);

                    if (wordsC != null) {
                        if (wordsC.getCount() > 0) {
                            // counter sums the row counts of every cursor with rows, across all
                            // levels and words, including the one that crosses the cap.
                            counter += wordsC.getCount();

                            // Crossing the cap drops this whole cursor and leaves the word loop
                            // for this level; the outer loop goes on, but counter stays above the
                            // cap, so later cursors with rows are dropped too. Example: cap 3000,
                            // counter 2990, a cursor of 20 gives 3010 and none of its rows are
                            // added.
                            if (counter > wordNumber) {
                                wordsC.close();
                                break;
                            }
                            wordsC.moveToFirst();
                            while (!wordsC.isAfterLast()) {
                                int id = wordsC.getInt(0);
                                // One record per key for each presentation id; seven of these keys
                                // are the ones the migration maps game types to, and 216 is the
                                // single key syncLegacyWords writes.
                                records.add(new CycleRecord(2, id, 201, 0L));
                                records.add(new CycleRecord(2, id, 202, 0L));
                                records.add(new CycleRecord(2, id, 208, 0L));
                                records.add(new CycleRecord(2, id, 209, 0L));
                                records.add(new CycleRecord(2, id, 212, 0L));
                                records.add(new CycleRecord(2, id, 213, 0L));
                                records.add(new CycleRecord(2, id, 214, 0L));
                                records.add(new CycleRecord(2, id, 216, 0L));
                                wordsC.moveToNext();
                            }
                        }
                        wordsC.close();
                    }
                }
            }
            // With records, the swap from notification 5 to 6 and the DownloadTask wait for
            // ProgressTask's onStart; with none, the swap happens at once and no download starts.
            if (!records.isEmpty()) {
                ProgressTask task = new ProgressTask(context, AppUtils.getLanguageId(context), records, 8);
                task.setListener(new ProgressTask.ProgressListener() {
                    @Override
                    public void onStart() {
                        new InAppNotifications().removeNotificationFor(context, 5, 0);
                        new InAppNotifications().createNotificationWithLanguage(context, 6, 0);
                        ((MainActivity) context).refreshDashboard();
                        new DownloadTask(context).execute(AppUtils.getLanguageId(context), 2, 3);
                    }

                    @Override
                    public void onProgress(int counter) {
                    }
                });
                task.execute();
            } else {
                new InAppNotifications().removeNotificationFor(context, 5, 0);
                new InAppNotifications().createNotificationWithLanguage(context, 6, 0);
                ((MainActivity) context).refreshDashboard();
            }
        }
    }

    /**
     * Same flow as syncCorrectWords with two differences: only words whose gamesBestAnswerStatus
     * is exactly 127 are read, and each presentation gets one record instead of eight. The level
     * count, the cap of twice the word count and the MainActivity cast work the same way.
     */
    public final void syncLegacyWords(Context context) {
        Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery("Select p_WP_ID from progressWords where languageID = " + AppUtils.getLanguageId(context) + " and gamesBestAnswerStatus = 127 ");
        ArrayList<Integer> progressWords = new ArrayList<>();

        ArrayList<CycleRecord> records;
        int levelNumber = 0;
        int wordNumber = 0;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                progressWords = new ArrayList<>();
                wordNumber = cursor.getCount();
                levelNumber = wordNumber < 1000 ? 2 : wordNumber < 2000 ? 3 : wordNumber < 3000 ? 4 : wordNumber < 4000 ? 5 : wordNumber < 5000 ? 6 : 7;
                wordNumber *= 2;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    progressWords.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        if (!progressWords.isEmpty()) {
            new InAppNotifications().createNotificationWithLanguage(context, 5, 0);
            ((MainActivity) context).refreshDashboard();
            records = new ArrayList<>();

            SqlDatabase db = DatabaseProvider3.getInstance(context);

            int counter = 0;
            for (int i = 1; i <= levelNumber; i++) {

                for (Integer p_id : progressWords) {
                    String query = "Select PresentationID from GroupRelations where GroupId in (Select GroupID from Groups where SubtopicID = (Select subtopicID from Groups where GroupID = (Select GroupId from GroupRelations where PresentationID = " + p_id + ")) and  LevelID = " + i + ")";
                    Cursor wordsC = db.rawQuery(query);

                    if (wordsC != null) {
                        if (wordsC.getCount() > 0) {
                            counter += wordsC.getCount();

                            if (counter > wordNumber) {
                                wordsC.close();
                                break;
                            }

                            wordsC.moveToFirst();
                            while (!wordsC.isAfterLast()) {
                                int id = wordsC.getInt(0);
                                records.add(new CycleRecord(2, id, 216, 0L));
                                wordsC.moveToNext();
                            }
                        }
                        wordsC.close();
                    }
                }
            }
            if (!records.isEmpty()) {
                ProgressTask task = new ProgressTask(context, AppUtils.getLanguageId(context), records, 8);
                task.setListener(new ProgressTask.ProgressListener() {
                    @Override
                    public void onStart() {
                        new InAppNotifications().removeNotificationFor(context, 5, 0);
                        new InAppNotifications().createNotificationWithLanguage(context, 6, 0);
                        ((MainActivity) context).refreshDashboard();
                        new DownloadTask(context).execute(AppUtils.getLanguageId(context), 2, 3);
                    }

                    @Override
                    public void onProgress(int counter) {
                    }
                });
                task.execute();
            } else {
                new InAppNotifications().removeNotificationFor(context, 5, 0);
                new InAppNotifications().createNotificationWithLanguage(context, 6, 0);
                ((MainActivity) context).refreshDashboard();
            }
        }
    }

    /**
     * Runs at most one path per call, in priority order: stats migration, then the correct-word
     * sync, then the legacy sync. Nothing runs when no migration is pending and canSyncProgress is
     * false.
     */
    public void syncProgress(Context context) {
        if (AppPreferences.isStatsMigrationPending(context)) {
            // sync stats
            StatsMigrationTask migrationTask = new StatsMigrationTask();
            // attachContext must run before execute, because doInBackground calls contextRef.get()
            // straight away.
            migrationTask.attachContext(context);
            migrationTask.execute();
        } else {
            if (AppPreferences.canSyncProgress(context)) {
                if (AppPreferences.isWordsSyncPending(context)) {
                    // Both flags are cleared before the sync starts, so a later call does not
                    // repeat it whatever its outcome; the legacy flag goes too because the
                    // correct-word query already covers status 127.
                    AppPreferences.clearWordsSyncPending(context);
                    AppPreferences.clearLegacyWordsSyncPending(context);
                    syncCorrectWords(context);

                    // Returns so the legacy sync does not also run in this call.
                    return;
                }
                if (AppPreferences.isLegacyWordsSyncPending(context)) {
                    AppPreferences.clearLegacyWordsSyncPending(context);
                    syncLegacyWords(context);
                }
            }
        }
    }

    /**
     * Reads the old StatsData.db in doInBackground, turns packed scores into stars and points and
     * packed per-game word states into cycle records; showResults then saves the records and
     * removes the old files.
     */
    public class StatsMigrationTask extends AsyncTask<Void, Void, ArrayList<CycleRecord>> {

        /**
         * Weak, so a running task does not keep the Activity alive; every use calls get() again
         * and may see null.
         */
        public WeakReference<Context> contextRef;

        /**
         * Filled by readIdMapping at the start of doInBackground and used to turn old word ids
         * into new ones.
         */
        public HashMap idMap;

        /**
         * Score packing: each grade takes a 10-bit field (mask 1023) of the Score column, the
         * value is capped at 1000, 100 is the lowest score that earns a star and 3 is the most
         * stars per grade; MAX_SCORE_GRADES also scales the course bonuses.
         */
        public final int SCORE_STORAGE_SIZE = 10;
        public final int MAX_SCORE_STORAGE = 1023;
        public final int MAX_SCORE_GRADES = 1000;
        public final int SCORE_GRADE_MIN_STARS = 100;
        public final int SCORE_GRADE_MAX_STARS = 3;

        public StatsMigrationTask() {
        }

        /**
         * Runs on a background thread yet already writes preferences and points; only the record
         * list goes back to the main thread. The list is empty when the context is gone or
         * WordStats gave no correct slots.
         */
        @Override
        protected ArrayList<CycleRecord> doInBackground(Void... voids) {

            ArrayList<CycleRecord> records = new ArrayList<>();
            if (contextRef.get() != null) {
                int totalWordsCount = 0;
                int totalWords3Count = 0;
                int totalWords6Count = 0;
                int points = 0;
                int experiencePoints = 0;

                // SELECT STATISTICS WORDS
                ArrayList<WordStat> wordStats = new ArrayList<>();

                idMap = readIdMapping(contextRef.get());

                // The parent of the path for a database named A is the app's database directory;
                // nothing is read or awarded when StatsData.db is absent there.
                File stat = new File(contextRef.get().getDatabasePath("A").getParent() + "/StatsData.db");
                if (stat.exists()) {
                    StatsDatabase statsDatabase;
                    Cursor cursor;
                    statsDatabase = StatsDatabase.getInstance(contextRef.get());
                    cursor = statsDatabase.query("Select WordID, Stat from WordStats");
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                // First column into stat, second into wordId; see WordStat for how
                                // the two are read back.
                                wordStats.add(new WordStat(cursor.getInt(0), cursor.getInt(1)));
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }

                    // SELECT STATISTICS FOR VOCABULARY
                    String vocabulary = "SELECT Score FROM GameStats ORDER BY SCatID ASC ";
                    cursor = statsDatabase.query(vocabulary);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                int score = cursor.getInt(0);
                                // Each row's Score packs three grades, each adding 0 to 3 stars to
                                // its own total, so the totals count stars, not words. Example:
                                // grade fields of 500, 150 and 50 add 2, 1 and 0.
                                totalWordsCount += starsFor(score, 0);
                                totalWords3Count += starsFor(score, 1);
                                totalWords6Count += starsFor(score, 2);

                            } while (cursor.moveToNext());

                            // Points and experience per star grow with the grade: 5 and 10 for
                            // grade 0, 10 and 20 for grade 1, 15 and 30 for grade 2. Example: 12,
                            // 4 and 1 stars give 60+40+15 = 115 points and 120+80+30 = 230
                            // experience.
                            if (totalWordsCount > 0) {
                                AppPreferences.setFirstGradeStars(contextRef.get(), totalWordsCount);
                                points = totalWordsCount * 5;
                                experiencePoints = totalWordsCount * 10;
                            }

                            if (totalWords3Count > 0) {
                                AppPreferences.setSecondGradeStars(contextRef.get(), totalWords3Count);
                                points = points + (totalWords3Count * 10);
                                experiencePoints = experiencePoints + (totalWords3Count * 20);
                            }

                            if (totalWords6Count > 0) {
                                AppPreferences.setThirdGradeStars(contextRef.get(), totalWords6Count);
                                points = points + (totalWords6Count * 15);
                                experiencePoints = experiencePoints + (totalWords6Count * 30);
                            }
                        }
                        cursor.close();
                    }

                    //voice course

                    if (!AppPreferences.isVoiceCourseCompleted(contextRef.get())) {
                        int courseID = AppPreferences.getVoiceCourseId(contextRef.get());
                        // award the course bonus once enough stars were earned

                        if (courseID == 2 && !AppPreferences.isCourseTwoRewarded(contextRef.get()) && !AppPreferences.isVoiceCourseRewarded(contextRef.get())) {
                            // Bonus points only, no experience: 40 × 1000 = 40000 when grade-0
                            // stars exceed 1000 and neither reward flag is set.
                            if (totalWordsCount > 1000) {
                                points = points + (40 * MAX_SCORE_GRADES);
                            }
                        }

                        if (courseID == 3 && !AppPreferences.isCourseThreeRewarded(contextRef.get()) && !AppPreferences.isVoiceCourseRewarded(contextRef.get())) {
                            // Course 3 adds 100 × 1000 = 100000 once grade-1 stars exceed 500.
                            if (totalWords3Count > 500) {
                                points = points + (100 * MAX_SCORE_GRADES);
                            }
                        }
                    } else {
                        // A completed voice course adds 100000, so points turn positive and
                        // addPoints runs even when GameStats held no rows.
                        points = points + (100 * MAX_SCORE_GRADES);
                    }

                    if (AppPreferences.getPendingReviewCount(contextRef.get()) > 0) {
                        // Sets the last review time to one day minus ten seconds ago (86,390,000
                        // ms) while reviews are pending.
                        AppPreferences.setLastReviewTime(contextRef.get(), AppUtils.getCurrentTimeMillis() - 86390000L);
                    }

                    if (points > 0) {
                        AppPreferences.setProgressChanged(contextRef.get(), true);
                        new CourseStats().addPoints(contextRef.get(), 2, points, experiencePoints);

                    }
                }

                // Closed whether or not the file existed; the word loop below needs only the list
                // already read.
                StatsDatabase.closeInstance();

                if (!wordStats.isEmpty()) {
                    for (WordStat wordStat : wordStats) {
                        // All eight types are tried, GAMETYPE_INVALID included; its slot can
                        // decode to WSL_CORRECT but it gets no key, so the noVtaskKey > 0 check
                        // skips it.
                        for (int j = 0; j < GameType.values().length; j++) {
                            GameType gameType = GameType.values()[j];
                            // getWordId holds the Stat column here, the packed per-game value.
                            WordState state = decodeWordState(wordStat.getWordId(), gameType);
                            // Only WSL_CORRECT slots yield a record; WSL_WRONG and WSL_LEGACY are
                            // dropped.
                            if (state == WordState.WSL_CORRECT) {
                                int noVtaskKey = 0;
                                if (gameType == GameType.GAMETYPE_VOCABULARY)
                                    noVtaskKey = 201;
                                else if (gameType == GameType.GAMETYPE_FIND_IMAGE)
                                    noVtaskKey = 202;
                                else if (gameType == GameType.GAMETYPE_CHOOSE_WORD)
                                    noVtaskKey = 208;
                                else if (gameType == GameType.GAMETYPE_LISTEN_CHOOSE)
                                    noVtaskKey = 214;
                                else if (gameType == GameType.GAMETYPE_MATCH_WORDS)
                                    noVtaskKey = 209;
                                else if (gameType == GameType.GAMETYPE_LISTEN_WRITE)
                                    noVtaskKey = 213;
                                else if (gameType == GameType.GAMETYPE_WRITE_WORD)
                                    noVtaskKey = 212;

                                if (noVtaskKey > 0) {

                                    // getStat holds the WordID column; an id listed in the mapping
                                    // asset is replaced by its new id, any other is kept.
                                    Integer p_id = wordStat.getStat();
                                    if (idMap != null && idMap.containsKey(p_id)) {
                                        p_id = (Integer) idMap.get(p_id);
                                    }
                                    // One record per correct game, so a word correct in three
                                    // games gives three records with different keys.
                                    records.add(new CycleRecord(2, p_id, noVtaskKey, 0L));
                                }
                            }
                        }
                    }
                }
            }

            return records;
        }

        public void attachContext(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Removes the old database and its journal from the database directory; does nothing once
         * the context has been collected.
         */
        public final void deleteStatsFiles() {
            if (contextRef.get() == null) {
                return;
            }
            File db = new File(contextRef.get().getDatabasePath("A").getParent() + "/StatsData.db");
            if (db.exists()) {
                db.delete();
            }

            db = new File(contextRef.get().getDatabasePath("A").getParent() + "/StatsData.db-journal");
            if (db.exists()) {
                db.delete();
            }
        }

        /**
         * Flags are cleared in onStart, which ProgressTask calls once the records are saved. An
         * empty result clears the migration and both word-sync flags, so no word sync follows it.
         */
        public void showResults(ArrayList<CycleRecord> records) {
            super.onPostExecute(records);
            // With records, files and flags stay until ProgressTask calls onStart, so the old
            // stats remain on disk until saving reaches that point.
            if (!records.isEmpty()) {
                ProgressTask task = new ProgressTask(contextRef.get(), AppUtils.getLanguageId(contextRef.get()), records, 8);
                task.setListener(new ProgressTask.ProgressListener() {
                    @Override
                    public void onStart() {
                        // ProgressTask calls this after the records are written, so the stats
                        // files are deleted only then.
                        if (contextRef.get() != null) {
                            deleteStatsFiles();
                            // Clearing the migration flag lets the next syncProgress call go past
                            // the migration branch.
                            AppPreferences.setStatsMigrationPending(contextRef.get(), false);
                            AppPreferences.setProgressChanged(contextRef.get(), true);
                            new DownloadTask(contextRef.get()).execute(AppUtils.getLanguageId(contextRef.get()), 2, 3);

                            // syncProgress skipped the word syncs when it started this task, so a
                            // pending word sync runs here; a legacy-only flag stays set for a
                            // later call. The context must still be a MainActivity.
                            if (AppPreferences.isWordsSyncPending(contextRef.get())) {
                                AppPreferences.clearWordsSyncPending(contextRef.get());
                                AppPreferences.clearLegacyWordsSyncPending(contextRef.get());
                                syncCorrectWords(contextRef.get());
                            }
                        }
                    }

                    @Override
                    public void onProgress(int counter) {
                    }
                });
                task.execute();
            } else {
                AppPreferences.clearWordsSyncPending(contextRef.get());
                AppPreferences.clearLegacyWordsSyncPending(contextRef.get());
                deleteStatsFiles();
                AppPreferences.setStatsMigrationPending(contextRef.get(), false);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CycleRecord> records) {
            showResults(records);
        }

        /**
         * Stars for one grade of a packed Score. Example: a field of 450 gives round(1.35) = 1,
         * 500 gives round(1.5) = 2, 900 gives round(2.7) = 3, and 150 gives round(0.45) = 0,
         * raised to 1 by the floor.
         */
        public final int starsFor(int value, int grade) {
            int score = scoreOf(value, grade);
            if (score < SCORE_GRADE_MIN_STARS) {
                // below 10% earns no stars
                return 0;
            }

            // Calculate progress stars
            int stars = (int) Math.round((score * SCORE_GRADE_MAX_STARS * 1.0d /
                    MAX_SCORE_GRADES));

            // at least one star once the threshold is reached
            stars = Math.max(1, stars);

            // Can't go over max
            stars = Math.min(SCORE_GRADE_MAX_STARS, stars);

            return stars;
        }

        /**
         * Takes the 10-bit field for grade 0, 1 or 2 (bits 0–9, 10–19, 20–29) and caps it at 1000,
         * since ten bits can hold up to 1023. Example: 1010 in grade 0 reads as 1000.
         */
        public final int scoreOf(int value, int grade) {
            int score = extractBits(value, grade * SCORE_STORAGE_SIZE,
                    MAX_SCORE_STORAGE);
            return Math.min(score, MAX_SCORE_GRADES);
        }

        /**
         * The shift is arithmetic, but the mask drops any copied sign bits, so with mask 1023 the
         * result lies between 0 and 1023.
         */
        public final int extractBits(int value, int shift, int mask) {
            return (value >> shift) & mask;
        }

    }
}
