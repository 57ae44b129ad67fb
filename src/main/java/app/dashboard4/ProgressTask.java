/*
 * Records game answers into the progress tables and reads those tables back as ratios, counts and
 * groupings. Executed as an AsyncTask, it hands its CycleRecord batch to the inner SyncWorker,
 * which stores each record in a single transaction and retries a failed batch; afterwards the main
 * thread sets two sync statuses to false, starts two DownloadTask runs, posts an ActionEvent and
 * calls the listener. The other methods run synchronously: build*Query SQL becomes id sets through
 * AppUtils.queryTranslationIds, which the counters then look up in DatabaseProvider2. Settings
 * copied by init shape both the SQL and applyMaskForLanguage.
 */
package app.dashboard4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import app.data.models.CategoryGroup;
import app.data.models.ItemGroup;
import app.data.models.QuizResult;
import app.data.models.TopicGroup;
import database.AlphabetDatabase;
import database.DatabaseProvider2;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;
import events.ActionEvent;
import app.favorites.FavoriteRepository;
import app.favorites.FavoriteSyncTask;
import models.CycleRecord;
import app.gameplay.PlayItem;
import app.integrity.ConfigLoader;
import settings.AppSettings;
import models.GameItem;
import app.learning.WordSet;
import progress.ProgressEvent;
import rating.RatingInfo;
import app.resources.ResourceIds4;
import app.sync.DownloadTask;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Besides the task path, the public methods run synchronously on the caller's thread using
 * context, languageId, userLanguage and the flags copied by init, so an instance can answer
 * dashboard queries without ever being executed.
 */
public class ProgressTask extends AsyncTask<Void, Void, Void> {

    /**
     * Language id saved in preferences; it names the first translation database (Words_n or
     * Phrases_n) joined by the query builders and selects the topic and subtopic translations.
     */
    public int userLanguage;
    /**
     * True when the saved hide-learned flag is 1; init forces it to false whenever similarLanguage
     * ends up false, and applyMaskForLanguage then keeps the game bits it would otherwise remove.
     */
    public boolean hideLearned;
    /**
     * True when the restricted setting is 1; it removes a fixed set of game bits in
     * applyMaskForLanguage and is passed on to buildSyncQuery.
     */
    public boolean restricted;
    /**
     * Created on demand by getOrCreateListener; while it is null, syncProgress reports no progress
     * and onPostExecute skips onStart.
     */
    public ListenerHolder listenerHolder;
    /**
     * Learn games from preferences when the games setting is 1, otherwise empty; syncProgress
     * reads an empty list as every game being required before a record can advance its cycle.
     */
    public List<Integer> selectedGames = new ArrayList<>();
    /**
     * Holds the negation of AppUtils.isSimilarLanguage once init has run; the default true applies
     * only to the constructor that skips init.
     */
    public boolean similarLanguage = true;
    /**
     * Set only by the constructor that skips init; when true, records without a positive timestamp
     * post a ProgressEvent during syncProgress.
     */
    public boolean progressLanguage = true;
    /**
     * Mode switch: 8 is the default of the first two constructors and lets applyMaskForLanguage
     * drop one more bit when countMatchingGroups returns 1; 10 makes syncProgress store favorites
     * instead of progress rows.
     */
    public int activity;
    public boolean adultInvisible;
    /**
     * Attempt counter for syncProgress: raised on every call and reset to 0 only when a call ends
     * without retrying.
     */
    public int processedCount;
    /**
     * Records written by doInBackground; countMatchingGroups reads them too, so the batch also
     * changes the mask applyMaskForLanguage returns.
     */
    public ArrayList<CycleRecord> cycleList;
    /**
     * Level passed to FavoriteRepository.saveFavoriteItem, used only when activity is 10.
     */
    public int levelId;
    /**
     * Tag passed to FavoriteRepository.saveFavoriteItem, used only when activity is 10.
     */
    public String tag;
    /**
     * Held weakly so a pending task does not keep the Context reachable; syncProgress does nothing
     * once get() returns null.
     */
    public WeakReference<Context> context;
    /**
     * Language being learned; filters every progress-table query and names the second translation
     * database in the builders.
     */
    public int languageId;

    /**
     * Uses activity 8 and loads settings but leaves cycleList null, so executing this task writes
     * no rows while onPostExecute still runs.
     */
    public ProgressTask(Context context, int languageId) {
        super();
        this.activity = 8;
        init(context, languageId);
    }

    /**
     * Sets its fields directly without init, so userLanguage is 0, hideLearned, restricted and
     * adultInvisible are false, similarLanguage is true and selectedGames is empty.
     */
    public ProgressTask(Context context, int languageId, ArrayList<CycleRecord> itemList, boolean progressLanguage) {
        super();
        this.activity = 8;
        this.context = new WeakReference<>(context);
        this.languageId = languageId;
        this.cycleList = itemList;
        this.progressLanguage = progressLanguage;
    }

    /**
     * Lets the caller pick the activity mode, for example 10 to store favorites; init loads the
     * settings after the fields are set.
     */
    public ProgressTask(Context context, int languageId, ArrayList<CycleRecord> itemList, int activity) {
        super();
        this.cycleList = itemList;
        this.activity = activity;
        init(context, languageId);
    }

    /**
     * Variant for activity 10 that also carries the level and tag used when saving favorites.
     */
    public ProgressTask(Context context, int languageId, ArrayList<CycleRecord> itemList, int activity, int levelId, String tag) {
        super();
        this.cycleList = itemList;
        this.activity = activity;
        this.levelId = levelId;
        this.tag = tag;
        init(context, languageId);
    }

    /**
     * Stores the listener in the shared holder, creating the holder on first use; a later call
     * replaces the earlier listener.
     */
    public void setListener(ProgressListener listener) {
        getOrCreateListener().listener = listener;
    }

    /**
     * Returns the same holder on every call once it exists.
     */
    public final ListenerHolder getOrCreateListener() {
        if (listenerHolder != null) {
            return listenerHolder;
        }

        listenerHolder = new ListenerHolder();
        return listenerHolder;
    }

    /**
     * Copies the saved settings into fields and returns this so the call can be chained after
     * construction. similarLanguage is read before the final check because that check depends on
     * it: when it comes out false, the stored hide-learned preference is reset to 0 along with the
     * field, so later reads of the settings see it cleared as well.
     */
    public ProgressTask init(Context context, int languageId) {
        this.context = new WeakReference<>(context);

        this.languageId = languageId;

        AppSettings savedSet;
        this.userLanguage = AppUtils.getSavedLanguageId(context);
        savedSet = AppPreferences.getSettings(context);

        // Stored inverted: the field is true when AppUtils reports the language as not similar.
        this.similarLanguage = !AppUtils.isSimilarLanguage(context);
        this.hideLearned = savedSet.getHideLearnedFlag() == 1;
        this.adultInvisible = savedSet.getAdultFilter() == 1;
        this.restricted = savedSet.isRestrictedSetting() == 1;

        // A games setting other than 1 leaves the list empty, which syncProgress reads as all
        // games required.
        if (savedSet.isGamesSetting() == 1) {
            selectedGames = AppPreferences.getLearnGames(context);
        } else {
            selectedGames.clear();
        }

        // Reached when AppUtils reports a similar language; both the persisted preference and the
        // in-memory flag are cleared.
        if (!similarLanguage) {
            savedSet.resetHideLearned(context, 0);
            hideLearned = false;
        }

        return this;
    }

    /**
     * Runs on the AsyncTask worker thread; SyncWorker is an inner class, so it reads this task's
     * settings and context while writing the batch.
     */
    @Override
    public Void doInBackground(Void... voids) {
        SyncWorker worker = new SyncWorker();
        worker.syncProgress(cycleList);
        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        cancel(true);
    }

    /**
     * Runs on the main thread after the batch. Both sync statuses, for the values 2 and 3, are set
     * to false before the matching DownloadTask instances start, then an ActionEvent with code 16
     * is posted and, when a holder exists, the listener gets onStart.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        AppPreferences.setSynchronizationStatus(context.get(), languageId, 2, false);
        AppPreferences.setSynchronizationStatus(context.get(), languageId, 3, false);

        new DownloadTask(context.get()).execute(languageId, 2, 3);
        new DownloadTask(context.get()).execute(languageId, 3, 3);

        EventBus.getDefault().post(new ActionEvent(16));

        if (listenerHolder != null) {
            listenerHolder.listener.onStart();
        }
    }

    /**
     * Counts records whose level equals the first record's subtype, or every record when that
     * subtype is 216 or 312; returns -1 for a null or empty list. Example: subtype 5 on the first
     * record and levels 5, 7, 5 give 2. applyMaskForLanguage acts on a result of 1 in activity 8.
     */
    public final int countMatchingGroups() {
        if (cycleList != null && !cycleList.isEmpty()) {
            int category = cycleList.get(0).getSubType();
            int count = 0;

            for (CycleRecord item : cycleList) {
                if (item.getLevel() == category || category == 216 || category == 312) {
                    count++;
                }
            }
            return count;
        }

        return -1;
    }

