/*
 * Copies a user's saved course progress from snapshots into the local SQLite tables, one app tab
 * or one course after another, and reports the progress to a listener, to EventBus and to an
 * on-screen bar. startForCourse checks the preconditions and the Application enable flag, and
 * startSync then registers a listener on a query built from g_2. The listener parses each snapshot
 * on a worker thread, as TopicProgress for app 1 or as GameProgress merged with the local rows for
 * other apps, and hands the list to SyncTask. SyncTask writes the rows and then either runs
 * startSync again from the newly stored timestamp or moves on to ProgressLoader and DownloadTask.
 * When DownloadTask ends, resetSync releases every handle and the Application flag, and the chain
 * goes on to the next tab (mode 2) or the next course (mode 4).
 */
package app.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvotix.activities.Application;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.challenge.ChallengeRepository;

import org.greenrobot.eventbus.EventBus;
import app.resources.ResourceIds;
import app.resources.ResourceIds4;

import hi.a_2;
import hi.b_2;
import hi.g_2;
import hi.m_2;
import hi.q_2;

import app.animation.ProgressAnimation;

import database.DatabaseProvider2;
import database.SqlDatabase;

import events.ActionEvent;

import auth.credential.x_2;

import app.integrity.AchievementManager;

import progress.ProgressEvent;

import app.dialogs.ImageMessageDialog;

import wb.GameProgress;
import wb.TopicProgress;

import app.dashboard4.TimeCalculator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance drives one chain at a time. The task, loader and query fields are kept so that
 * cancelPending can stop whatever is running before a new step starts, and every callback reaches
 * back into these same fields.
 */
public class CourseSyncManager {

    /**
     * Every callback reads the context again through this reference and stops when it has been
     * cleared. The casts to Activity, AuthActivity and Application assume that the context passed
     * to startForCourse is such an activity.
     */
    public WeakReference<Context> contextRef;
    /**
     * Holds the single database-writing task. Each new SyncTask cancels and replaces the previous
     * one.
     */
    public SyncTask syncTask;
    public DownloadTask downloadTask;
    /**
     * Set by findProgressViews from tagged views in the current window. Either may stay null, and
     * the progress code then skips it.
     */
    public ProgressBar progressBar;
    public TextView progressCountView;
    /**
     * Tab ids for the course, loaded once by startForCourse when this list is null or empty.
     * startNextApp walks it in order to find the next unsynchronized tab.
     */
    public ArrayList<Integer> appIds;
    /**
     * Set only by startForCourses. computeRealProgress and getNextCourse depend on it, so mode 4
     * progress and course chaining need startForCourses to have run first.
     */
    public ArrayList<Integer> courseIds;
    /**
     * Filled in startForCourse and used as the user segment of the query path in startSync.
     */
    public String userId;
    /**
     * Only ever set to true or OR-ed with true within this class: by onPostExecute when a pass
     * brings a new edit time, and by the loader and download callbacks. It is then reported
     * through onDownloaded.
     */
    public boolean hasChanges = false;
    /**
     * Paired with settingsListener. cancelPending detaches the listener only when both are set,
     * then clears both.
     */
    public m_2 userSettingsRef;
    public q_2 settingsListener;
    public ListenerHolder listenerHolder;
    public ProgressLoader phraseSyncer;

    /**
     * Set to true when a download chain starts and to false in resetSync.
     */
    public boolean downloading = false;
    /**
     * Highest overall percentage shown so far. publishProgress only moves the bar when a new value
     * exceeds it, and startForCourses resets it to zero for a new multi-course run.
     */
    public int maxProgress;
    public ProgressAnimation progressAnimation;

    /**
     * Callbacks for the chain's milestones. Every call in this class ignores the boolean these
     * methods return.
     */
    public interface SyncListener {
        boolean onStartDownload(int languageId, int appId);

        boolean onProgress(int languageId, int appId);

        boolean onSaved(int languageId, int tabID);

        boolean onDownloaded(int languageId, int tabID, boolean isChanged);

        boolean onCancelled(int languageId, int appId);

        boolean onFinished(int languageId, int appId);
    }

    /**
     * Lazily created by getListenerHolder. Code elsewhere checks both the holder and its listener
     * for null, so no callbacks fire until setListener has been called.
     */
    public static class ListenerHolder {
        public SyncListener listener;
    }

    public void setListener(SyncListener listener) {
        getListenerHolder().listener = listener;
    }

    public final ListenerHolder getListenerHolder() {
        if (listenerHolder == null) {
            listenerHolder = new ListenerHolder();
        }
        return listenerHolder;
    }