    /**
     * Builds a two-level QuizResult tree of topics and subtopics whose ids match a game category.
     * Each subtopic's ids come from loadTopicsAndSubtopics and a per-category query on the
     * progress table picks which to keep; rows with isKnow = 1 never qualify, and a subtopic or
     * topic appears only when at least one id is kept. Category 4 keeps rows never started, 5
     * keeps rows whose played status minus last-answer status is positive, 8 keeps active rows
     * that have a word prefix, and other values keep rows in an active cycle.
     */
    public ArrayList<QuizResult> loadTopicTree(int type, String levelList, int gameCategory) {

        String query;
        Cursor cursor;

        ArrayList<QuizResult> baseList = new ArrayList<>();

        AppSettings userSettings = AppPreferences.getSettings(context.get());
        int selectedLanguage = AppUtils.getSavedLanguageId(context.get());
        // Game items for the selected language and category; categories 4 and 5 test each row
        // against the bit of every item here.
        ArrayList<GameItem> items = AppUtils.loadGameItems(context.get(), selectedLanguage, type, 9, gameCategory, userSettings, 3);

        // Any exception ends the scan; topics added before it are still returned.
        try {
            ArrayList<TopicGroup> topicGroups = loadTopicsAndSubtopics(type, levelList);

            for (TopicGroup group : topicGroups) {
                int topicTotal = 0;
                ArrayList<QuizResult> subtopicList = new ArrayList<>();

                for (ItemGroup subtopic : group.getItemGroups()) {
                    if (!subtopic.getItems().isEmpty()) {
                        String[] array = new String[subtopic.getItems().size()];
                        // Arrays.toString gives "[12, 34]"; swapping the brackets yields the SQL
                        // list "(12, 34)" placed after IN.
                        String ids = Arrays.toString(subtopic.getItems().toArray(array));
                        ids = ids.replace("[", "(");
                        ids = ids.replace("]", ")");

                        SqlDatabase db = DatabaseProvider2.getInstance(context.get());

                        switch (gameCategory) {
                            case 4:
                                // Rows never started: both activityState and activityCycle are
                                // still 0.
                                query = "Select distinct p_WP_ID, gamesBestAnswerStatus, gamesLastAnswerStatus from " + TimeCalculator.getTableName(type) +
                                        " where languageID = " + languageId +
                                        " and p_WP_ID in " + ids +
                                        " and activityState == 0 and activityCycle == 0" +
                                        " and isKnow != 1";
                                break;
                            case 5:
                                query = "Select distinct p_WP_ID, gamesBestAnswerStatus, gamesLastAnswerStatus from " + TimeCalculator.getTableName(type) +
                                        " where languageID = " + languageId +
                                        " and p_WP_ID in " + ids +
                                        " and (gamesPlayedStatus - gamesLastAnswerStatus) > 0" +
                                        " and isKnow != 1";
                                break;
                            case 8:
                                // Narrows the ids to words with a non-empty prefix; with none left
                                // the query is null and the subtopic is skipped.
                                ArrayList<String> wordIds = filterWordsWithPrefix(ids);

                                if (!wordIds.isEmpty()) {
                                    array = new String[wordIds.size()];
                                    ids = Arrays.toString(wordIds.toArray(array));
                                    ids = ids.replace("[", "(");
                                    ids = ids.replace("]", ")");

                                    query = "Select distinct p_WP_ID from " + TimeCalculator.getTableName(type) +
                                            " where languageID = " + languageId +
                                            " and p_WP_ID in " + ids +
                                            " and activityState != 0 and activityCycle > 0" +
                                            " and isKnow != 1";
                                } else {
                                    query = null;
                                }
                                break;
                            default:
                                // Rows already in a learning cycle: activityState set and
                                // activityCycle above 0.
                                query = "Select distinct p_WP_ID from " + TimeCalculator.getTableName(type) +
                                        " where languageID = " + languageId +
                                        " and p_WP_ID in " + ids +
                                        " and activityState != 0 and activityCycle > 0" +
                                        " and isKnow != 1";
                                break;
                        }

                        if (query != null) {

                            cursor = db.rawQuery(query);

                            if (cursor != null) {
                                if (cursor.getCount() > 0) {

                                    ArrayList<String> idList = new ArrayList<>();

                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {

                                        // Categories 6 and 8 keep every returned row; the others
                                        // keep a row only when some game item's bit is missing
                                        // from its best (category 4) or last (category 5) answer
                                        // status.
                                        if (gameCategory == 6 || gameCategory == 8) {
                                            idList.add(cursor.getString(0));
                                        } else {
                                            int bestStats = cursor.getInt(1);
                                            int lastStats = cursor.getInt(2);

                                            for (GameItem item : items) {
                                                int bit = AppUtils.getCategoryFlag(type, item.getGameId());

                                                // Example: with bit 4 and bestStats 3, 3 & 4 is 0,
                                                // so under category 4 the row is kept because that
                                                // game has no correct best answer.
                                                boolean condition1 = gameCategory == 4 && (bestStats & bit) == 0;
                                                boolean condition2 = gameCategory == 5 && (lastStats & bit) == 0;

                                                if (condition1 || condition2) {
                                                    idList.add(cursor.getString(0));
                                                    // Stops at the first matching game so a row is added
                                                    // once however many games it misses.
                                                    break;
                                                }
                                            }
                                        }
                                        cursor.moveToNext();
                                    }

                                    if (!idList.isEmpty()) {
                                        // The topic total is the sum of its subtopics' kept ids.
                                        topicTotal = topicTotal + idList.size();
                                        subtopicList.add(new QuizResult(subtopic.getCount(), subtopic.getLabel(), 0, idList.size(), 0, idList));
                                    }
                                }

                                cursor.close();
                            }
                        }
                    }
                }

                if (!subtopicList.isEmpty()) {
                    baseList.add(new QuizResult(group.getTopicId(), group.getTopicName(), group.getIconResId(),
                            topicTotal, 0, false, subtopicList));
                }
            }

        } catch (Exception e) {

        }

        // A tree of exactly one topic with one subtopic is marked done and both levels get a total
        // of 1.
        if (baseList.size() == 1 && baseList.get(0).getAnswers().size() == 1) {
            baseList.get(0).setDone(true);
            baseList.get(0).setTotal(1);

            ((QuizResult) baseList.get(0).getAnswers().get(0)).setTotal(1);
        }

        return baseList;
    }

    /**
     * Keeps the ids from a parenthesised list such as "(3, 8)" whose WordTranslations row has a
     * non-empty Prefix. The Words database for the language from AppUtils.getLanguageId is
     * attached first so the query can address it as Words_n.WordTranslations; an empty result or a
     * null cursor gives an empty list.
     */
    public final ArrayList<String> filterWordsWithPrefix(String idList) {
        SqlDatabase tDb;
        Cursor cursor;
        String query;
        ArrayList<String> list = new ArrayList<>();

        tDb = DatabaseProvider3.getInstance(context.get());

        String tableName = "Words_" + AppUtils.getLanguageId(context.get());
        tDb.attachDatabase(context.get(), tableName);

        query = "Select distinct WordID from " + tableName + ".WordTranslations" +
                " where LanguageID = " + AppUtils.getLanguageId(context.get()) +
                " and WordID in " + idList +
                " and length(Prefix) > 0";

        cursor = tDb.rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    list.add(cursor.getString(0));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the items of list that are not excluded and have no progress row with this game's
     * bit in gamesBestAnswerStatus. The list must hold at least one item: an empty list leaves the
     * builder empty and deleteCharAt(-1) throws. Example: ids 5, 6 and 7 with 6 already answered
     * correctly and 7 excluded give just 5.
     */
    public ArrayList<PlayItem> filterUnplayedItems(int type, int gameId, ArrayList<PlayItem> list) {
        ArrayList<PlayItem> result = new ArrayList<>();

        StringBuilder builder = new StringBuilder();
        for (PlayItem item : list) {
            builder.append(item.getId());
            builder.append(",");
        }
        // Drops the trailing comma so the ids read "5,6,7" inside the parentheses.
        builder.deleteCharAt(builder.length() - 1);

        SqlDatabase db = DatabaseProvider2.getInstance(context.get());

        // SQLite evaluates & before >, so a row matches when its best status has the game bit set.
        String query = "select p_WP_ID from " + TimeCalculator.getTableName(type) +
                " where languageID = " + languageId +
                " and gamesBestAnswerStatus & " + AppUtils.getCategoryFlag(type, gameId) + " > 0" +
                " and p_WP_ID in (" + builder + ")";

        Cursor cursor = db.rawQuery(query);

        ArrayList<Integer> playedIds = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    playedIds.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        for (PlayItem item : list) {
            if (!item.isExcluded() && !playedIds.contains(item.getId())) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Worker used by doInBackground; extending TimeCalculator gives it buildSyncQuery,
     * buildRatioQuery, buildProgressQuery, getActivityBucket and computeExpiration, while as an
     * inner class it shares the task's settings and processedCount.
     */
    public class SyncWorker extends TimeCalculator {
        public final int INITIAL_TYPE;
        public final int TYPE_FOR_SYNC;
        public final int TYPE_FOR_MEMORIZE;

        public SyncWorker() {
            INITIAL_TYPE = -1;
            TYPE_FOR_SYNC = 1;
            TYPE_FOR_MEMORIZE = 2;
        }

        /**
         * Scales ratio by the share of ids that are not in an active learning bucket. The count
         * starts with the ids that have no returned row and adds each row whose bucket, from its
         * cycle and the days since its first-column date, is 0 or 5. Example: countWp 10 with 4
         * rows, 1 of them in bucket 0, gives (6 + 1) / 10 = 0.7 times ratio. An empty result
         * returns ratio unchanged; a null cursor or an exception returns 0.
         */
        public final float computeWeightedRatio(SqlDatabase db, String query, float countWp, float ratio) {
            try {
                Cursor cursor = db.rawQuery(query);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        float count = countWp - cursor.getCount();
                        long trueTimeMillis = AppUtils.getTrueTimeMillis();

                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Whole days since the stored date; 86400000 is the milliseconds in a
                            // day and integer division drops partial days.
                            int days = (int) ((trueTimeMillis - cursor.getLong(0)) / 86400000L);
                            int passivity = getActivityBucket(cursor.getInt(1), days);

                            if (passivity == 0 || passivity == 5) {
                                count += 1;
                            }
                            cursor.moveToNext();
                        }
                        cursor.close();
                        return ratio * (count / countWp);
                    }
                    cursor.close();
                    return ratio;
                }
            } catch (Exception e) {

            }
            return 0;
        }

        /**
         * Averages the columns of the first row after dividing each by countWp. Example: values 4,
         * 6 and 8 with countWp 10 give (0.4 + 0.6 + 0.8) / 3 = 0.6. An empty result, a null cursor
         * or an exception gives 0, and any 0 result logs the query for tracing.
         */
        public final float averageRatio(SqlDatabase db, String query, float countWp) {
            float value = 0;
            try {
                Cursor cursor = db.rawQuery(query);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        float columns = cursor.getColumnCount();
                        float counter = 0;

                        for (int i = 0; i < columns; i++) {
                            counter = counter + cursor.getFloat(i) / countWp;
                        }

                        value = counter / columns;
                    } else {
                        Log.e("djfkbnaskoireun", "cursor.getCount() < 0");
                        value = 0;
                    }
                    cursor.close();
                } else {
                    Log.e("djfkbnaskoireun", "cursor == null");
                    value = 0;
                }
            } catch (Exception e) {
                Log.e("djfkbnaskoireun", "" + e.getMessage());
            }

            if (value == 0) {
                Log.e("djfkbnaskoireun", query);
            }

            return value;
        }

        /**
         * Returns the first column of the first row divided by countWp, or 0 when there is no row,
         * no cursor or an exception.
         */
        public final float firstColumnRatio(SqlDatabase db, String query, float countWp) {
            float value = 0;
            try {
                Cursor cursor = db.rawQuery(query);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        value = cursor.getFloat(0) / countWp;
                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }
            return value;
        }

        /**
         * Progress ratio for one subtopic: the known share from buildRatioQuery plus the averaged
         * per-column ratio from buildSyncQuery. With similarLanguage the sync query receives the
         * count of unknown ids that have progress rows, otherwise 0. Returns 0 when the subtopic
         * has no ids.
         */
        public float computeSyncRatio(int wordId, int topicId, int subtopicId, String levels) {
            String query = buildSubtopicQuery(wordId, topicId, subtopicId, levels);

            WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wordId, query);

            float countWp = wordSet.getCount();

            float ratio = 0;

            if (countWp > 0) {
                DatabaseProvider2 db = DatabaseProvider2.getInstance(context.get());

                float knownRatio = firstColumnRatio(db, buildRatioQuery(languageId, wordId, wordSet.getIdList()), wordSet.getCount());

                int multiply = similarLanguage ? countDistinctWordsDb(wordId, db, wordSet.getIdList()) : 0;

                ratio = knownRatio + averageRatio(db, buildSyncQuery(languageId, wordId, wordSet.getIdList(), hideLearned, restricted, similarLanguage, multiply, false, selectedGames), wordSet.getCount());
            }

            return ratio;
        }

        /**
         * Share of the ids that are marked known. A null idList makes it load the subtopic ids
         * itself and replace countWp with their count; a null db falls back to DatabaseProvider2.
         * Example: 3 known out of 12 gives 0.25. Errors return 0.
         */
        public final float computeSyncRatioType(int wordId, SqlDatabase db, String levels, int topicId, int subtopicId, float countWp, String idList) {
            if (db == null) {
                db = DatabaseProvider2.getInstance(context.get());
            }

            float ratio = 0;

            try {
                if (idList == null) {
                    String query = buildSubtopicQuery(wordId, topicId, subtopicId, levels);
                    WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wordId, query);
                    countWp = wordSet.getCount();
                    idList = wordSet.getIdList();
                }

                Cursor cursor = db.rawQuery("Select count() from (select distinct p_WP_ID from " + TimeCalculator.getTableName(wordId) +
                        " where languageID = " + languageId +
                        " and p_WP_ID in(" + idList + ")" +
                        " and isKnow = 1) as a");

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ratio = cursor.getInt(0) / countWp;
                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }

            return ratio;
        }

        /**
         * Share of the not-known ids whose best answer status contains this game's bit. The
         * denominator is estimated as round((1 - known share) * countWp): with 20 ids and a known
         * share of 0.25 it is 15, and 6 matching rows give 0.4. SQL sums the 0 or 1 of each
         * comparison; a denominator of 0 leaves the result 0.
         */
        public float computeGameRatio(int wordId, int topicId, int subtopicId, int gameId, String levels) {
            float value = 0.f;
            try {
                String query = buildSubtopicQuery(wordId, topicId, subtopicId, levels);

                WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wordId, query);

                float countWp = wordSet.getCount();

                String idList = wordSet.getIdList();

                SqlDatabase db = DatabaseProvider2.getInstance(context.get());

                int bitValue = AppUtils.getCategoryFlag(wordId, gameId);

                float ratioKnow = computeSyncRatioType(wordId, db, levels, topicId, subtopicId, countWp, String.valueOf(idList));
                float countBest = Math.round((1 - ratioKnow) * countWp);

                Cursor cursor = db.rawQuery("Select SUM((gamesBestAnswerStatus & " + bitValue + ") > 0) as g " +
                        " from " + TimeCalculator.getTableName(wordId) +
                        " where languageID = " + languageId +
                        " and p_WP_ID in(" + idList + ")" +
                        " and isKnow != 1");

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        if (countBest > 0) {
                            value = cursor.getFloat(0) / countBest;
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }

            return value;
        }

        // Keeps the stored session stamp on the same day, otherwise starts a new session now
        public final long refreshSessionStampOf(long stamp) {
            long dayStart = AppUtils.getDayStart(stamp);
            long diff = AppUtils.getTrueTimeMillis() - dayStart;
            // Counts from the start of the stamp's day, so a stamp from late yesterday is replaced
            // once 24 hours have passed since that day began, while a stamp from earlier today is
            // kept; syncProgress compares the result with the stored value to restart the session
            // bits.
            long days = diff / 86400000L;

            return days >= 1 ? AppUtils.getTrueTimeMillis() : stamp;
        }

        /**
         * Returns three values for one subtopic: index 0 is the averaged sync ratio, index 1 that
         * ratio scaled by computeWeightedRatio over rows still in an active state, index 2 the
         * known share. Index 1 is computed only when index 0 is positive; with no ids or on an
         * exception the array keeps zeros and the case is logged.
         */
        public float[] computeRatioTriple(int wordId, int topicId, int subtopicId, String levels) {

            float[] knowData = new float[3];

            try {
                String query = buildSubtopicQuery(wordId, topicId, subtopicId, levels);

                WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wordId, query);

                if (wordSet.getCount() > 0) {

                    DatabaseProvider2 db = DatabaseProvider2.getInstance(context.get());

                    knowData[2] = firstColumnRatio(db, buildRatioQuery(languageId, wordId, wordSet.getIdList()), wordSet.getCount());

                    int multiply = similarLanguage ? countDistinctWordsDb(wordId, db, wordSet.getIdList()) : 0;

                    knowData[0] = averageRatio(db, buildSyncQuery(languageId, wordId, wordSet.getIdList(), hideLearned, restricted, similarLanguage, multiply, false, selectedGames), wordSet.getCount());

                    if (knowData[0] > 0) {
                        knowData[1] = computeWeightedRatio(db, "SELECT distinct activityCorrectAnswerDate, activityCycle, activityState from " + TimeCalculator.getTableName(wordId) +
                                " where p_WP_ID in(" + wordSet.getIdList() + ") and languageID = " + languageId +
                                " and activityState != 0 and isKnow != 1", wordSet.getCount(), knowData[0]);
                    } else {
                        knowData[0] = 0;
                        knowData[1] = 0;
                    }

                } else {
                    Log.e("djfkbnaskoireun", "countWp <= 0");
                }

            } catch (Exception e) {
                Log.e("oerihnvjkerrev" + wordId, "" + e.getMessage());
            }

            return knowData;
        }

        /**
         * Writes each record of the batch into the progress table for its type inside one
         * transaction. Each record either creates a row or merges its game bits into the existing
         * one, and a record that leaves every allowed game answered correctly can move the row's
         * learning cycle. A failed write rolls the whole batch back and the method calls itself
         * again after 300 ms.
         */
        public void syncProgress(ArrayList<CycleRecord> cycleList) {
            // Counts attempts across the recursive retries below; the first call makes it 1.
            processedCount++;

            // Nothing to write, or the Context is gone: no transaction starts and the counter is
            // reset at the end.
            if (cycleList != null && !cycleList.isEmpty() && context != null && context.get() != null) {

                // Default answer time; a record with a positive timestamp replaces it, and the
                // value carries over to later records that have none.
                long answerTimeStamp = AppUtils.getTrueTimeMillis();

                FavoriteRepository repository = new FavoriteRepository(context.get(), languageId);

                SqlDatabase db = DatabaseProvider2.getInstance(context.get());

                if (db != null) {
                    boolean sync = true;

                    try {
                        // The three indexes are dropped inside the transaction and rebuilt after
                        // the loop; SQLite includes these statements in the transaction, so a
                        // rollback restores them too.
                        db.db.beginTransaction();

                        db.execSql("DROP index wpIndex");
                        db.execSql("DROP index bestIndex");
                        db.execSql("DROP index actStateIndex");

                        for (int i = 0; i < cycleList.size(); i++) {
                            CycleRecord item = cycleList.get(i);

                            // word picks the table and the flag set, with 2 and 3 handled in the
                            // branches below; type is the row's p_WP_ID.
                            int word = item.getAppId();
                            int type = item.getSourceId();

                            // Favorite mode: only the favorite is saved and no progress row is
                            // touched, so sync stays true and the batch commits.
                            if (activity == 10) {
                                repository.saveFavoriteItem(tag, word, levelId, type, item.getSyncFlag() != 0);
                                continue;
                            }

                            if (item.getTimestamp() > 0) {
                                answerTimeStamp = item.getTimestamp();
                            }

                            // Bit of the record's game, merged into the games* statuses;
                            // gameBitValue below goes into the iterations* and session statuses
                            // and uses the subtype for 216 and 312 and the level otherwise.
                            int gameBitValueAll = AppUtils.getCategoryFlag(word, item.getSubType());

                            int subTypeOrLevel;
                            if (item.getSubType() == 216 || item.getSubType() == 312) {
                                subTypeOrLevel = item.getSubType();
                            } else {
                                subTypeOrLevel = item.getLevel();
                            }

                            int gameBitValue = AppUtils.getCategoryFlag(word, subTypeOrLevel);

                            int allowedBits;

                            // Bits that must all be set in the best status before the cycle can
                            // advance. With no selected games the start is 0xFF for type 2 and
                            // 0xFFF otherwise; with selected games it is the flag for 201 or 301
                            // plus each learn game in the type's range (below 300 for 2, 300 and
                            // up for 3), and both paths go through applyMaskForLanguage.
                            if (selectedGames.isEmpty()) {
                                allowedBits = applyMaskForLanguage(word, word == 2 ? 0xFF : 0xFFF);
                            } else {
                                // Read again from preferences, so the current saved list is used
                                // rather than the copy taken by init.
                                List<Integer> possibleGames = AppPreferences.getLearnGames(context.get());
                                int val = AppUtils.getCategoryFlag(word, word == 2 ? 201 : 301);

                                for (int subtypeId : possibleGames) {
                                    if (word == 2 && subtypeId < 300) {
                                        val = val | AppUtils.getCategoryFlag(word, subtypeId);
                                    }
                                    if (word == 3 && subtypeId >= 300) {
                                        val = val | AppUtils.getCategoryFlag(word, subtypeId);
                                    }
                                }
                                allowedBits = applyMaskForLanguage(word, val);
                            }

                            // Records without a timestamp announce themselves with a ProgressEvent
                            // carrying code 102 when progressLanguage is set.
                            if (item.getTimestamp() <= 0) {
                                if (progressLanguage) {
                                    EventBus.getDefault().post(new ProgressEvent(word, 102, type));
                                }
                            }

                            // Existing row for this language and id; columns are read by index and
                            // written back to the same fields by the update below, with index 10
                            // the session day stamp, 12 the sync bits stored in timestamp and 13
                            // the learnedDay.
                            Cursor cursor = db.rawQuery(buildProgressQuery(languageId, word, type));

                            int playedCount, bestCount, answerCount;
                            int playedIterCount, bestIterCount, lastIterCount;
                            int correctness, activityCycle, activityState, playedSessionTimeOut;
                            int rSyncBit, changed, rowState;
                            long activityCorrectAnswerDate, activityExpiration, sessionDayStamp, dataTime;

                            if (cursor != null) {
                                if (cursor.getCount() > 0) {

                                    cursor.moveToFirst();

                                    // Played statuses always gain the bit, whether the answer was
                                    // right or wrong.
                                    playedCount = cursor.getInt(0) | gameBitValueAll;
                                    playedIterCount = cursor.getInt(3) | gameBitValue;

                                    activityCorrectAnswerDate = cursor.getLong(6);
                                    activityCycle = cursor.getInt(7);
                                    activityState = cursor.getInt(8);
                                    // A zero expiration is replaced with the answer time.
                                    activityExpiration = cursor.getLong(9) == 0 ? answerTimeStamp : cursor.getLong(9);

                                    sessionDayStamp = refreshSessionStampOf(cursor.getLong(10));

                                    // On a new session day the session bits restart with only this
                                    // game's bit; on the same day the bit is added to the stored
                                    // ones.
                                    playedSessionTimeOut = sessionDayStamp != cursor.getLong(10) ? gameBitValue : cursor.getInt(11) | gameBitValue;
                                    rSyncBit = cursor.getInt(12);
                                    dataTime = cursor.getLong(13);

                                    // A non-zero sync flag counts as a correct answer: the game's
                                    // bit is set in the best and last statuses for games and
                                    // iterations.
                                    if (item.getSyncFlag() != 0) {

                                        bestCount = cursor.getInt(1) | gameBitValueAll;
                                        answerCount = cursor.getInt(2) | gameBitValueAll;
                                        bestIterCount = cursor.getInt(4) | gameBitValue;
                                        lastIterCount = cursor.getInt(5) | gameBitValue;

                                        // First correct answer for this game: the bit is queued in
                                        // the sync bits and changed is written; otherwise changed
                                        // stays -1 and the update leaves that column alone.
                                        if ((cursor.getInt(1) & gameBitValueAll) == 0) {
                                            rSyncBit = rSyncBit | gameBitValueAll;
                                            changed = 1;
                                        } else {
                                            changed = -1;
                                        }

                                        int allGameMask = AppUtils.getCategoryFlag(word, word == 2 ? 201 : 301);

                                        // For a row already in a cycle whose best status lacks the
                                        // 201 or 301 flag, the four statuses are recomputed from
                                        // their stored values with that flag added, and the flag
                                        // is queued in the sync bits.
                                        if (activityCycle > 0 && (bestCount & allGameMask) == 0) {
                                            bestCount = cursor.getInt(1) | allGameMask;
                                            answerCount = cursor.getInt(2) | allGameMask;
                                            bestIterCount = cursor.getInt(4) | allGameMask;
                                            lastIterCount = cursor.getInt(5) | allGameMask;

                                            rSyncBit = rSyncBit | allGameMask;

                                            changed = 1;
                                        }

                                        correctness = 1;
                                    } else {
                                        // Wrong answer: best statuses stay, the game's bit is
                                        // cleared from the last-answer statuses and correctness
                                        // adds nothing.
                                        bestCount = cursor.getInt(1);
                                        answerCount = ~gameBitValueAll & cursor.getInt(2);
                                        bestIterCount = cursor.getInt(4);
                                        lastIterCount = cursor.getInt(5) & ~gameBitValue;
                                        correctness = 0;
                                        changed = -1;
                                    }

                                    // Best bits reduced to the games enabled by the current
                                    // settings before they are compared with allowedBits.
                                    int rPlayedGame = applyMaskForLanguage(word, bestCount);

                                    // all allowed games are answered correctly: move the learning cycle
                                    if ((rPlayedGame & allowedBits) == allowedBits) {

                                        // Stored activityState from before this record; it decides
                                        // whether the row keeps state 2 and whether learnedDay is
                                        // set.
                                        int state = cursor.getInt(8);

                                        // Activity bucket from the current cycle and the days
                                        // between the answer time and the last correct date.
                                        int passivity = getActivityBucket(activityCycle, (int) ((answerTimeStamp - activityCorrectAnswerDate) / 86400000L));

                                        // A sync flag other than 1 or 2, 0 included, resets the
                                        // row to cycle 1 with an expiration computed from the
                                        // existing correct-answer date and sets the 411 flag in
                                        // the sync bits.
                                        if (item.getSyncFlag() != 2 && item.getSyncFlag() != 1) {
                                            if ((AppUtils.getCategoryFlag(word, 411) & rSyncBit) == 0) {
                                                rSyncBit = rSyncBit | AppUtils.getCategoryFlag(word, 411);
                                            }

                                            activityExpiration = computeExpiration(1, activityCorrectAnswerDate);
                                            changed = 1;
                                            activityCycle = 1;
                                        } else if (activityCycle == 0 || passivity != 0 && passivity != 5) {
                                            if (item.getTimestamp() > 0) {
                                                activityCorrectAnswerDate = item.getTimestamp();
                                            } else {
                                                activityCorrectAnswerDate = AppUtils.getTrueTimeMillis();
                                            }

                                            activityCycle++;

                                            if ((AppUtils.getCategoryFlag(word, 411) & rSyncBit) == 0) {
                                                rSyncBit = rSyncBit | AppUtils.getCategoryFlag(word, 411);
                                            }

                                            // State stays 2 once reached and becomes 1 otherwise;
                                            // reaching cycle 5 forces state 2, and state 2 pins
                                            // the cycle at 5. Example: cycle 4 in state 1 becomes
                                            // cycle 5 and state 2, while cycle 2 in state 2
                                            // becomes 3 and is then set to 5.
                                            activityState = state == 2 ? 2 : 1;

                                            if (activityCycle == 5) {
                                                activityState = 2;
                                            }

                                            if (activityState == 2) {
                                                activityCycle = 5;
                                            }

                                            // Expiration follows from the new cycle and
                                            // correct-answer date.
                                            activityExpiration = computeExpiration(activityCycle, activityCorrectAnswerDate);

                                            // A row entering its first cycle, stored state 0, also
                                            // gets the 412 flag and its learnedDay set to the
                                            // correct-answer date.
                                            if (state == 0) {
                                                rSyncBit = rSyncBit | AppUtils.getCategoryFlag(word, 412);
                                                dataTime = activityCorrectAnswerDate;
                                            }

                                            changed = 1;
                                        }
                                    }

                                    // 2 marks an existing row, written by the update branch.
                                    rowState = 2;
                                } else {
                                    // No row yet: everything starts at zero and rowState 1 selects
                                    // the insert branch.
                                    sessionDayStamp = answerTimeStamp;
                                    activityCorrectAnswerDate = 0;
                                    activityExpiration = 0;
                                    dataTime = 0;
                                    activityCycle = 0;
                                    rSyncBit = 0;
                                    rowState = 1;
                                    activityState = 0;
                                    playedCount = 0;
                                    playedIterCount = 0;
                                    playedSessionTimeOut = 0;
                                    answerCount = 0;
                                    bestCount = 0;
                                    correctness = 0;
                                    bestIterCount = 0;
                                    lastIterCount = 0;
                                    changed = -1;
                                }

                                cursor.close();

                            } else {
                                // No cursor: sync becomes false, so this and every later record is
                                // skipped, the transaction is not committed and the retry below
                                // runs.
                                sessionDayStamp = answerTimeStamp;
                                activityCorrectAnswerDate = 0;
                                dataTime = 0;
                                activityExpiration = 0;
                                activityCycle = 0;
                                answerCount = 0;
                                changed = -1;
                                rSyncBit = 0;
                                lastIterCount = 0;
                                rowState = -1;
                                activityState = 0;
                                sync = false;
                                playedCount = 0;
                                bestCount = 0;
                                playedIterCount = 0;
                                bestIterCount = 0;
                                playedSessionTimeOut = 0;
                                correctness = 0;
                            }

                            if (sync) {
                                // New row: a correct answer starts it with this game's bit in the
                                // best and last statuses.
                                if (rowState == 1) {
                                    if (item.getSyncFlag() != 0) {
                                        rSyncBit = rSyncBit | gameBitValueAll;
                                        answerCount = gameBitValueAll;
                                        bestCount = answerCount;
                                        lastIterCount = gameBitValue;
                                        bestIterCount = lastIterCount;
                                        correctness = 1;
                                    }

                                    ContentValues values = new ContentValues();
                                    // The played statuses start with just this game's bits, and
                                    // answers, views and changed start at 1.
                                    values.put("p_WP_ID", type);
                                    values.put("languageID", languageId);
                                    values.put("gamesPlayedStatus", gameBitValueAll);
                                    values.put("gamesBestAnswerStatus", bestCount);
                                    values.put("gamesLastAnswerStatus", answerCount);
                                    values.put("iterationsPlayedStatus", gameBitValue);
                                    values.put("iterationsBestAnswerStatus", bestIterCount);
                                    values.put("iterationsLastAnswerStatus", lastIterCount);
                                    values.put("answers", 1);
                                    values.put("correctness", correctness);
                                    values.put("activityState", activityState);
                                    values.put("activityCorrectAnswerDate", activityCorrectAnswerDate);
                                    values.put("activityCycle", activityCycle);
                                    values.put("activityExpiration", activityExpiration);
                                    values.put("sessionDayStamp", sessionDayStamp);
                                    values.put("sessionIterationsPlayedStatus", gameBitValue);
                                    values.put("sessionOptions", 0);
                                    values.put("views", 1);
                                    values.put("changed", 1);
                                    values.put("timestamp", rSyncBit);
                                    values.put("learnedDay", dataTime);

                                    // The result of insert becomes sync and decides whether the
                                    // loop goes on.
                                    sync = db.insert(TimeCalculator.getTableName(word), "", values);
                                } else {
                                    // answers and views are incremented in SQL and correctness
                                    // grows by 0 or 1; changed is written only when not -1 and
                                    // learnedDay only when non-zero, so otherwise those columns
                                    // keep their stored values.
                                    String query = "update " + TimeCalculator.getTableName(word) + " set " +
                                            "gamesPlayedStatus" + " = " + playedCount + ", " +
                                            "gamesBestAnswerStatus" + " = " + bestCount + ", " +
                                            "gamesLastAnswerStatus" + " = " + answerCount + ", " +
                                            "iterationsPlayedStatus" + " = " + playedIterCount + ", " +
                                            "iterationsBestAnswerStatus" + " = " + bestIterCount + ", " +
                                            "iterationsLastAnswerStatus" + " = " + lastIterCount + ", " +
                                            "answers" + " = " + "answers" + " + 1, " +
                                            "correctness" + " = " + "correctness" + " + " + correctness + ", " +
                                            "activityState" + " = " + activityState + ", " +
                                            "activityCorrectAnswerDate" + " = " + activityCorrectAnswerDate + ", " +
                                            "activityCycle" + " = " + activityCycle + ", " +
                                            "activityExpiration" + " = " + activityExpiration + ", " +
                                            "sessionDayStamp" + " = " + sessionDayStamp + ", " +
                                            "sessionIterationsPlayedStatus" + " = " + playedSessionTimeOut + ", " +
                                            "views" + " = " + "views" + " + 1, " +
                                            (changed != -1 ? "changed = " + changed + ", " : "") +
                                            (dataTime != 0 ? "learnedDay = " + dataTime + ", " : "") +
                                            "timestamp" + " = " + rSyncBit +
                                            " where " + "languageID" + " = " + languageId +
                                            " and " + "p_WP_ID" + " = " + type;

                                    sync = db.execSql(query);
                                }

                                // a failed write stops the loop; the whole list is retried below
                                if (!sync) {
                                    break;
                                }

                                if (listenerHolder != null) {
                                    // Uses the index before the record counts as done, so four
                                    // records report 0, 25, 50 and 75; when run from
                                    // doInBackground the callback fires on the worker thread.
                                    float progress = (float) i / cycleList.size() * 100.0F;
                                    listenerHolder.listener.onProgress(Math.round(progress));
                                }
                            }
                        }

                        // Recreated on the tables for both types 2 and 3, whichever types the
                        // batch touched.
                        db.execSql("create index wpIndex on " + TimeCalculator.getTableName(2) + " (p_WP_ID)");
                        db.execSql("create index bestIndex on " + TimeCalculator.getTableName(2) + " (gamesBestAnswerStatus)");
                        db.execSql("create index actStateIndex on " + TimeCalculator.getTableName(2) + " (activityState)");

                        db.execSql("create index wpIndex on " + TimeCalculator.getTableName(3) + " (p_WP_ID)");
                        db.execSql("create index bestIndex on " + TimeCalculator.getTableName(3) + " (gamesBestAnswerStatus)");
                        db.execSql("create index actStateIndex on " + TimeCalculator.getTableName(3) + " (activityState)");

                        // In favorite mode the saved favorites are synced at once, still inside
                        // the transaction.
                        if (activity == 10) {
                            new FavoriteSyncTask(context.get()).executeNow();
                        }

                        // Commits only when every write succeeded; otherwise endTransaction in
                        // finally rolls the batch back, index changes included.
                        if (sync) {
                            db.db.setTransactionSuccessful();
                        }
                    } catch (Exception e) {
                        // Any exception counts as a failed batch and leads to the retry below.
                        sync = false;
                    } finally {
                        if (db.db.inTransaction()) {
                            db.db.endTransaction();
                        }
                    }

                    // Retries while processedCount is at most 3, so a batch gets at most four
                    // attempts; return skips the reset so the counter keeps rising across retries.
                    // An interrupted sleep still retries at once.
                    if (!sync && processedCount <= 3) {
                        try {
                            Thread.sleep(300L);
                            syncProgress(cycleList);
                            return;
                        } catch (Exception e) {
                            syncProgress(cycleList);
                            return;
                        }
                    }
                }
            }

            // Reached after success, after the last failed attempt, or when there was nothing to
            // do.
            processedCount = 0;
        }
    }

    /**
     * SQL for the ids of all presentations in groups of the given levels, joined with the
     * translation tables for userLanguage and languageId so only ids translated into both remain.
     * wordId 2 uses Words tables and WordID, any other value Phrases and PhraseID; levelList is a
     * comma list placed inside IN, and adultInvisible adds a join that drops rows with Adult = 1.
     * The Words_n or Phrases_n databases must be attached for the query to run.
     */
    public final String buildTranslationJoin(int wordId, String levelList) {
        String query;

        String table = wordId == 2 ?
                ("Words_" + userLanguage + ".WordTranslations") : ("Phrases_" + userLanguage + ".PhraseTranslations");

        String table2 = wordId == 2 ?
                ("Words_" + languageId + ".WordTranslations") : ("Phrases_" + languageId + ".PhraseTranslations");

        String original = wordId == 2 ? "Words" : "Phrases";

        String columnId = wordId == 2 ? "WordID" : "PhraseID";

        query = "Select a." + columnId + " from (Select " + columnId + " from Presentations where PresentationID in (" +
                "Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID in (" + levelList + ")))" +
                ") as a Join " + table + " as b on b." + columnId + " = a." + columnId +
                " Join " + table2 + " as c on c." + columnId + " = a." + columnId +
                (adultInvisible ? (" Join " + original + " as d on d." + columnId + " = a." + columnId + " and Adult != 1") : "");

        return query;
    }

    /**
     * Same as buildTranslationJoin but limited to the ids in inQuery, which must carry its own
     * parentheses, such as "(4,9)"; collectLearnedWords builds it that way.
     */
    public final String buildWordQueryIn(int wordId, String levelList, String inQuery) {
        String query;

        String table = wordId == 2 ? ("Words_" + userLanguage + ".WordTranslations") : ("Phrases_" + userLanguage + ".PhraseTranslations");
        String table2 = wordId == 2 ? ("Words_" + languageId + ".WordTranslations") : ("Phrases_" + languageId + ".PhraseTranslations");
        String original = wordId == 2 ? "Words" : "Phrases";
        String columnId = wordId == 2 ? "WordID" : "PhraseID";

        query = "Select a." + columnId + " from (Select " + columnId + " from Presentations where " + columnId + " in " + inQuery + " and PresentationID in (" +
                "Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID in (" + levelList + ")))" +
                ") as a Join " + table + " as b on b." + columnId + " = a." + columnId +
                " Join " + table2 + " as c on c." + columnId + " = a." + columnId +
                (adultInvisible ? (" Join " + original + " as d on d." + columnId + " = a." + columnId + " and Adult != 1") : "");

        return query;
    }

    /**
     * Same join, limited to the groups of one topic within the levels.
     */
    public final String buildTopicQuery(int wordId, int topicId, String levels) {
        String query;

        String table = wordId == 2 ? ("Words_" + userLanguage + ".WordTranslations") : ("Phrases_" + userLanguage + ".PhraseTranslations");

        String table2 = wordId == 2 ? ("Words_" + languageId + ".WordTranslations") : ("Phrases_" + languageId + ".PhraseTranslations");

        String original = wordId == 2 ? "Words" : "Phrases";

        String columnId = wordId == 2 ? "WordID" : "PhraseID";

        query = "Select a." + columnId + " from (Select " + columnId + " from Presentations where PresentationID in (" +
                "Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID in (" + levels +
                ") and TopicID = " + topicId + "))) as a Join " + table + " as b on b." + columnId + " = a." + columnId +
                " Join " + table2 + " as c on c." + columnId + "  = a." + columnId +
                (adultInvisible ? (" Join " + original + " as d on d." + columnId + " = a." + columnId + " and Adult != 1") : "");

        return query;
    }

    /**
     * Same join, limited to the groups of one topic and subtopic; loadTopicsAndSubtopics and the
     * ratio methods use it to get a subtopic's ids.
     */
    public final String buildSubtopicQuery(int wordId, int topicId, int subtopicId, String levels) {
        String query;

        String table = wordId == 2 ? ("Words_" + userLanguage + ".WordTranslations") : ("Phrases_" + userLanguage + ".PhraseTranslations");

        String table2 = wordId == 2 ? ("Words_" + languageId + ".WordTranslations") : ("Phrases_" + languageId + ".PhraseTranslations");

        String original = wordId == 2 ? "Words" : "Phrases";

        String columnId = wordId == 2 ? "WordID" : "PhraseID";

        query = "Select a." + columnId + " from (Select " + columnId + " from Presentations where PresentationID in (" +
                "Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID in (" + levels +
                ") and TopicID = " + topicId + " and SubtopicID = " + subtopicId + "))) as a Join " + table + " as b on b." + columnId + " = a." + columnId +
                " Join " + table2 + " as c on c." + columnId + "  = a." + columnId +
                (adultInvisible ? (" Join " + original + " as d on d." + columnId + " = a." + columnId + " and Adult != 1") : "");

        return query;
    }

    /**
     * Returns two counts for a topic: index 0 is the ids with a progress row not marked known,
     * index 1 is all ids minus the known ones, so it also counts ids never played. Example: 20
     * ids, 3 known and 10 unknown rows give {10, 17}.
     */
    public int[] getKnownCounts(int wpId, int topicId, String levels) {
        DatabaseProvider2 db = DatabaseProvider2.getInstance(context.get());

        String query = buildTopicQuery(wpId, topicId, levels);

        WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wpId, query);

        String countQueryKnown = "Select count() from (select distinct p_WP_ID from " + TimeCalculator.getTableName(wpId) +
                " where languageID = " + languageId +
                " and p_WP_ID in(" + wordSet.getIdList() + ")" +
                " and isKnow = 1) as a";

        Cursor cursorKnow = db.rawQuery(countQueryKnown);

        int counterKnow = 0;

        if (cursorKnow != null) {
            if (cursorKnow.getCount() > 0) {
                cursorKnow.moveToFirst();
                counterKnow = cursorKnow.getInt(0);
            }

            cursorKnow.close();
        }

        int notKnown = countDistinctWordsDb(wpId, db, wordSet.getIdList());

        int counterAllWP = (int) wordSet.getCount();

        int[] data = {notKnown, counterAllWP - counterKnow};

        return data;
    }

    /**
     * Subtopic version of getKnownCounts, returning the same two counts.
     */
    public int[] getKnownCountsForSubtopic(int type, int topicId, int subtopicId, String levels) {
        DatabaseProvider2 db = DatabaseProvider2.getInstance(context.get());

        String query = buildSubtopicQuery(type, topicId, subtopicId, levels);

        WordSet wordSet = AppUtils.queryTranslationIds(context.get(), type, query);

        String countQueryKnown = "Select count() from (select distinct p_WP_ID from " + TimeCalculator.getTableName(type) +
                " where languageID = " + languageId +
                " and p_WP_ID in(" + wordSet.getIdList() + ")" +
                " and isKnow = 1) as a";

        Cursor cursorKnow = db.rawQuery(countQueryKnown);

        int counterKnow = 0;

        if (cursorKnow != null) {
            if (cursorKnow.getCount() > 0) {
                cursorKnow.moveToFirst();
                counterKnow = cursorKnow.getInt(0);
            }
            cursorKnow.close();
        }

        int notKnown = countDistinctWordsDb(type, db, wordSet.getIdList());

        int counterAllWP = (int) wordSet.getCount();

        int[] data = {notKnown, counterAllWP - counterKnow};

        return data;
    }

    /**
     * Counts the distinct ids in inQuery that have a progress row for this language not marked
     * known; 0 on an empty result or an error.
     */
    public final int countDistinctWordsDb(int wordId, SqlDatabase db, String inQuery) {
        int counter = 0;
        try {
            String countQuery = "Select Count() from (select distinct p_WP_ID from " + TimeCalculator.getTableName(wordId) +
                    " where languageID = " + languageId +
                    " and isKnow != 1" +
                    " and p_WP_ID in (" + inQuery + ")) as a";

            Cursor cursor = db.rawQuery(countQuery);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    counter = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return counter;
    }

    /**
     * Rating for one id: buildSyncQuery runs for that id alone with multiply 1 and the returned
     * columns are averaged without dividing by a count. When the ratio reaches 1 the known count
     * holds the id's activity bucket. An exception leaves the initial RatingInfo(0, -1).
     */
    public RatingInfo getRating(int wpWord, int wordId) {

        RatingInfo data = new RatingInfo(0, -1);
        try {
            TimeCalculator calculator = new TimeCalculator();

            String query = calculator.buildSyncQuery(languageId, wordId, String.valueOf(wpWord), hideLearned, restricted, similarLanguage, 1, false, selectedGames);

            Cursor cursor = DatabaseProvider2.getInstance(context.get()).rawQuery(query);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    float counter = 0;

                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        counter = counter + cursor.getFloat(i);
                    }

                    data.setRatio(counter / cursor.getColumnCount());
                }
                cursor.close();
            }

            if (data.getRatio() >= 1) {
                // Argument order follows getActivityStateForWord: wordId picks the table and
                // wpWord is the row id.
                data.setKnownCount(getActivityStateForWord(wordId, wpWord));
            }
        } catch (Exception e) {

        }

        return data;
    }

    /**
     * Ratings for several ids, computed as in getRating; here the bucket is filled only when the
     * ratio equals 1 exactly, and an id whose query throws is left out. Null or empty input gives
     * an empty list.
     */
    public ArrayList<RatingInfo> buildRatings(ArrayList<Integer> wordItems, int wordId) {

        ArrayList<RatingInfo> data = new ArrayList<>();

        if (wordItems != null && !wordItems.isEmpty()) {
            TimeCalculator calculator = new TimeCalculator();

            SqlDatabase db = DatabaseProvider2.getInstance(context.get());

            for (Integer wp : wordItems) {
                try {
                    RatingInfo ratingInfo = new RatingInfo(wp.intValue(), 0.f, -1);

                    String query = calculator.buildSyncQuery(languageId, wordId, String.valueOf(wp), hideLearned, restricted, similarLanguage, 1, false, selectedGames);

                    Cursor cursor = db.rawQuery(query);

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            float counter = 0;

                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                counter = counter + cursor.getFloat(i);
                            }

                            ratingInfo.setRatio(counter / cursor.getColumnCount());
                        }
                        cursor.close();
                    }

                    if (ratingInfo.getRatio() == 1) {
                        ratingInfo.setKnownCount(getActivityStateForWord(wordId, wp));
                    }

                    data.add(ratingInfo);
                } catch (Exception e) {

                }
            }
        }

        return data;
    }

    /**
     * Activity bucket of the id's active, not-known rows: the last row with a non-zero
     * correct-answer date sets the value, so 0 means no such row or a bucket of 0. wpId picks the
     * table and wordId is the p_WP_ID.
     */
    public final int getActivityStateForWord(int wpId, int wordId) {
        int value = 0;

        try {
            long trueTimeMillis = AppUtils.getTrueTimeMillis();

            String query = "Select activityCorrectAnswerDate, activityCycle from " + TimeCalculator.getTableName(wpId) +
                    " where languageID = " + languageId +
                    " and p_WP_ID = " + wordId +
                    " and activityState != 0 and activityCycle > 0" +
                    " and isKnow != 1";

            Cursor cursor = DatabaseProvider2.getInstance(context.get()).rawQuery(query);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    value = 0;

                    while (!cursor.isAfterLast()) {
                        if (cursor.getLong(0) != 0) {
                            int days = (int) ((trueTimeMillis - cursor.getLong(0)) / 86400000L);

                            value = new TimeCalculator().getActivityBucket(cursor.getInt(1), days);
                        }
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Counts the grandchildren in Media of the language's type-5 entries with InfoN1 = 2; both
     * array slots hold the same count.
     */
    public int[] countMediaTypeFive() {
        SqlDatabase db = AlphabetDatabase.getInstance(context.get());

        String query = "Select count() from Media where ParentMediaID in " +
                "(Select MediaId from Media where ParentMediaID in " +
                "(Select MediaID from Media where TypeID = 5 and LanguageID = " + languageId + " and InfoN1 = 2))";

        Cursor cursor = db.rawQuery(query);

        int count = 0;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                count = cursor.getInt(0);
            }
            cursor.close();
        }
        int[] data = {count, count};
        return data;
    }

    /**
     * Counts the Media rows of this language whose parentMediaId equals the argument; both slots
     * hold the same count.
     */
    public int[] countMedia(int mediaType) {

        SqlDatabase db = AlphabetDatabase.getInstance(context.get());

        String query = "Select count() from Media where languageId = " + languageId + " and parentMediaId = " + mediaType;

        Cursor cursor = db.rawQuery(query);

        int count = 0;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                count = cursor.getInt(0);
            }
            cursor.close();
        }
        int[] data = {count, count};
        return data;
    }

    /**
     * Runs the same count as countMedia and returns it in both slots.
     */
    public int[] countMediaItems(int mediaType) {

        SqlDatabase db = AlphabetDatabase.getInstance(context.get());

        String query = "Select count() from Media where languageId = " + languageId + " and parentMediaId = " + mediaType;

        Cursor cursor = db.rawQuery(query);

        int count = 0;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                count = cursor.getInt(0);
            }
            cursor.close();
        }
        int[] data = {count, count};
        return data;
    }

    /**
     * Builds the topic tree for one type: every topic with a translation in userLanguage, each
     * with the subtopics that have groups in the given levels and the ids of each subtopic. The
     * database for the type is used with both translation databases attached, as
     * buildSubtopicQuery joins them. Topics without subtopics are dropped, while subtopics without
     * ids are kept with an empty list.
     */
    public final ArrayList<TopicGroup> loadTopicsAndSubtopics(int wordId, String levels) {
        SqlDatabase db;
        String query;
        Cursor cursor;
        ArrayList<TopicGroup> tree = new ArrayList<>();

        query = "Select a.TopicID, b.LanguageTranslation from (Select TopicID from Topics group by TopicID) as a Join TopicTranslations as b on b.TopicID = a.TopicID and LanguageID = " + userLanguage;

        db = AppUtils.getDatabaseForType(context.get(), wordId);

        String mainDb = wordId == 2 ? ("Words_" + userLanguage) : ("Phrases_" + userLanguage);

        String languageDb = wordId == 2 ? ("Words_" + languageId) : ("Phrases_" + languageId);

        db.attachDatabase(context.get(), mainDb);
        db.attachDatabase(context.get(), languageDb);

        cursor = db.rawQuery(query);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int topicId = cursor.getInt(0);
                    String topicLabel = cursor.getString(1);
                    // Icon found by a drawable name made of a per-type prefix and the topic id.
                    int imageId = AppUtils.getDrawableId2(context.get(), (wordId == 2 ? "d_words_top_" : "d_ph_top_") + topicId);

                    ArrayList<ItemGroup> subList = new ArrayList<>();

                    Cursor cursor2 = db.rawQuery("Select sub.SubtopicID, tr.LanguageTranslation from (Select SubtopicID from Groups where TopicID = " +
                            topicId + " and LevelID in (" + levels + ") group by SubtopicID) as sub Join SubtopicTranslations as tr on LanguageID = " +
                            userLanguage + " and sub.SubtopicID = tr.SubtopicID");

                    if (cursor2 != null) {
                        if (cursor2.getCount() > 0) {
                            cursor2.moveToFirst();

                            while (!cursor2.isAfterLast()) {
                                int subtopicId = cursor2.getInt(0);
                                String subLabel = cursor2.getString(1);

                                ArrayList<String> ids = new ArrayList<>();

                                Cursor cursor3 = db.rawQuery(buildSubtopicQuery(wordId, topicId, subtopicId, levels));

                                if (cursor3 != null) {
                                    if (cursor3.getCount() > 0) {
                                        cursor3.moveToFirst();

                                        while (!cursor3.isAfterLast()) {
                                            ids.add(cursor3.getString(0));

                                            cursor3.moveToNext();
                                        }
                                    }
                                    cursor3.close();
                                }

                                subList.add(new ItemGroup(subtopicId, subLabel, ids));
                                cursor2.moveToNext();
                            }
                        }
                        cursor2.close();
                    }

                    if (!subList.isEmpty()) {
                        tree.add(new TopicGroup(topicId, topicLabel, imageId, subList));
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return tree;
    }

    /**
     * Sorts the active, not-known ids whose best status, after applyMaskForLanguage, equals the
     * full masked set into up to four lists by activity bucket 1 to 4; rows in other buckets are
     * left out. Each non-empty list becomes a CategoryGroup with a numbered title, the fourth with
     * its own title. An exception stops the scan, but the lists filled so far are still returned.
     */
    public ArrayList<CategoryGroup> buildGameLists(int wordId, String levels) {

        long des = AppUtils.getTrueTimeMillis();

        ArrayList<CategoryGroup> items = new ArrayList<>();

        ArrayList<String> first = new ArrayList<>();
        ArrayList<String> two = new ArrayList<>();
        ArrayList<String> three = new ArrayList<>();
        ArrayList<String> four = new ArrayList<>();

        SqlDatabase db = DatabaseProvider2.getInstance(context.get());
        Cursor cursor;

        try {
            String query = buildActivityQuery(wordId, levels, null);

            cursor = db.rawQuery(query);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Masked full set: 255 for type 2 and 4095 otherwise, with disabled games
                    // removed so rows are compared on enabled games only.
                    int state = applyMaskForLanguage(wordId, wordId == 2 ? 255 : 4095);

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        // Column 1 is the correct-answer date and column 3 the activityState from
                        // buildActivityQuery; both must be non-zero.
                        if (cursor.getInt(1) != 0) {

                            if (cursor.getInt(3) != 0) {
                                int best = applyMaskForLanguage(wordId, cursor.getInt(cursor.getColumnIndex("gamesBestAnswerStatus")));

                                if (best == state) {

                                    long stamp = cursor.getLong(1);
                                    int rActivityCycle = cursor.getInt(2);
                                    long diff = des - stamp;

                                    // Whole days since the last correct answer.
                                    long days = diff / 86400000;

                                    TimeCalculator timeCalculator = new TimeCalculator();

                                    int passivity = timeCalculator.getActivityBucket(rActivityCycle, (int) days);

                                    switch (passivity) {
                                        case 1:
                                            first.add(cursor.getString(0));
                                            break;
                                        case 2:
                                            two.add(cursor.getString(0));
                                            break;
                                        case 3:
                                            three.add(cursor.getString(0));
                                            break;
                                        case 4:
                                            four.add(cursor.getString(0));
                                            break;
                                    }
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }

        } catch (Exception e) {

        }

        if (!first.isEmpty()) {
            items.add(new CategoryGroup(1, context.get().getResources().getString(ResourceIds4.groupTitle, "1"), first, false));
        }

        if (!two.isEmpty()) {
            items.add(new CategoryGroup(2, context.get().getResources().getString(ResourceIds4.groupTitle, "2"), two, false));
        }

        if (!three.isEmpty()) {
            items.add(new CategoryGroup(3, context.get().getResources().getString(ResourceIds4.groupTitle, "3"), three, false));
        }

        if (!four.isEmpty()) {
            items.add(new CategoryGroup(4, context.get().getResources().getString(ResourceIds4.lastGroupTitle), four, false));
        }

        return items;
    }

    /**
     * Returns the active, not-known ids whose learnedDay falls in a window chosen by type,
     * filtered to ids in the levels with both translations. Type 0 takes days before 180 days ago,
     * 1 takes today from its start up to now, and any other value is a day offset: -7 gives the
     * seven days before today, ending at today's start. Errors return what was collected so far.
     */
    public ArrayList<String> collectLearnedWords(int wordId, int type, String levels) {

        ArrayList<String> items = new ArrayList<>();

        ConfigLoader saved = new ConfigLoader();
        int firstDay = saved.getFirstDayOfWeek(context.get());
        Calendar calendar = AppUtils.getCurrentCalendar();
        calendar.setFirstDayOfWeek(firstDay);

        // Start of today; every window is measured from here.
        calendar.setTimeInMillis(AppUtils.getTodayMillis());

        long lastAvailableDate = AppUtils.getTodayMillis();
        long firstAvailableDate;

        if (type == 0) { // 180 days back
            calendar.add(Calendar.DATE, -180);
            firstAvailableDate = calendar.getTimeInMillis();
        } else if (type == 1) { // current day
            calendar.setTimeInMillis(AppUtils.getTodayMillis());

            firstAvailableDate = calendar.getTimeInMillis();
            lastAvailableDate = AppUtils.getTrueTimeMillis();
        } else {
            calendar.add(Calendar.DATE, type);

            firstAvailableDate = calendar.getTimeInMillis();
            lastAvailableDate = AppUtils.getTodayMillis();
        }

        try {
            SqlDatabase db;
            Cursor cursor;
            String wpList = "";

            String query = "Select distinct p_WP_ID from " + TimeCalculator.getTableName(wordId) +
                    " where languageID = " + languageId +
                    " and " + (type == 0 ? ("learnedDay < " + firstAvailableDate) : ("learnedDay >= " + firstAvailableDate + " and learnedDay < " + lastAvailableDate)) +
                    " and activityState != 0 and activityCycle > 0" +
                    " and isKnow != 1";

            db = DatabaseProvider2.getInstance(context.get());
            cursor = db.rawQuery(query);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Builds "(1,2,3)" for buildWordQueryIn; with no rows the string stays empty
                    // and the second query is skipped.
                    wpList = wpList + "(";

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        wpList = wpList + cursor.getString(0);

                        if (!cursor.isLast()) {
                            wpList = wpList + ",";
                        }

                        cursor.moveToNext();
                    }

                    wpList = wpList + ")";
                }
                cursor.close();
            }

            if (!wpList.isEmpty()) {
                String query2 = buildWordQueryIn(wordId, levels, wpList);

                // The second query runs on the words or phrases database so its translation joins
                // resolve.
                db = wordId == 2 ? DatabaseProvider3.getInstance(context.get()) : PhrasesDatabase.getInstance(context.get());
                cursor = db.rawQuery(query2);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {

                            items.add(cursor.getString(0));

                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return items;
    }

    /**
     * Sorts a topic's or subtopic's ids into five counts: [4] known, [1] bucket 5 or bucket 0 with
     * a non-zero cycle, [2] bucket 0 with cycle 0, [3] any other bucket, and [0] ids without a
     * progress row. subtopicId -1 means the whole topic, and the levels come from
     * AppUtils.getLevelId. With no rows every slot, [0] included, stays 0.
     */
    public int[] computeStatsBuckets(int wordId, int topicId, int subtopicId) {
        String query;
        Cursor cursor;
        DatabaseProvider2 db;

        long trueTimeMillis = AppUtils.getTrueTimeMillis();
        int days;

        int[] data = new int[5];
        int rActivityCycle;
        db = DatabaseProvider2.getInstance(context.get());

        if (subtopicId != -1) {
            query = buildSubtopicQuery(wordId, topicId, subtopicId, AppUtils.getLevelId(context.get(), wordId));
        } else {
            query = buildTopicQuery(wordId, topicId, AppUtils.getLevelId(context.get(), wordId));
        }

        WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wordId, query);

        query = "Select activityCorrectAnswerDate, activityCycle, isKnow from " + TimeCalculator.getTableName(wordId) +
                " where languageID = " + languageId +
                " and p_WP_ID in(" + wordSet.getIdList() + ")" +
                " group by p_WP_ID";

        cursor = db.rawQuery(query);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    long stamp = cursor.getLong(0);
                    rActivityCycle = cursor.getInt(1);

                    long diff = trueTimeMillis - stamp;
                    days = (int) (diff / 86400000);

                    TimeCalculator timeCalculator = new TimeCalculator();

                    int activityState = timeCalculator.getActivityBucket(rActivityCycle, days);

                    if (cursor.getInt(2) == 1) {
                        data[4]++;
                    } else if ((activityState == 5) || (activityState == 0 && cursor.getInt(1) != 0)) {
                        data[1]++;
                    } else if (activityState == 0) {
                        data[2]++;
                    } else {
                        data[3]++;
                    }

                    cursor.moveToNext();
                }

                // Ids with no row are the rest of the total, kept at 0 or more. Example: 30 ids
                // with 2 known and 5, 8 and 5 rows in the other slots give 30 - 2 - 18 = 10.
                data[0] = Math.max(0, ((int) wordSet.getCount()) - data[4] - (data[1] + data[2] + data[3]));
            }

            cursor.close();
        }
        return data;
    }

    // --------------------------------------------------------------- progressBar
    public float getProgressRatio(int wpId, String levels) {

        Cursor cursor;

        long trueTimeMillis;
        int days;

        float allWord;
        int rActivityState;

        try {
            WordSet wordSet = AppUtils.queryTranslationIds(context.get(), wpId, buildTranslationJoin(wpId, levels));

            if (wordSet.getCount() > 0 && (cursor = DatabaseProvider2.getInstance(context.get()).rawQuery(buildActivityQuery(wpId, levels, wordSet))) != null) {
                if (cursor.getCount() > 0) {

                    trueTimeMillis = AppUtils.getTrueTimeMillis();

                    int state = applyMaskForLanguage(wpId, wpId == 2 ? 255 : 4095);

                    allWord = 0;

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int best = applyMaskForLanguage(wpId, cursor.getInt(cursor.getColumnIndex("gamesBestAnswerStatus")));

                        // Column 1 is the correct-answer date and must be non-zero, and the best
                        // status must match the masked full set.
                        if (cursor.getInt(1) != 0 && best == state) {
                            long stamp = cursor.getLong(1);

                            long diff = trueTimeMillis - stamp;
                            days = (int) (diff / 86400000);

                            TimeCalculator timeCalculator = new TimeCalculator();

                            rActivityState = timeCalculator.getActivityBucket(cursor.getInt(2), days);

                            if (rActivityState != 0 && rActivityState != 5) {
                                allWord++;
                            }
                        }
                        cursor.moveToNext();
                    }
                } else {
                    allWord = -1;
                }

                cursor.close();
            } else {
                allWord = -1;
            }

            if (allWord >= 0) {
                return 1 - allWord / wordSet.getCount();
            }

        } catch (Exception e) {

        }

        return -1;
    }

    /**
     * Active, not-known rows for the ids of wordSet, or of buildTranslationJoin when wordSet is
     * null; callers read the columns by position: id, correct-answer date, cycle, state, best
     * status.
     */
    public final String buildActivityQuery(int wpId, String levels, WordSet wordSet) {
        return "Select distinct p_WP_ID, activityCorrectAnswerDate, activityCycle, activityState, gamesBestAnswerStatus from " + TimeCalculator.getTableName(wpId) +
                " where languageID = " + languageId +
                " and activityState != 0 and activityCycle > 0" +
                " and isKnow != 1" +
                " and p_WP_ID in (" + (wordSet == null ? AppUtils.queryTranslationIds(context.get(), wpId, buildTranslationJoin(wpId, levels)) :
                wordSet).getIdList() + ")";
    }

    /**
     * Two counts over the alphabet subtopics of one media group: [1] is the subtopics whose summed
     * Progress reaches 1, [0] the distinct calendar days on which they fall. Child MediaIDs of the
     * language's type-5 entries with InfoN1 = mediaId become the TopicID list for progressAbc,
     * which is read from DatabaseProvider2.
     */
    public int[] countLearnedByTopic(int mediaId) {

        int[] data = new int[2];

        DatabaseProvider2 db = DatabaseProvider2.getInstance(context.get());

        String query = "Select MediaID from Media where ParentMediaID in " +
                "(Select MediaID from Media where languageID = " + languageId + " and TypeID = 5 and InfoN1 = " + mediaId + ")";

        SqlDatabase db2 = AlphabetDatabase.getInstance(context.get());

        Cursor cursor = db2.rawQuery(query);

        String media = "";

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Joined as "3, 7, 9" for the IN clause.
                    media = media + cursor.getString(0);

                    if (!cursor.isLast()) {
                        media = media + ", ";
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Sorted by DataTime so equal days are adjacent and counting changes of day gives the
        // number of distinct days.
        cursor = db.rawQuery("SELECT SubtopicID, SUM(Progress), DataTime from progressAbc" +
                " where languageID = " + languageId +
                " and DataTime > 0" +
                " and TopicID in (" + media + ")" +
                " group by SubtopicID" +
                " order by DataTime ASC");

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                Calendar calendar = AppUtils.getCurrentCalendar();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                try {
                    long oldTimeStamp = 0;

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        if (cursor.getFloat(1) >= 1) {

                            // Formatting and parsing as yyyy-MM-dd drops the time of day, so rows
                            // from the same day give the same millis.
                            Date convertedDate = new Date(cursor.getLong(2));
                            String dateStr = sdf.format(convertedDate);

                            Date date = sdf.parse(dateStr);

                            calendar.setTime(date);

                            if (oldTimeStamp != calendar.getTimeInMillis()) {
                                data[0]++;
                            }

                            data[1]++;

                            oldTimeStamp = calendar.getTimeInMillis();
                        }

                        cursor.moveToNext();
                    }
                } catch (Exception e) {

                }

            }
            cursor.close();
        }
        return data;
    }

    /**
     * Three counts over the not-known ids with any best answer, one row per id in learnedDay
     * order: [0] distinct learned days, [1] rows with non-zero learnedDay, state and cycle, [2]
     * the rest. The FEL database for the type is attached for the Groups tables and detached at
     * the end; errors leave the counts reached so far.
     */
    public int[] computeLearnedDayStats(int wordId) {
        int[] data = new int[3];

        try {
            String query;
            Cursor cursor;
            SqlDatabase db = DatabaseProvider2.getInstance(context.get());

            // Attached under the file name without .db, FEL_Words or FEL_Phrases.
            String tableName = (wordId == 2 ? "FEL_Words.db" : "FEL_Phrases.db").replace(".db", "");

            query = "SELECT learnedDay, activityState, activityCycle" +
                    "    FROM Groups AS g" +
                    "    LEFT JOIN GroupRelations AS gr ON g.GroupID = gr.GroupID" +
                    "    LEFT JOIN Presentations AS p ON p.PresentationID = gr.PresentationID" +
                    "    LEFT JOIN " + (wordId == 2 ? "progressWords" : "progressPhrases") + " AS i ON i.p_WP_ID = p." + (wordId == 2 ? "WordID" : "PhraseID") +
                    "    WHERE languageID = " + languageId + " and gamesBestAnswerStatus != 0 and isKnow != 1 group by p_WP_ID" +
                    "    ORDER BY learnedDay ASC";

            db.attachDatabase(context.get(), tableName);
            cursor = db.rawQuery(query);

            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    Calendar calendar = AppUtils.getCurrentCalendar();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    try {
                        cursor.moveToFirst();

                        long timeStamp = 0;

                        while (!cursor.isAfterLast()) {
                            long millis = cursor.getLong(0);
                            Date dt = new Date(millis);
                            String formatted = sdf.format(dt);
                            Date d = sdf.parse(formatted);
                            calendar.setTime(d);

                            // Counts a new day whenever the truncated date differs from the
                            // previous row's; ascending learnedDay keeps equal days together.
                            if (timeStamp != calendar.getTimeInMillis()) {
                                data[0]++;
                            }

                            boolean condition = cursor.getInt(cursor.getColumnIndex("learnedDay")) != 0 &&
                                    cursor.getInt(cursor.getColumnIndex("activityState")) != 0 &&
                                    cursor.getInt(cursor.getColumnIndex("activityCycle")) != 0;

                            if (condition) {
                                data[1]++;
                            } else {
                                data[2]++;
                            }

                            timeStamp = calendar.getTimeInMillis();

                            cursor.moveToNext();
                        }
                    } catch (Exception e) {

                    }
                }
                cursor.close();
            }

            db.detachDatabase(context.get(), tableName);
        } catch (Exception e) {

        }

        return data;
    }

    // Removes the bits of games that are switched off by the current settings
    public final int applyMaskForLanguage(int wordId, int bitValue) {

        // Type 2 clears flags from the 2xx range for each setting; any other type clears flags
        // from the 3xx range.
        if (wordId == 2) {

            if (hideLearned) {
                bitValue = bitValue & ~AppUtils.getCategoryFlag(wordId, 212) & ~AppUtils.getCategoryFlag(wordId, 213);
            }

            if (!similarLanguage) {
                bitValue = bitValue & ~AppUtils.getCategoryFlag(wordId, 209);
            }

            if (restricted) {
                bitValue = bitValue & ~AppUtils.getCategoryFlag(wordId, 213) & ~AppUtils.getCategoryFlag(wordId, 214);
            }
        } else {

            if (hideLearned) {
                bitValue = bitValue &
                        ~AppUtils.getCategoryFlag(wordId, 306) &
                        ~AppUtils.getCategoryFlag(wordId, 311) &
                        ~AppUtils.getCategoryFlag(wordId, 308) &
                        ~AppUtils.getCategoryFlag(wordId, 309) &
                        ~AppUtils.getCategoryFlag(wordId, 307) &
                        ~AppUtils.getCategoryFlag(wordId, 310);

            }

            if (!similarLanguage) {
                bitValue = bitValue &
                        ~AppUtils.getCategoryFlag(wordId, 304) &
                        ~AppUtils.getCategoryFlag(wordId, 306) &
                        ~AppUtils.getCategoryFlag(wordId, 305) &
                        ~AppUtils.getCategoryFlag(wordId, 309) &
                        ~AppUtils.getCategoryFlag(wordId, 308);
            }

            if (restricted) {
                bitValue = bitValue &
                        ~AppUtils.getCategoryFlag(wordId, 303) &
                        ~AppUtils.getCategoryFlag(wordId, 305) &
                        ~AppUtils.getCategoryFlag(wordId, 307) &
                        ~AppUtils.getCategoryFlag(wordId, 311);
            }
        }

        // In activity 8, when countMatchingGroups returns 1 the 209 or 304 flag is removed as
        // well, so the result depends on the current cycleList.
        if (activity == 8 && countMatchingGroups() == 1) {
            bitValue = bitValue & ~AppUtils.getCategoryFlag(wordId, wordId == 2 ? 209 : 304);
        }

        return bitValue;
    }

    /**
     * Holder shared by syncProgress and onPostExecute; setListener fills it.
     */
    public static class ListenerHolder {
        public ProgressListener listener;
    }

    /**
     * onProgress receives a rounded percentage from syncProgress on the worker thread; onStart is
     * called from onPostExecute on the main thread after the batch.
     */
    public interface ProgressListener {
        void onStart();

        void onProgress(int progress);
    }
}