    // Entry point 1: start downloading progress for a single course
    public void startForCourse(Context ctx, int languageId, int targetAppId, int transferType) {
        // Without a context there is nowhere to store the reference or read preferences from, so
        // the request is dropped silently and no listener callback fires.
        if (ctx == null) {
            return;
        }

        // Stored before anything else, because cancelPending, resetSync, startSync and all later
        // callbacks read the context from this reference.
        contextRef = new WeakReference<>(ctx);

        // Tab 2 also refreshes the challenge repository and the achievements for the course, on
        // every call, even when the sync itself is refused further down.
        if (targetAppId == 2) {
            ChallengeRepository challengeRepository = new ChallengeRepository();
            challengeRepository.refresh(ctx, languageId, false);

            AchievementManager achievementManager = new AchievementManager();
            achievementManager.fetchFromCloud(ctx, languageId);
        }

        // Stops any query, write, loader or download left over from a previous step, so that two
        // chains never write at the same time.
        cancelPending();

        // The tab list is fetched only the first time and then reused for every later course and
        // tab in the chain.
        if (appIds == null || appIds.isEmpty()) {
            appIds = AppUtils.getAvailableTabs(ctx, languageId);
        }

        AuthActivity authActivity = (AuthActivity) ctx;
        x_2 user = authActivity.getCurrentUser();

        new StringBuilder().append(AppUtils.getLanguageId(ctx)).append(" ").append(languageId)
                .append(" ").append(targetAppId).append(" " + transferType + " ").append(AppPreferences.isSynchronizationDone(ctx, languageId, targetAppId))
                .append(" " + (user != null) + " ").append(AppUtils.shouldShowUpsell(ctx)).toString();

        // A sync runs when the tab is not yet marked synchronized for the current app language, or
        // when transferType is 4, which forces it for any course. A user and shouldShowUpsell are
        // also required. For example, course 7 while the app language is 5 passes only with
        // transferType 4.
        if (((!AppPreferences.isSynchronizationDone(ctx, languageId, targetAppId) && languageId == AppUtils.getLanguageId(ctx)) || transferType == 4)
                && user != null && AppUtils.shouldShowUpsell(ctx)) {
            // Resolved once per start and used as the user segment of the path that startSync
            // builds.
            userId = AppUtils.getCorrectUid(ctx, user);
            Application globalApp = (Application) authActivity.getApplication();
            new StringBuilder().append(globalApp.isEnabled()).append("").toString();

            // enable and resetSync's disable bracket a running chain. A start that finds the flag
            // already set is refused with onCancelled, so only one chain runs across the
            // Application.
            if (!globalApp.isEnabled()) {
                globalApp.enable();
                downloading = true;
                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onStartDownload(languageId, targetAppId);
                }
                // downloading and onStartDownload are set before startSync, because startSync may
                // finish synchronously for the empty-list shortcut.
                startSync(languageId, targetAppId, transferType);
            } else {
                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onCancelled(languageId, targetAppId);
                }
                // resetSync still runs on a refused start. It clears this instance's handles and
                // calls disable on the Application, which clears the flag even though this
                // instance did not set it.
                resetSync(ctx);
            }

        } else {
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onCancelled(languageId, targetAppId);
            }
            // Precondition failures end the same way as refusals: onCancelled, then resetSync,
            // which calls disable on the Application.
            resetSync(ctx);
        }
    }

    // Entry point 2: start downloading progress for a list of courses
    public void startForCourses(Context ctx, ArrayList<Integer> courseIdsList, int targetAppId, int transferType) {
        // The list must not be empty, because get(0) throws otherwise. Its order sets the order in
        // which getNextCourse visits the courses.
        courseIds = courseIdsList;
        // The bar restarts from zero for each multi-course run, since publishProgress only ever
        // raises this value.
        maxProgress = 0;
        startForCourse(ctx, courseIds.get(0), targetAppId, transferType);
    }

    public final void cancelPending() {
        if (userSettingsRef != null && settingsListener != null) {
            // settingsListener is passed to userSettingsRef.n, and both references are then
            // dropped so that later code sees no active query.
            userSettingsRef.n(settingsListener);
            userSettingsRef = null;
            settingsListener = null;
        }

        // cancel(true) on the AsyncTask also interrupts a doInBackground that is still writing. An
        // interrupted write fails, and its open transaction is rolled back in the finally blocks.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // Stops the phrase loader started by startPhrasesSync, if one is running.
        if (phraseSyncer != null) {
            phraseSyncer.cancelTasks();
            phraseSyncer = null;
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    public final void startSync(final int languageId, final int targetAppId, final int transferType) {
        // A cleared context ends the step silently, with no listener call.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        // When the user language is 0, upsell is off, or the course is not the app language
        // outside mode 4, no query is made and an empty SyncTask runs instead. With an empty list
        // getLastItemValue returns 0. A stored timestamp of 5000 therefore sets hasChanges, saves
        // 0 and calls startSync again, and the second pass matches 0 and moves on to the transfer
        // step.
        if (AppUtils.getUserLanguage(contextRef.get()) == 0 || !AppUtils.shouldShowUpsell(contextRef.get())
                || (languageId != AppUtils.getLanguageId(contextRef.get()) && transferType != 4)) {
            try {
                if (syncTask != null) {
                    syncTask.cancel(true);
                }
                syncTask = new SyncTask(new ArrayList<>());
                syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageId, targetAppId, transferType);
            } catch (Exception ignored) {
            }

            return;
        }

        // From here the sync reads from a query. The path segments are the same for all apps
        // except the last one: "sp" for app 1 and "si" for the others.
        g_2 instance = g_2.getInstance();

        // App 1 keeps topic and subtopic progress, parsed below into TopicProgress. All other apps
        // go through DownloadCallback, which merges GameProgress with the local rows.
        if (targetAppId == 1) {
            m_2 userNode = instance
                    .f("v1")
                    .w("users")
                    .w(userId)
                    .w("cs")
                    .w(String.valueOf(languageId))
                    .w(String.valueOf(targetAppId))
                    .w("sp");

            settingsListener = new q_2() {
                @Override
                public void a(b_2 error) {
                    // On a query error the app 1 path posts ProgressEvent 105 before onCancelled
                    // and resetSync. DownloadCallback does the same without the event.
                    EventBus.getDefault().post(new ProgressEvent(targetAppId, 105));
                    if (listenerHolder != null && listenerHolder.listener != null) {
                        listenerHolder.listener.onCancelled(languageId, targetAppId);
                    }
                    resetSync(contextRef.get());

                    new StringBuilder().append("downloadProgress: onCancelled Get progress ").append(targetAppId)
                            .append(" ").append(error.g()).append(" ").append(error.h()).toString();
                }

                @Override
                public void b(final a_2 snapshot) {

                    new StringBuilder().append("downloadProgress: onDataChange ").append(snapshot.toString()).toString();

                    // Parsing runs off the callback's thread. Any exception while parsing, such as
                    // a malformed key or a missing "ed" value, is caught below and ends the chain
                    // through the cancel path.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                int topicId;
                                int subTopicID;
                                float progressUser;
                                long browserBit;
                                long stateBit;

                                String key;

                                ArrayList<TopicProgress> topicProgressList = new ArrayList<>();

                                // Children are turned into TopicProgress in snapshot order.
                                // onPostExecute later treats the last entry's edit time as the
                                // point reached by this pass.
                                for (a_2 topic : snapshot.getChildren()) {

                                    // Children with no key or no value are skipped, not treated as
                                    // errors.
                                    if (topic.getKey() == null || topic.g() == null) {
                                        continue;
                                    }

                                    // Keys have the form topic_subtopic. "12_3" gives topicId 12
                                    // and subTopicID 3. A key without an underscore throws in
                                    // substring and ends up in the catch below.
                                    key = String.valueOf(topic.getKey());
                                    topicId = Integer.parseInt(key.substring(0, key.indexOf('_')));
                                    subTopicID = Integer.parseInt(key.substring(key.indexOf('_') + 1));

                                    // Progress comes from "pr" when present. When only "ld"
                                    // exists, the subtopic counts as complete (1.0). Otherwise
                                    // progress is 0.
                                    if (topic.child("pr").g() != null) {
                                        progressUser = Float.parseFloat(String.valueOf(topic.child("pr").g()));
                                    } else if (topic.child("ld").g() != null) {
                                        progressUser = 1.0f;
                                    } else {
                                        progressUser = 0.0f;
                                    }

                                    // "ed" is required: when it is absent, parseLong receives the
                                    // string "null" and throws.
                                    browserBit = Long.parseLong(String.valueOf(topic.child("ed").g()));
                                    // stateBit takes the "ld" value when present. Otherwise it
                                    // takes the "ed" value, or 0 when the progress from "pr" is
                                    // negative.
                                    stateBit = topic.child("ld").g() != null
                                            ? Long.parseLong(String.valueOf(topic.child("ld").g()))
                                            : (progressUser >= 0 ? browserBit : 0);

                                    new StringBuilder().append("downloadProgress: studyContext ").append(key)
                                            .append(" ").append(topicId).append(" ").append(subTopicID).append(" ").append(progressUser).toString();

                                    topicProgressList.add(new TopicProgress(topicId, subTopicID, progressUser, stateBit, browserBit, 0));

                                    new StringBuilder().append("download: ").append(topicId).append(" ").append(subTopicID)
                                            .append(" | ").append(progressUser).append(" ").append(stateBit)
                                            .append(" ").append(0).toString();
                                }

                                // The list replaces any pending write task. The three execute
                                // arguments become languageId, appId and mode inside
                                // doInBackground.
                                if (syncTask != null) {
                                    syncTask.cancel(true);
                                }

                                syncTask = new SyncTask(topicProgressList);
                                syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageId, targetAppId, transferType);

                            } catch (Exception e) {
                                EventBus.getDefault().post(new ProgressEvent(targetAppId, 105));
                                if (listenerHolder != null && listenerHolder.listener != null) {
                                    listenerHolder.listener.onCancelled(languageId, targetAppId);
                                }
                                resetSync(contextRef.get());
                            }
                        }
                    };

                    thread.start();
                }
            };

            // The stored timestamp is where this pass starts from. onPostExecute raises it after
            // each pass with new edit times, so repeated passes start from the newest one.
            long downloadTime = AppPreferences.getTimestamp(contextRef.get(), languageId, targetAppId);

            new StringBuilder().append("downloadProgress: from = ").append(downloadTime).append(", App: ")
                    .append(targetAppId).toString();

            // The query is built from the "ed" key, the stored timestamp and 1000, and kept so
            // that cancelPending can detach the listener.
            userSettingsRef = userNode
                    .l("ed")
                    .p(downloadTime)
                    .j(1000);

            userSettingsRef.b(settingsListener);

        } else {
            m_2 userNode = instance
                    .f("v1")
                    .w("users")
                    .w(userId)
                    .w("cs")
                    .w(String.valueOf(languageId))
                    .w(String.valueOf(targetAppId))
                    .w("si");

            // The callback keeps its own copies of the ids and the mode, because the fields of
            // this class may change while it is pending.
            settingsListener = new DownloadCallback(targetAppId, languageId, transferType);

            long downloadTime = AppPreferences.getTimestamp(contextRef.get(), languageId, targetAppId);

            // With transferType 4 the query is built without the 1000 argument that the other
            // branch passes.
            if (transferType == 4) {
                new StringBuilder().append("downloadProgress: from: ").append(downloadTime).append(", App: ")
                        .append(targetAppId).toString();
                userSettingsRef = userNode
                        .l("ed")
                        .p(downloadTime);
            } else {
                new StringBuilder().append("getUserSettings: from: ").append(downloadTime).append(", App: ")
                        .append(targetAppId).toString();

                userSettingsRef = userNode
                        .l("ed")
                        .p(downloadTime)
                        .j(1000);
            }

            userSettingsRef.b(settingsListener);
        }
    }

    /**
     * Handles the snapshot for word (app 2) and phrase tabs. It merges each item with the matching
     * local row and passes the merged list to SyncTask.
     */
    private class DownloadCallback implements q_2 {
        private final int appId;
        private final int languageId;
        private final int mode;

        DownloadCallback(int appId, int languageId, int mode) {
            this.appId = appId;
            this.languageId = languageId;
            this.mode = mode;
        }

        @Override
        public void a(b_2 error) {
            // The error path has no EventBus post here. It tells the listener and then resets the
            // whole chain.
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onCancelled(languageId, appId);
            }
            resetSync(contextRef.get());
            new StringBuilder().append("downloadProgress: onCancelled Get progress ").append(appId)
                    .append(" ").append(error.g()).append(" ").append(error.h()).toString();
        }

        @Override
        public void b(a_2 snapshot) {
            new StringBuilder().append("downloadProgress: node ").append(snapshot.toString()).toString();
            // Parsing runs on its own thread. Any exception it throws, such as a
            // NumberFormatException from a malformed key or a missing "ed", reaches this handler,
            // which cancels and resets the chain.
            ProgressParseThread parseThread = new ProgressParseThread(snapshot);
            parseThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (listenerHolder != null && listenerHolder.listener != null) {
                        listenerHolder.listener.onCancelled(languageId, appId);
                    }
                    resetSync(contextRef.get());
                }
            });
            parseThread.start();
        }

        // Merges the downloaded word/phrase progress with the local rows before saving
        private class ProgressParseThread extends Thread {
            private final a_2 snapshot;

            ProgressParseThread(a_2 snapshot) {
                this.snapshot = snapshot;
            }

            @Override
            public void run() {
                // Collects one merged GameProgress for each positive key. When the snapshot is
                // empty or the database cannot be read, the list stays empty and SyncTask simply
                // writes nothing.
                ArrayList<GameProgress> gameProgressList = new ArrayList<>();

                int activityState = 0;

                // Check for empty data
                if (snapshot.g() != null && snapshot.g() != null && !snapshot.getChildren().toString().isEmpty()) {
                    // Every child key must be an integer, because each one is parsed before it
                    // goes into the IN list of the query.
                    StringBuilder wpIDs = new StringBuilder();
                    for (a_2 wpIdSnapshot : snapshot.getChildren()) {
                        if (wpIdSnapshot.getKey() != null) {
                            wpIDs.append(Integer.parseInt(wpIdSnapshot.getKey()));
                            wpIDs.append(",");
                        }
                    }

                    if (!wpIDs.toString().isEmpty()) {
                        // Drops the trailing comma. Keys 15 and 42 give "15,42".
                        wpIDs = new StringBuilder(wpIDs.substring(0, wpIDs.length() - 1));
                        snapshot.getChildren().toString();

                        // The lookup table differs from SyncTask's mapping: every app other than 2
                        // is read from progressPhrases here.
                        String table = appId == 2 ? "progressWords" : "progressPhrases";

                        String query = "Select p_WP_ID, gamesPlayedStatus,  gamesBestAnswerStatus, gamesLastAnswerStatus," +
                                "activityState, activityCycle, timestamp, activityCorrectAnswerDate, activityExpiration, isKnow, knowEd, learnedDay" +
                                " from " + table + " where languageID = " + languageId + " and p_WP_ID in (" + wpIDs.toString() + ")";

                        SqlDatabase db = DatabaseProvider2.getInstance(contextRef.get());
                        // Reads the local rows only for the keys present in the snapshot, so the
                        // merge below compares each item with its own row.
                        Cursor localProgressCursor = db.rawQuery(query);

                        ArrayList<GameProgress> localProgress = new ArrayList<>();

                        // With no cursor or a closed database the merge is skipped, and an empty
                        // list is passed to SyncTask.
                        if (localProgressCursor != null && db.isOpen()) {
                            if (localProgressCursor.getCount() > 0) {
                                localProgressCursor.moveToFirst();

                                while (!localProgressCursor.isAfterLast()) {

                                    // Only rows with a positive id are kept, matching the wpID > 0
                                    // filter in the merge loop.
                                    if (localProgressCursor.getInt(localProgressCursor.getColumnIndex("p_WP_ID")) > 0) {
                                        // The fifth argument is 0 for local rows, and the final
                                        // true sends matched items to the UPDATE branch of
                                        // SyncTask. The column named timestamp goes in the slot
                                        // where the merge below passes syncBits.
                                        localProgress.add(new GameProgress(
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("p_WP_ID")),
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("gamesPlayedStatus")),
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("gamesBestAnswerStatus")),
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("gamesLastAnswerStatus")),
                                                0L,
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("activityState")),
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("activityCycle")),
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("timestamp")),
                                                localProgressCursor.getLong(localProgressCursor.getColumnIndex("activityCorrectAnswerDate")),
                                                localProgressCursor.getLong(localProgressCursor.getColumnIndex("activityExpiration")),
                                                localProgressCursor.getInt(localProgressCursor.getColumnIndex("isKnow")),
                                                localProgressCursor.getLong(localProgressCursor.getColumnIndex("knowEd")),
                                                localProgressCursor.getLong(localProgressCursor.getColumnIndex("learnedDay")),
                                                true
                                        ));
                                    }
                                    localProgressCursor.moveToNext();
                                }
                            }
                            localProgressCursor.close();

                            // Counts every child with a key, including ids that are zero or
                            // negative and are skipped below. The mode 4 fraction is measured
                            // against the full child count.
                            int processed = 0;

                            for (a_2 item : snapshot.getChildren()) {

                                new StringBuilder().append("key: ").append(item.getKey()).toString();

                                if (item.getKey() != null) {
                                    processed++;
                                    int wpID = Integer.parseInt(item.getKey());

                                    if (wpID > 0) {
                                        // The item's edit time. "ed" must be present, since
                                        // parseLong throws on the string "null". This value
                                        // becomes the row's edit time, and onPostExecute compares
                                        // it with the stored timestamp.
                                        long edTime = Long.parseLong(String.valueOf(item.child("ed").g()));

                                        // These defaults stand for an item with no local row. Such
                                        // items keep isLocal false and are inserted rather than
                                        // updated.
                                        int localPlayBit = 0;
                                        int localBestBit = 0;
                                        int localLastBit = 0;
                                        int activityCycle = 0;
                                        int localSyncBits = 0;
                                        int previousBestBit = 0;
                                        int isKnow = 0;
                                        long activityCorrectDate = 0L;
                                        long activityExpiration = 0L;
                                        long knowEd = 0L;
                                        long learnedDay = 0L;
                                        boolean isLocal = false;

                                        // Linear search through the local rows for this id. Only
                                        // the first match is used, and previousBestBit keeps the
                                        // local best status before the snapshot bits are OR-ed in.
                                        for (GameProgress game : localProgress) {
                                            if (game.getWpId() != wpID) {
                                                continue;
                                            }
                                            localPlayBit = game.getPlayedStatus();
                                            localBestBit = game.getBestAnswerStatus();
                                            localLastBit = game.getLastAnswerStatus();
                                            activityState = game.getActivityState();
                                            activityCycle = game.getActivityCycle();
                                            localSyncBits = game.getSyncBits();
                                            activityCorrectDate = game.getActivityCorrectAnswerDate();
                                            activityExpiration = game.getActivityExpiration();
                                            isKnow = game.getIsKnow();
                                            knowEd = game.getKnowEd();
                                            learnedDay = game.getLearnedDay();
                                            previousBestBit = game.getBestAnswerStatus();
                                            isLocal = true;
                                            break;
                                        }

                                        int fireBaseBestBit = 0;
                                        int findex;

                                        // Each key under "cg" is mapped by getOffsetForType to a
                                        // flag. The flag is OR-ed into the played, best and last
                                        // statuses, so the merged value is the union of local and
                                        // snapshot bits. fireBaseBestBit keeps the snapshot part
                                        // on its own.
                                        for (a_2 game : item.child("cg").getChildren()) {
                                            if (game.getKey() != null) {
                                                findex = AppUtils.getOffsetForType(appId, Integer.parseInt(game.getKey()));

                                                localPlayBit |= AppUtils.getCategoryFlag(appId, findex);
                                                localBestBit |= AppUtils.getCategoryFlag(appId, findex);
                                                localLastBit |= AppUtils.getCategoryFlag(appId, findex);
                                                fireBaseBestBit |= AppUtils.getCategoryFlag(appId, findex);
                                            }
                                        }

                                        int firIsKnow = 0;
                                        long firKnowEd = 0;

                                        // When "kn/hd" is present, "kn/ed" must also be present,
                                        // or parseLong throws.
                                        if (item.child("kn").child("hd").g() != null) {
                                            firIsKnow = Integer.parseInt(String.valueOf(item.child("kn").child("hd").g()));
                                            firKnowEd = Long.parseLong(String.valueOf(item.child("kn").child("ed").g()));
                                        }

                                        long firebaseDaily = 0;
                                        // A missing "ld" leaves firebaseDaily at 0, which the
                                        // learned-day rule below treats as not set.
                                        if (item.child("ld").g() != null) {
                                            firebaseDaily = Long.parseLong(String.valueOf(item.child("ld").g()));
                                        }

                                        // Flags set in the local best status but missing from the
                                        // snapshot's best bits. If two games had flags 1 and 2, a
                                        // local best of 3 against snapshot bits 2 gives syncBits
                                        // 1.
                                        int syncBits = computeBits(appId, previousBestBit, fireBaseBestBit);

                                        a_2 activity = item.child("pa");
                                        long firActivityDate;
                                        int firActivityState;
                                        int firActivityCycle;

                                        if (activity.g() != null) {
                                            // A complete "pa" entry has "cy" and "ed". A missing
                                            // "st" is read as 0, and a positive cycle with state 0
                                            // is raised to state 1.
                                            if (activity.child("cy").g() != null && activity.child("ed").g() != null) {
                                                if (activity.child("st").g() != null) {
                                                    firActivityState = Integer.parseInt(String.valueOf(activity.child("st").g()));
                                                } else {
                                                    firActivityState = 0;
                                                }
                                                firActivityCycle = Integer.parseInt(String.valueOf(activity.child("cy").g()));
                                                if (firActivityCycle > 0 && firActivityState == 0) {
                                                    firActivityState = 1;
                                                }
                                                firActivityDate = Long.parseLong(String.valueOf(activity.child("ed").g()));
                                            } else {
                                                new StringBuilder().append("format erorr ").append(languageId).append(" ")
                                                        .append(appId).append(" ").append(wpID).toString();

                                                // Here "ed" is missing, so the date comes from
                                                // getTrueTimeMillis. The local cycle becomes one
                                                // above the snapshot's, and its correct date is one
                                                // millisecond later, so the comparison below keeps
                                                // the local values and sets flag 411.
                                                if (activity.child("cy").g() != null) {
                                                    new StringBuilder().append(activityCycle).append(" ")
                                                            .append(activityState).append(" ").append(activityCorrectDate).toString();

                                                    firActivityCycle = Integer.parseInt(String.valueOf(activity.child("cy").g()));
                                                    activityCycle = firActivityCycle + 1;
                                                    firActivityDate = activity.child("ed").g() != null
                                                            ? Long.parseLong(String.valueOf(activity.child("ed").g()))
                                                            : AppUtils.getTrueTimeMillis();
                                                    activityCorrectDate = 1 + firActivityDate;

                                                    // With a snapshot cycle of 0 the comparison below is
                                                    // skipped, so flag 411 is set here directly.
                                                    if (firActivityCycle == 0) {
                                                        syncBits |= AppUtils.getCategoryFlag(appId, 411);
                                                    }

                                                    new StringBuilder().append(activityCycle).append(" ")
                                                            .append(1).append(" ")
                                                            .append(activityCorrectDate).append(" ")
                                                            .append(syncBits).toString();
                                                    new StringBuilder().append(firActivityCycle).append(" ")
                                                            .append(0).append(" ")
                                                            .append(firActivityDate).toString();
                                                    activityState = 1;
                                                    firActivityState = 0;
                                                } else {
                                                    // A "pa" entry without "cy" is ignored: all snapshot
                                                    // activity values are zero, and the local activity
                                                    // is kept.
                                                    firActivityDate = 0;
                                                    firActivityState = 0;
                                                    firActivityCycle = 0;
                                                }
                                            }
                                        } else {
                                            firActivityDate = 0;
                                            firActivityState = 0;
                                            firActivityCycle = 0;
                                        }

                                        new StringBuilder().append("1. localeKnowEd:").append(knowEd)
                                                .append(" firKnowEd:").append(firKnowEd)
                                                .append("       ").append(isKnow).append(" ").append(firIsKnow)
                                                .toString();

                                        // The later knowEd wins, and the snapshot wins ties. For
                                        // example, local knowEd 200 with isKnow 1 against snapshot
                                        // 100 with isKnow 0 keeps the local value and sets flag
                                        // 410. A snapshot time of 300 would take the snapshot
                                        // value and clear 410.
                                        if (firKnowEd >= knowEd) {
                                            knowEd = firKnowEd;
                                            isKnow = firIsKnow;
                                            syncBits = (syncBits & ~AppUtils.getCategoryFlag(appId, 410));
                                        } else if (isKnow != firIsKnow) {
                                            syncBits |= AppUtils.getCategoryFlag(appId, 410);
                                        } else {
                                            // The local edit is newer, but its value matches the
                                            // snapshot, so the snapshot pair is taken and flag 410
                                            // is cleared.
                                            knowEd = firKnowEd;
                                            isKnow = firIsKnow;
                                            syncBits = (syncBits & ~AppUtils.getCategoryFlag(appId, 410));
                                        }

                                        new StringBuilder().append("2. ").append(knowEd)
                                                .append(" ").append(firKnowEd).append(" ")
                                                .append(isKnow).append(" ").append(firIsKnow)
                                                .toString();

                                        // Only a positive snapshot cycle that differs from the
                                        // local one is compared. The later correct-answer date
                                        // wins: a newer local date sets flag 411 and is kept, and
                                        // otherwise the snapshot cycle, state and recomputed
                                        // expiration are taken.
                                        if (firActivityCycle > 0 && activityCycle != firActivityCycle) {
                                            if (activityCorrectDate > firActivityDate) {
                                                syncBits |= AppUtils.getCategoryFlag(appId, 411);
                                                firActivityDate = activityCorrectDate;
                                            } else {
                                                activityExpiration = calcTimeValue(firActivityCycle, firActivityDate);
                                                activityCycle = firActivityCycle;
                                                activityState = firActivityState;
                                            }
                                        } else {
                                            // With no differing snapshot cycle, the local
                                            // correct-answer date is the one stored.
                                            firActivityDate = activityCorrectDate;
                                        }

                                        // The learned day is derived only when neither side has
                                        // one. A local value wins over the snapshot. When only the
                                        // snapshot has one, the condition is false and the
                                        // snapshot's value stays.
                                        if (firebaseDaily == 0 || learnedDay != 0) {
                                            if (firebaseDaily == 0 && learnedDay == 0) {
                                                new StringBuilder().append("1: ").append(wpID).append(" ").append(learnedDay).append(" ").append(firebaseDaily).append(" ").append(firActivityDate)
                                                        .append(" ")
                                                        .append(activityCycle).append(" ")
                                                        .append(activityState).append(" ")
                                                        .append(firActivityDate).append(" ")
                                                        .append(activityExpiration)
                                                        .toString();

                                                long daily;
                                                long activityDate;

                                                // An item in an activity cycle gets flag 412. Its
                                                // learned day is the activity date, or the edit time
                                                // when that date is 0.
                                                if (activityCycle > 0) {
                                                    syncBits |= AppUtils.getCategoryFlag(appId, 412);
                                                    daily = firActivityDate > 0 ? firActivityDate : edTime;
                                                    activityDate = firActivityDate;
                                                } else if (fireBaseBestBit == (appId == 2 ? 255 : 4095)) {
                                                    syncBits |= AppUtils.getCategoryFlag(appId, 412);
                                                    activityDate = firActivityDate > 0 ? firActivityDate : edTime;
                                                    daily = activityDate;
                                                    if (activityCycle == 0) {
                                                        activityExpiration = calcTimeValue(1, activityDate);
                                                        syncBits |= AppUtils.getCategoryFlag(appId, 411);
                                                        activityCycle = 1;
                                                        activityState = 1;
                                                    } else {
                                                        activityDate = firActivityDate;
                                                    }
                                                } else {
                                                    // Neither condition holds, so the item stays
                                                    // unlearned: the learned day is 0 and the date is
                                                    // left as it was.
                                                    daily = learnedDay;
                                                    activityDate = firActivityDate;
                                                }

                                                new StringBuilder().append("2: ").append(wpID).append(" ").append(daily).append(" ").append(firebaseDaily).append(" ").append(activityDate)
                                                        .append(" ")
                                                        .append(activityCycle).append(" ")
                                                        .append(activityState).append(" ")
                                                        .append(activityDate).append(" ")
                                                        .append(activityExpiration)
                                                        .toString();

                                                firebaseDaily = daily;
                                                firActivityDate = activityDate;
                                            } else {
                                                // The local learned day is kept over whatever the
                                                // snapshot holds.
                                                firebaseDaily = learnedDay;
                                            }
                                        }

                                        // State 2 forces cycle 5 no matter what the merge above
                                        // produced.
                                        if (activityState == 2) {
                                            activityCycle = 5;
                                        }

                                        new StringBuilder().append(activityCycle).append(" ")
                                                .append(firActivityCycle).append(" ")
                                                .append(firActivityDate).append(" ")
                                                .append(edTime)
                                                .toString();

                                        new StringBuilder().append("after: wpID: ").append(wpID)
                                                .append(" localBestBit: ").append(previousBestBit)
                                                .append(" fireBaseBestBit: ").append(fireBaseBestBit)
                                                .append(" bestBit = ").append(localBestBit)
                                                .append(" syncBits: ").append(syncBits)
                                                .toString();

                                        // The arguments here match the local-row constructor
                                        // above, with edTime as the edit time, the merged
                                        // syncBits, firActivityDate as the correct-answer date,
                                        // and firebaseDaily as the learned day.
                                        gameProgressList.add(new GameProgress(wpID, localPlayBit, localBestBit, localLastBit, edTime, activityState,
                                                activityCycle, syncBits, firActivityDate, activityExpiration, isKnow, knowEd, firebaseDaily, isLocal));

                                        // In mode 4 the fraction of children processed becomes
                                        // stage 1 progress. 3 of 12 children gives 25.
                                        if (mode == 4) {
                                            float k = (float) processed / snapshot.getChildrenCount();
                                            new StringBuilder().append(processed).append(" ").append(gameProgressList.size()).append(" ").append(k).toString();
                                            CourseSyncManager.this.publishProgress(1, languageId, (int) (k * 100.0f));
                                        }
                                    }
                                }
                                activityState = 0;
                            }
                        }
                    }
                }

                // The merged list replaces any pending write. A failure to start the task is
                // swallowed, so the chain then stalls without a listener call.
                try {
                    if (syncTask != null) {
                        syncTask.cancel(true);
                        syncTask = null;
                    }
                    syncTask = new SyncTask(gameProgressList);
                    syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageId, appId, mode);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stops every pending step, and calls disable on the Application so that the next
     * startForCourse passes its enabled check.
     */
    public final void resetSync(Context context) {
        cancelPending();
        downloading = false;

        if (context != null) {
            // The context must be an AuthActivity whose Application is the app's Application
            // class, or these casts throw.
            Application application = (Application) ((AuthActivity) context).getApplication();
            if (application != null) {
                application.disable();
            }
        }
    }

    // Shows the overall progress; the bar only moves forward
    public final void publishProgress(int stage, int languageId, int progress) {
        // Progress arriving after the context is gone is dropped.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        int realProgress = computeRealProgress(stage, languageId, progress);

        new StringBuilder().append(languageId).append(" ").append(stage).append(" progress: ").append(progress)
                .append(" realProgress:").append(realProgress).toString();

        // The bar only moves forward. A stage value at or below maxProgress changes neither the
        // bar nor the text.
        if (maxProgress < realProgress) {
            maxProgress = realProgress;

            ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The views are looked up by tag on every update, since the screen that shows
                    // them may have changed.
                    findProgressViews();

                    // A new animation starts only when the bar has none attached. Otherwise only
                    // the text changes, and the running animation picks up the new maxProgress
                    // when it ends.
                    if (progressBar != null && progressBar.getAnimation() == null) {

                        progressBar.setProgress(0);
                        // The bar runs from 0 to 1000, so a percentage is multiplied by 10. For
                        // example, 47 percent animates from 0 to 470 over 700 ms.
                        progressAnimation = new ProgressAnimation(progressBar, progressBar.getProgress(), maxProgress * 10);
                        progressAnimation.setDuration(700);
                        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        progressBar.startAnimation(progressAnimation);
                        progressAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (progressBar != null) {
                                    // Below 1000 the animation is sent on to the latest
                                    // maxProgress. Once it reaches 1000 the bar is set back to 0.
                                    if (progressBar.getProgress() < 1000) {
                                        progressAnimation.animateTo(maxProgress * 10);
                                    } else {
                                        progressBar.setProgress(0);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    if (progressCountView != null) {
                        progressCountView.setText(maxProgress + "%");
                    }
                }
            });
        }
    }

    public final void findProgressViews() {
        if (contextRef == null || contextRef.get() == null)
            return;

        ViewGroup mWindowView = (ViewGroup) ((Activity) contextRef.get()).getWindow().getDecorView();
        ViewGroup mContentView = mWindowView.findViewById(android.R.id.content);

        if (mContentView != null) {
            // The views are found by the tags "transferProgressTag" and
            // "transferProgressCountTag". Missing tags leave the fields null.
            progressBar = (ProgressBar) mContentView.findViewWithTag("transferProgressTag");
            progressCountView = (TextView) mContentView.findViewWithTag("transferProgressCountTag");
        }
    }

    // Maps a stage's progress onto the share of the current course in the whole transfer
    public final int computeRealProgress(int stage, int languageId, int progress) {
        // courseIds must be set by startForCourses. A languageId that is not in the list gives
        // index -1 and a negative result.
        int courseCount = courseIds.size();
        float startOffset = 30;
        float stageProgress;

        // Each course's progress is split into three stages: stage 1 covers 0 to 30, stage 2
        // covers 30 to 60, and any other stage covers 60 to 100.
        if (stage == 1) {
            stageProgress = progress / 100.0f * 30;
        } else {
            float value;
            if (stage == 2) {
                value = progress / 100.0f * 30;
            } else {
                value = progress / 100.0f * 40;
                startOffset = 60;
            }
            stageProgress = value + startOffset;
        }

        int courseProgress = (int) stageProgress;
        int index = courseIds.indexOf(languageId);
        // Integer division: three courses give each one a share of 33, so a finished run ends at
        // 99, not 100.
        int courseShare = 100 / courseCount;
        // Worked case: three courses, second course (index 1), stage 2 at 50 percent. The stage
        // value is 15 + 30 = 45, and the total is 33 + (int)(33 × 0.45) = 33 + 14 = 47.
        int totalProgress = courseShare * index + (int) (courseShare * (courseProgress / 100.0f));

        new StringBuilder().append("f: ").append(stage).append(", p:").append(progress).append(", s:").append(courseCount)
                .append(", f:").append(index).append(", rp:").append(totalProgress).toString();

        return totalProgress;
    }

    // Writes the downloaded progress into the local database
    public class SyncTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * TopicProgress items for app 1 and GameProgress items for the other apps. An empty list
         * writes nothing but still runs onPostExecute's timestamp check.
         */
        public final ArrayList<?> items;
        public int languageId;
        public int appId;
        public int mode;

        public SyncTask(ArrayList<?> items) {
            this.items = items;
        }

        @Override
        public Boolean doInBackground(Integer... params) {
            try {
                // Parameters arrive in the order languageId, appId, mode, matching every
                // executeOnExecutor call in this class.
                languageId = params[0];
                appId = params[1];
                mode = params[2];

                if (contextRef == null || contextRef.get() == null) {
                    return false;
                }

                // EventBus receives event 104 before any write. The callbacks elsewhere post 105
                // when a step ends or fails.
                EventBus.getDefault().post(new ProgressEvent(appId, 104));

                // Writes happen only for a non-empty list while upsell is on. Otherwise the task
                // returns true with nothing written.
                if (items != null && !items.isEmpty() && AppUtils.shouldShowUpsell(contextRef.get())) {
                    GameProgress progress;
                    TopicProgress topicProgress;
                    ContentValues values;
                    ArrayList<GameProgress> updateList;
                    ArrayList<GameProgress> insertList;
                    SQLiteStatement updateSt;
                    SQLiteStatement insertSt;
                    // The write table here covers three cases: app 2 writes progressWords, app 1
                    // writes progressAbc, and any other app writes progressPhrases.
                    String table = appId == 2 ? "progressWords" : (appId == 1 ? "progressAbc" : "progressPhrases");
                    SqlDatabase localDatabase = DatabaseProvider2.getInstance(contextRef.get());

                    if (appId == 1) {
                        if (localDatabase == null) {
                            return true;
                        }

                        try {
                            // All topic rows go in one transaction. An exception inside the loop
                            // is swallowed, and the finally block ends the transaction without
                            // success, so none of the rows are kept.
                            localDatabase.database.beginTransaction();

                            for (int i = 0; i < items.size(); i++) {
                                topicProgress = (TopicProgress) items.get(i);

                                if (topicProgress != null) {
                                    int topicId = topicProgress.getTopicId();
                                    int subTopicID = topicProgress.getSubtopicId();
                                    float saveProcess = topicProgress.getProgress();

                                    values = new ContentValues();
                                    values.put("languageID", languageId);
                                    values.put("TopicID", topicId);
                                    values.put("SubtopicID", subTopicID);
                                    values.put("GameID", 0);
                                    values.put("GameType", 0);
                                    values.put("Progress", saveProcess);
                                    values.put("DataTime", topicProgress.getDataTime());
                                    values.put("changed", 0);

                                    // Existing rows for the topic and subtopic are deleted and
                                    // replaced by one row, unless their progress is higher. With
                                    // no cursor or no rows the new row is simply inserted.
                                    // changed is 0 on these rows.
                                    Cursor cursor = localDatabase.rawQuery("Select SUM(Progress) from " + table
                                            + " where languageID = " + languageId + " and TopicID = " + topicId + " and SubtopicID = " + subTopicID);

                                    if (cursor != null) {
                                        if (cursor.getCount() > 0) {
                                            cursor.moveToFirst();
                                            if (cursor.getFloat(0) <= saveProcess) {
                                                localDatabase.execSQL("delete from " + table
                                                        + " where languageID = " + languageId + " and TopicID = " + topicId + " and SubtopicID = " + subTopicID);
                                                localDatabase.insert(table, "", values);
                                            }
                                        } else {
                                            localDatabase.insert(table, "", values);
                                        }
                                        cursor.close();
                                    } else {
                                        localDatabase.insert(table, "", values);
                                    }
                                }
                            }

                            localDatabase.database.setTransactionSuccessful();
                        } catch (Exception ignored) {
                        } finally {
                            if (localDatabase.database.inTransaction()) {
                                localDatabase.database.endTransaction();
                            }
                        }

                    } else {
                        // The isLocal flag set during the merge decides whether a row is updated
                        // or inserted. Nothing here checks the table again.
                        updateList = new ArrayList<>();
                        insertList = new ArrayList<>();

                        for (int i = 0; i < items.size(); i++) {
                            progress = (GameProgress) items.get(i);
                            if (progress.isLocal()) {
                                updateList.add(progress);
                            } else {
                                insertList.add(progress);
                            }
                        }

                        if (!updateList.isEmpty()) {
                            try {
                                // The update statement is built once and bound again for each row.
                                // The iterations and session columns copy the games statuses.
                                updateSt = localDatabase.database.compileStatement("UPDATE " +
                                        table + " Set gamesPlayedStatus" +
                                        "=?, gamesBestAnswerStatus=?, gamesLastAnswerStatus=?, iterationsPlayedStatus=?, iterationsBestAnswerStatus=?, iterationsLastAnswerStatus=?," +
                                        " activityState=?, activityCorrectAnswerDate=?, activityCycle=?, activityExpiration=?," +
                                        " sessionIterationsPlayedStatus=?, changed=?, timestamp=?, isKnow=?, knowEd=?, learnedDay=?" +
                                        " where languageID=" + languageId + " and p_WP_ID=?");

                                // Updates and inserts use separate transactions, so a failed
                                // insert batch leaves the committed updates in place. An exception
                                // propagates to the outer catch and the task returns false.
                                localDatabase.database.beginTransaction();

                                for (int i = 0; i < updateList.size(); i++) {
                                    progress = updateList.get(i);

                                    updateSt.clearBindings();
                                    updateSt.bindLong(1, progress.getPlayedStatus());
                                    updateSt.bindLong(2, progress.getBestAnswerStatus());
                                    updateSt.bindLong(3, progress.getLastAnswerStatus());
                                    // iterationsPlayedStatus
                                    updateSt.bindLong(4, progress.getPlayedStatus());
                                    updateSt.bindLong(5, progress.getBestAnswerStatus());
                                    updateSt.bindLong(6, progress.getLastAnswerStatus());
                                    updateSt.bindLong(7, progress.getActivityState());
                                    updateSt.bindLong(8, progress.getActivityCorrectAnswerDate());
                                    updateSt.bindLong(9, progress.getActivityCycle());
                                    updateSt.bindLong(10, progress.getActivityExpiration());
                                    // sessionIterationsPlayedStatus
                                    updateSt.bindLong(11, progress.getPlayedStatus());
                                    // A row is marked changed exactly when the merge left sync
                                    // flags on it, and the timestamp column stores those flags.
                                    updateSt.bindLong(12, progress.getSyncBits() > 0 ? 1 : 0);
                                    updateSt.bindLong(13, progress.getSyncBits());
                                    updateSt.bindLong(14, progress.getIsKnow());
                                    updateSt.bindLong(15, progress.getKnowEd());
                                    updateSt.bindLong(16, progress.getLearnedDay());
                                    updateSt.bindLong(17, progress.getWpId());
                                    updateSt.execute();
                                }
                                localDatabase.database.setTransactionSuccessful();
                            } finally {
                                if (localDatabase.database.inTransaction()) {
                                    localDatabase.database.endTransaction();
                                }
                            }
                        }

                        if (!insertList.isEmpty()) {
                            try {
                                insertSt = localDatabase.database
                                        .compileStatement("INSERT INTO " + table + " (p_WP_ID, languageID," +
                                                " gamesPlayedStatus, gamesBestAnswerStatus, gamesLastAnswerStatus," +
                                                " iterationsPlayedStatus, iterationsBestAnswerStatus, iterationsLastAnswerStatus," +
                                                " answers, correctness, activityState, activityCorrectAnswerDate," +
                                                " activityCycle, activityExpiration, sessionDayStamp," +
                                                " sessionIterationsPlayedStatus, sessionOptions, views," +
                                                " changed, timestamp, isKnow, knowEd, learnedDay) Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                                localDatabase.database.beginTransaction();

                                for (int i = 0; i < insertList.size(); i++) {
                                    progress = insertList.get(i);

                                    insertSt.clearBindings();
                                    insertSt.bindLong(1, progress.getWpId());
                                    insertSt.bindLong(2, languageId);
                                    insertSt.bindLong(3, progress.getPlayedStatus());
                                    insertSt.bindLong(4, progress.getBestAnswerStatus());
                                    insertSt.bindLong(5, progress.getLastAnswerStatus());
                                    // iterationsPlayedStatus
                                    insertSt.bindLong(6, progress.getPlayedStatus());
                                    insertSt.bindLong(7, progress.getBestAnswerStatus());
                                    insertSt.bindLong(8, progress.getLastAnswerStatus());
                                    // Fixed values for a newly inserted row: answers 1,
                                    // correctness 1, sessionOptions 0 and views 1. sessionDayStamp
                                    // takes the item's edit time.
                                    insertSt.bindLong(9, 1);
                                    insertSt.bindLong(10, 1);
                                    insertSt.bindLong(11, progress.getActivityState());
                                    insertSt.bindLong(12, progress.getActivityCorrectAnswerDate());
                                    insertSt.bindLong(13, progress.getActivityCycle());
                                    insertSt.bindLong(14, progress.getActivityExpiration());
                                    insertSt.bindLong(15, progress.getEditTime());
                                    // sessionIterationsPlayedStatus
                                    insertSt.bindLong(16, progress.getPlayedStatus());
                                    insertSt.bindLong(17, 0);
                                    insertSt.bindLong(18, 1);
                                    insertSt.bindLong(19, progress.getSyncBits() > 0 ? 1 : 0);
                                    insertSt.bindLong(20, progress.getSyncBits());
                                    insertSt.bindLong(21, progress.getIsKnow());
                                    insertSt.bindLong(22, progress.getKnowEd());
                                    insertSt.bindLong(23, progress.getLearnedDay());
                                    insertSt.execute();
                                }
                                localDatabase.database.setTransactionSuccessful();
                            } finally {
                                if (localDatabase.database.inTransaction()) {
                                    localDatabase.database.endTransaction();
                                }
                            }
                        }

                        // Stage 2 is reported as complete once both batches are written.
                        if (mode == 4) {
                            CourseSyncManager.this.publishProgress(2, languageId, 100);
                        }
                    }
                }

                return true;

            } catch (Exception e) {
                // Any failure returns false. onPostExecute then reads the first item's edit time
                // instead of the last.
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (contextRef == null || contextRef.get() == null)
                return;

            // Compares the stored timestamp with the edit time reached by this pass, to decide
            // whether the query must run again.
            long lastSynche = AppPreferences.getTimestamp(contextRef.get(), languageId, appId);
            long serverTime = getLastItemValue(result);

            if (lastSynche != serverTime) {
                // A different edit time means this pass brought new data.
                hasChanges = true;
            } else {
                String table = appId == 2 ? "progressWords" : (appId == 1 ? "progressAbc" : "progressPhrases");

                SqlDatabase db = DatabaseProvider2.getInstance(contextRef.get());
                // The indexes are created only on a pass whose edit time equals the stored
                // timestamp.
                db.execSQL("create index wpIndex on " + table + " (p_WP_ID)");
                db.execSQL("create index bestIndex on " + table + " (gamesBestAnswerStatus)");
                db.execSQL("create index actStateIndex on " + table + " (activityState)");

            }

            // A list of 1000 items ending at edit time 9000, against a stored 5000, saves 9000 and
            // calls startSync again. Once a pass ends at the stored value, or brings nothing, mode
            // 4 with app 3 loads phrases and every other case starts the transfer.
            if (items == null || lastSynche == serverTime) {
                if (mode == 4 && appId == 3) {
                    startPhrasesSync();
                } else {
                    startTransfer(appId);
                }
            } else {
                // The new timestamp is saved before the query is run again, so the next pass
                // starts from it.
                AppPreferences.setTimestamp(contextRef.get(), languageId, appId, serverTime);
                startSync(languageId, appId, mode);
            }
        }

        /**
         * Kept in phraseSyncer so that cancelPending can stop it. Both onFinished and onCheck
         * continue with startTransfer for the tab the loader reports.
         */
        public final void startPhrasesSync() {
            phraseSyncer = new ProgressLoader();
            phraseSyncer.setListener(new ProgressLoader.ProgressListener() {
                @Override
                public boolean onPrepare(int courseId, int tabId) {

                    return false;
                }

                @Override
                public boolean onFinished(int courseId, int tabId, boolean isChange) {
                    // The loader's own change flag is OR-ed in, so changes from earlier passes are
                    // not lost.
                    hasChanges = hasChanges || isChange;

                    startTransfer(tabId);
                    return false;
                }

                @Override
                public void onProgress(int p) {

                    // Loader progress counts as stage 3, which covers 60 to 100 of this course's
                    // share of the bar.
                    if (mode == 4) {
                        CourseSyncManager.this.publishProgress(3, languageId, p);
                    }
                }

                @Override
                public boolean onCheck(int courseId, int tabId) {
                    startTransfer(tabId);
                    return false;
                }
            });
            phraseSyncer.load(contextRef.get(), languageId, appId, mode);
        }

        /**
         * With result true the last item's edit time is used, and on failure the first item's. An
         * empty list gives 0. The casts follow appId, matching how the list was built.
         */
        public final long getLastItemValue(Boolean result) {
            if (items != null && !items.isEmpty()) {
                int index = result ? items.size() - 1 : 0;
                return appId == 1 ? ((TopicProgress) items.get(index)).getEditTime() : ((GameProgress) items.get(index)).getEditTime();
            } else {
                return 0;
            }
        }

        public final void startTransfer(int tabId) {

            if (contextRef == null || contextRef.get() == null)
                return;

            // The alphabet migration runs once per course, before the transfer, unless preferences
            // already mark it as done.
            if (!AppPreferences.isAlphabetMigrated(contextRef.get(), languageId)) {
                DatabaseProvider2.getInstance(contextRef.get()).migrateAlphabet(languageId);
            }

            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onSaved(languageId, tabId);
            }

            // Replaces any earlier download so that only one runs at a time.
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }

            downloadTask = new DownloadTask(contextRef.get());
            downloadTask.setListener(new DownloadTask.DownloadTaskListener() {
                @Override
                public boolean onProgress(int courseId, int tabId) {
                    if (listenerHolder != null && listenerHolder.listener != null) {
                        listenerHolder.listener.onProgress(courseId, tabId);
                    }
                    return false;
                }

                @Override
                public boolean onDownloaded(int courseId, int tabId, boolean isChanged) {

                    // Event 105 is posted for the tab as the download ends, before the listener is
                    // told.
                    EventBus.getDefault().post(new ProgressEvent(tabId, 105));

                    if (listenerHolder != null && listenerHolder.listener != null) {
                        // hasChanges is updated inside the argument, so it only changes when a
                        // listener is set.
                        listenerHolder.listener.onDownloaded(courseId, tabId, hasChanges = hasChanges || isChanged);
                    }

                    // resetSync must run before the next step, because startForCourse refuses to
                    // start while the Application flag is still set.
                    resetSync(contextRef.get());
                    if (mode != 4) {
                        if (listenerHolder != null && listenerHolder.listener != null) {
                            listenerHolder.listener.onFinished(courseId, tabId);
                        }

                        // The tab is marked synchronized only outside mode 4, so that startNextApp
                        // skips it on the next search.
                        AppPreferences.markSynchronized(contextRef.get(), courseId, tabId);
                        startNextApp();
                    } else {
                        advanceToNextCourse();
                    }
                    return false;
                }

                @Override
                public boolean onCancelled(int courseId, int tabId) {
                    EventBus.getDefault().post(new ProgressEvent(tabId, 105));

                    if (listenerHolder != null && listenerHolder.listener != null) {
                        listenerHolder.listener.onCancelled(courseId, tabId);
                    }

                    resetSync(contextRef.get());
                    if (mode != 4) {
                        // A cancelled download still marks the tab synchronized outside mode 4, so
                        // startNextApp does not retry it.
                        AppPreferences.markSynchronized(contextRef.get(), courseId, tabId);
                        startNextApp();
                    } else {
                        advanceToNextCourse();
                    }
                    return false;
                }

            });

            try {
                // A failure to start is swallowed, which leaves the chain stopped with no
                // callback.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageId, tabId, mode);
            } catch (Exception ignored) {
            }
        }

        public final void advanceToNextCourse() {

            if (contextRef == null || contextRef.get() == null)
                return;

            EventBus.getDefault().post(new ProgressEvent(appId, 105));

            // Zero means there is no further course. The dialog then shows once the whole list is
            // done.
            int nextCourse = getNextCourse(languageId);

            if (nextCourse != 0) {
                // The next course reuses this task's tab and mode, and the tab list cached in
                // appIds.
                startForCourse(contextRef.get(), nextCourse, appId, mode);
            } else {

                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onFinished(languageId, appId);
                }

                ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success dialog is shown one second later on the UI thread, and only
                        // if the context is still alive then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (contextRef == null || contextRef.get() == null)
                                    return;
                                new ImageMessageDialog().showImageDialog(contextRef.get(), ResourceIds.imgClapsID,
                                        contextRef.get().getResources().getString(ResourceIds4.transferDialogDescChangeSuccessTitle),
                                        contextRef.get().getResources().getString(ResourceIds4.transferDialogDescChangeSuccess));
                            }
                        }, 1000);
                    }
                });
            }
        }

        /**
         * For courseIds [5, 8, 9]: 8 gives 9, 9 gives 0, and 7, which is not in the list, gives
         * index 0 after the increment and so returns 0. A course id of 0 cannot be told apart from
         * the end of the list.
         */
        public final int getNextCourse(int currentCourse) {

            if (courseIds != null) {
                int index = courseIds.indexOf(currentCourse);

                index = index + 1;
                if (index > 0 && index < courseIds.size()) {
                    return courseIds.get(index);
                }
            }

            return 0;
        }

        public final void startNextApp() {

            if (contextRef == null || contextRef.get() == null)
                return;

            // Resets again so that the next startForCourse passes the Application flag check.
            resetSync(contextRef.get());

            // Only mode 2 moves on to other tabs. Other modes stop after this tab.
            if (mode == 2) {
                int nextApp = -1;

                // Picks the first tab in appIds that is not yet marked synchronized. When every
                // tab is done, ActionEvent 16 is posted instead.
                Iterator<Integer> iterator = appIds.iterator();

                while (iterator.hasNext()) {
                    int appID = iterator.next();
                    if (!AppPreferences.isSynchronizationDone(contextRef.get(), languageId, appID)) {
                        nextApp = appID;
                        break;
                    }
                }

                if (nextApp != -1) {
                    startForCourse(contextRef.get(), languageId, nextApp, mode);
                } else {
                    EventBus.getDefault().post(new ActionEvent(16));
                }
            }
        }
    }

    /**
     * Delegates to a new TimeCalculator each time. The merge uses it to turn a cycle count and a
     * date into an expiration.
     */
    public final long calcTimeValue(int correctAnswers, long activityCorrectAnswerDate) {
        TimeCalculator dm = new TimeCalculator();
        return dm.calculate(correctAnswers, activityCorrectAnswerDate);
    }

    /**
     * Returns the game flags that are set in mainTopics and clear in subTopics, limited to the
     * flags from getGameIds. The merge passes the local best status and the snapshot's best bits,
     * so the result marks local-only results.
     */
    public final int computeBits(int app, int mainTopics, int subTopics) {
        int mainId = 0;
        ArrayList<Integer> ids = AppUtils.getGameIds(app);

        for (Integer gameId : ids) {

            if ((AppUtils.getCategoryFlag(app, gameId) & mainTopics) > 0) {
                if ((AppUtils.getCategoryFlag(app, gameId) & subTopics) == 0) {
                    mainId |= AppUtils.getCategoryFlag(app, gameId);
                }
            }
        }
        return mainId;
    }
}
