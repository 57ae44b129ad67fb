/*
 * Keeps one process-wide downloader that queues jobs on the main looper and runs at most one at a
 * time. A job walks its list of file names and skips those already present as databases. For each
 * missing file it asks for a signed URL, downloads the SQL script, builds the database on a worker
 * thread and comes back to the main thread for the next file. The shared state is the weak
 * context, the full-access flag passed to DownloadUrlGenerator, and the queue with its running
 * job, which enqueue, next and finished guard with the instance lock. Pending level states live in
 * a private preferences file as type_language_group_level strings with a synced flag, and
 * runPending turns them back into jobs.
 */
package com.norvotix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.dashboard4.AccessChecker;
import app.integrity.AchievementManager;
import app.status.DownloadStatusEvent;
import progress.ProgressEvent;

/**
 * The content downloader ("FileDownloaderUtil" in the log lines of its callers; callers name it
 * StatsLauncher and DownloadHelper). One instance per process, taken with getInstance / get /
 * forCourse / create / refreshGroupTables, which only update the context and the full-access flag.
 *
 * <p>A download job fetches the content files of a course type: 1 alphabet
 * (FEL_Alphabet_Android_&lt;lang&gt;), 2 words (FEL_Words, Words_&lt;lang&gt;, Words_&lt;interface
 * lang&gt;), 3 phrases (FEL_Phrases, Phrases_...). Each file missing from the databases folder is
 * asked from Storage as "content/&lt;name&gt;.sql": DownloadUrlGenerator gets a signed URL,
 * FileDownloader fetches it into the cache folder and the script is built into
 * &lt;databases&gt;/&lt;name&gt;.db, where the database helpers read it. Jobs run one at a time.
 * Progress goes out as DownloadStatusEvent under the job's key (3 progress 0..100, 1 finished,
 * 2 failed); a finished level download marks the level ready (state 2) in AccessChecker and
 * posts ProgressEvent 101 so the course's dashboard reloads.
 *
 * <p>Levels whose download has to wait (sign-in, AuthActivity) are kept with saveState as pending
 * states in preferences; launch / start / init / show / track / update / setEnabled(true) run the
 * pending ones and fetch the achievement images when they are missing.
 */
public class StatsLauncher {

    /**
     * Prefix of the storage path; fetch appends "<name>.sql" to it.
     */
    public static final String STORAGE_FOLDER = "content/";
    /**
     * startItemsDownload and startAllDownload share this key, so while one of them is waiting or
     * running, a request from the other is dropped by enqueue.
     */
    public static final String ITEMS_KEY = "favourite_progress";
    private static final String PREFS = "downloader_states";

    private static StatsLauncher instance;

    /**
     * Held weakly so that the singleton does not keep an Activity alive; every reader calls get()
     * and treats null as having no context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Passed to DownloadUrlGenerator in fetch. getInstance overwrites it on every call, so a call
     * with false clears an earlier true; startDownload(boolean) and update only ever raise it.
     */
    private boolean fullAccess;
    private boolean enabled;
    /**
     * Copied into the language job when startDownload(int) queues it, so setting a new listener
     * later does not change a job that is already queued.
     */
    private DownloadCallback downloadListener;

    private final ArrayList<Job> jobs = new ArrayList<>();
    private Job running;
    /**
     * Main-looper handler: next, every step after the first file, and the failures reported by the
     * URL generator all run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Told when a language's translation files start and finish downloading (startDownload(int)).
     */
    public interface DownloadCallback {
        boolean onStart(int dbType, int languageId);

        boolean onComplete(int dbType, int languageId);
    }

    private StatsLauncher() {
    }

    /**
     * Synchronized so that two first calls create one instance. A null context keeps the previous
     * reference, but fullAccess is always replaced.
     */
    public static synchronized StatsLauncher getInstance(Context context, boolean fullAccess) {
        if (instance == null) {
            instance = new StatsLauncher();
        }
        if (context != null) {
            instance.contextRef = new WeakReference<>(context);
        }
        instance.fullAccess = fullAccess;
        return instance;
    }

    public static StatsLauncher get(Context context, boolean fullAccess) {
        return getInstance(context, fullAccess);
    }

    public static StatsLauncher forCourse(Context context, boolean fullAccess) {
        return getInstance(context, fullAccess);
    }

    public static StatsLauncher create(Context context, boolean fullAccess) {
        return getInstance(context, fullAccess);
    }

    public static StatsLauncher refreshGroupTables(Context context, boolean fullAccess) {
        return getInstance(context, fullAccess);
    }

    /** Name of a course type, as the dashboard traces use it. */
    public static String getAppName(int appId) {
        // Any id other than 1 and 2, including 0 and 3, gives "Phrases".
        switch (appId) {
            case 1:
                return "Alphabet";
            case 2:
                return "Words";
            default:
                return "Phrases";
        }
    }

    public WeakReference<Context> getContextRef() {
        return contextRef;
    }

    public void setDownloadListener(DownloadCallback listener) {
        downloadListener = listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // ---- content names ----

    /** The content files a course type needs in a language (interface language added for 2 and 3). */
    public final ArrayList<String> getContentNames(int type, int languageId) {
        // A LinkedHashSet keeps the insertion order and drops duplicates. For type 2, language 7
        // and interface language 7, the list is [FEL_Words, Words_7], not three entries.
        Set<String> names = new LinkedHashSet<>();
        Context context = contextRef != null ? contextRef.get() : null;
        // Without a context, the course language is also used as the interface language.
        int nativeId = context != null ? AppUtils.getSavedLanguageId(context) : languageId;
        switch (type) {
            case 1:
                names.add("FEL_Alphabet_Android_" + languageId);
                break;
            case 2:
                names.add("FEL_Words");
                names.add("Words_" + languageId);
                names.add("Words_" + nativeId);
                break;
            case 3:
                names.add("FEL_Phrases");
                names.add("Phrases_" + languageId);
                names.add("Phrases_" + nativeId);
                break;
            default:
                // Type 0, or any other type, needs only FEL_Main; startAllDownload uses this to
                // put FEL_Main first.
                names.add("FEL_Main");
                break;
        }
        return new ArrayList<>(names);
    }

    public final boolean isDownloaded(String name) {
        Context context = contextRef != null ? contextRef.get() : null;
        // With no context this is false, so a name counts as missing; fetch itself fails earlier
        // in that case.
        return context != null && context.getDatabasePath(name + ".db").exists();
    }

    /** The interface-language translations of words and phrases are in the databases folder. */
    public boolean isLanguageDownloaded(int languageId) {
        // Both translations must be present; if either is missing, the result is false.
        return isDownloaded("Words_" + languageId) && isDownloaded("Phrases_" + languageId);
    }

    // ---- starting downloads ----

    /** Downloads one level (stageNumber) of a course type (categoryId 1, 2 or 3). */
    public void startCategoryDownload(int categoryId, int languageId, int levelNumber, int stageNumber) {
        // The key repeats the four numbers in the same format that saveState uses, so when the job
        // completes, removeState clears the matching pending state; the same level requested twice
        // while it is queued or running is dropped.
        enqueue(new Job(categoryId + "_" + languageId + "_" + levelNumber + "_" + stageNumber,
                categoryId, languageId, levelNumber, stageNumber, getContentNames(categoryId, languageId), null));
    }

    /** A level chosen on the levels screen (state 5); onDone runs on the main thread when it is ready. */
    public void runLevelChange(int type, int languageId, int levelType, int levelId, Runnable onDone) {
        // onDone is called only from complete, never from fail, so it does not run when the
        // download fails.
        enqueue(new Job(type + "_" + languageId + "_" + levelType + "_" + levelId,
                type, languageId, levelType, levelId, getContentNames(type, languageId), onDone));
    }

    /** The level the placement test opened (state 5). */
    public void logProgress(int type, int languageId, int categoryId, int levelId) {
        startCategoryDownload(type, languageId, categoryId, levelId);
    }

    /** Search results: (type, mode, group, levelId, items, appId, position) of a locked level. */
    public void launch(int type, int mode, int groupId, int levelId, ArrayList<?> items, int appId, int position) {
        // Only type, groupId and levelId reach the job; the language is the current one from
        // currentLanguage.
        startCategoryDownload(type, currentLanguage(), groupId, levelId);
    }

    /** Favourite / item lists (DownloadProgressFragment modes 1 and 3): words and phrases of the language. */
    public void startItemsDownload(int languageId, ArrayList<?> items) {
        ArrayList<String> names = new ArrayList<>(getContentNames(2, languageId));
        names.addAll(getContentNames(3, languageId));
        // Type 0, so completing this job marks no level as ready and posts no ProgressEvent.
        enqueue(new Job(ITEMS_KEY, 0, languageId, 1, 1, names, null));
    }

    /** Everything of the current language (DownloadProgressFragment mode 2); the alphabet only when the course has one. */
    public void startAllDownload() {
        int languageId = currentLanguage();
        Set<String> names = new LinkedHashSet<>(getContentNames(0, languageId));
        Context context = contextRef != null ? contextRef.get() : null;
        // The loop starts at type 2 only when a context exists and the language has no alphabet.
        // Without a context it starts at 1, so the alphabet file is included.
        for (int type = context != null && !AppUtils.hasAlphabet(context, languageId) ? 2 : 1; type <= 3; type++) {
            names.addAll(getContentNames(type, languageId));
        }
        enqueue(new Job(ITEMS_KEY, 0, languageId, 1, 1, new ArrayList<>(names), null));
    }

    /** The alphabet course of the current language (dashboard state 5, retry button). */
    public void startDownload(boolean fullAccess) {
        // This can only raise the flag; a later getInstance call can lower it again.
        this.fullAccess = this.fullAccess || fullAccess;
        int languageId = currentLanguage();
        // The key "1_<lang>" differs from the four-part level keys, so it can be queued next to a
        // level job of the same language.
        enqueue(new Job("1_" + languageId, 1, languageId, 1, 1, getContentNames(1, languageId), null));
    }

    /** The translations into an interface language; the download listener hears start and end. */
    public void startDownload(int languageId) {
        ArrayList<String> names = new ArrayList<>();
        names.add("Words_" + languageId);
        names.add("Phrases_" + languageId);
        Job job = new Job("language_" + languageId, 0, languageId, 1, 1, names, null);
        job.languageListener = downloadListener;
        if (downloadListener != null) {
            // onStart is called before enqueue, so it fires even when a job with this key is
            // already waiting and this one is dropped.
            downloadListener.onStart(2, languageId);
        }
        enqueue(job);
    }

    // ---- pending level states (AuthActivity) ----

    public final SharedPreferences store() {
        Context context = contextRef != null ? contextRef.get() : null;
        // Null without a context; every state method then does nothing and isStatePending returns
        // false.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Forgets every pending state. */
    public void reset() {
        SharedPreferences store = store();
        if (store != null) {
            // Setting synced to true makes isStatePending report false until setSynced(false) is
            // called.
            store.edit().remove("states").putBoolean("synced", true).apply();
        }
    }

    /** Keeps a level in state 5 to be downloaded later: type, language, group, level. */
    public void saveState(int type, int languageId, int groupId, int itemId) {
        SharedPreferences store = store();
        if (store != null) {
            // The set returned by getStringSet is copied before it is changed, because that set
            // must not be modified in place.
            Set<String> states = new LinkedHashSet<>(store.getStringSet("states", new LinkedHashSet<>()));
            // Duplicates collapse in the set. synced is left unchanged here, so isStatePending is
            // true only after setSynced(false).
            states.add(type + "_" + languageId + "_" + groupId + "_" + itemId);
            store.edit().putStringSet("states", states).apply();
        }
    }

    public void setSynced(boolean synced) {
        SharedPreferences store = store();
        if (store != null) {
            store.edit().putBoolean("synced", synced).apply();
        }
    }

    /** Saved states are waiting and have not been downloaded since. */
    public boolean isStatePending() {
        SharedPreferences store = store();
        // A missing synced flag counts as true, meaning nothing is pending.
        return store != null && !store.getBoolean("synced", true) && !store.getStringSet("states", new LinkedHashSet<>()).isEmpty();
    }

    public final void removeState(String key) {
        SharedPreferences store = store();
        if (store != null) {
            Set<String> states = new LinkedHashSet<>(store.getStringSet("states", new LinkedHashSet<>()));
            // The preferences are written only when the key was present; removing the last state
            // also marks the store as synced.
            if (states.remove(key)) {
                SharedPreferences.Editor editor = store.edit().putStringSet("states", states);
                if (states.isEmpty()) {
                    editor.putBoolean("synced", true);
                }
                editor.apply();
            }
        }
    }

    /** Downloads the pending states (all, or those of one course type when type > 0). */
    public final void runPending(int type) {
        SharedPreferences store = store();
        if (store == null) {
            return;
        }
        // Iterates over a copy, because completed jobs can call removeState on the stored set.
        for (String state : new ArrayList<>(store.getStringSet("states", new LinkedHashSet<>()))) {
            // "2_7_1_3" gives type 2, language 7, group 1 and level 3, which queues a job with the
            // same key "2_7_1_3".
            String[] parts = state.split("_");
            try {
                int stateType = Integer.parseInt(parts[0]);
                // A type of zero or less runs every state; a positive type runs only the states of
                // that course type.
                if (type <= 0 || stateType == type) {
                    startCategoryDownload(stateType, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** The start-up job: pending level states, then the achievement images when missing. */
    public void launch() {
        // runPending never removes states; only a completed job does. Calling this again while
        // jobs are queued or running adds nothing, because enqueue deduplicates by key.
        runPending(0);
        downloadAchievements();
    }

    public void start(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        launch();
    }

    public void init(Context context) {
        start(context);
    }

    public void show() {
        launch();
    }

    public void track(int type) {
        runPending(type);
    }

    public void update(boolean fullAccess) {
        this.fullAccess = this.fullAccess || fullAccess;
        launch();
    }

    public void setEnabled(boolean enabled) {
        // Only isEnabled reads this flag; setting it to false stops nothing that is queued or
        // running.
        this.enabled = enabled;
        if (enabled) {
            launch();
        }
    }

    /** Achievements/Achievements.zip, unpacked by AchievementManager (AchievementDownloadListener). */
    public final void downloadAchievements() {
        final Context context = contextRef != null ? contextRef.get() : null;
        // The images are fetched only when AchievementManager reports state 0; every other state
        // returns here.
        if (context == null || AchievementManager.getResourcesState(context) != 0) {
            return;
        }
        final File target = new File(context.getFilesDir() + File.separator + "Achievements" + File.separator + "Achievements.zip");
        // Always requests with full access (true), whatever fullAccess holds.
        final DownloadUrlGenerator generator = new DownloadUrlGenerator(context, true);
        generator.requestDownloadUrl("Achievements/Achievements.zip", 1, url -> {
            // The Achievements folder is created before FileDownloader writes the zip into it.
            target.getParentFile().mkdirs();
            FileDownloader.getImpl().create(url).setPath(target.getAbsolutePath()).setListener(new AchievementDownloadListener(this)).start();
        });
        // Result codes are ignored here, so a refused URL reports no failure.
        generator.setProgressListener(resultCode -> {
        });
    }

    // ---- the job queue ----

    private int currentLanguage() {
        Context context = contextRef != null ? contextRef.get() : null;
        // Returns 0 without a context; jobs then use language 0.
        return context != null ? AppUtils.getLanguageId(context) : 0;
    }

    /** A job with the key of one already waiting or running is not added again. */
    public final synchronized void enqueue(Job job) {
        // Deduplicates by key against the running job and the queue; a dropped job posts nothing.
        if (running != null && running.key.equals(job.key)) {
            return;
        }
        for (Job queued : jobs) {
            if (queued.key.equals(job.key)) {
                return;
            }
        }
        jobs.add(job);
        // next is posted, not called, so fetch always starts on the main thread, and enqueue
        // returns before any download begins.
        handler.post(this::next);
    }

    private synchronized void next() {
        // Enforces one job at a time; finished posts next again once the running job is cleared.
        if (running != null || jobs.isEmpty()) {
            return;
        }
        running = jobs.remove(0);
        running.fetch();
    }

    private synchronized void finished(Job job) {
        // Clears running only if it is this job, so a job that is no longer running cannot clear
        // the current one.
        if (running == job) {
            running = null;
        }
        handler.post(this::next);
    }

    /** One download: the missing files of a list, fetched one after the other. */
    public final class Job {
        final String key;
        final int type;
        final int languageId;
        final int groupId;
        final int levelId;
        final ArrayList<String> names;
        final Runnable onDone;
        DownloadCallback languageListener;
        /**
         * Index of the file to fetch next. It survives across fetch calls, so after each build the
         * job resumes at the following name.
         */
        int index = 0;

        Job(String key, int type, int languageId, int groupId, int levelId, ArrayList<String> names, Runnable onDone) {
            this.key = key;
            this.type = type;
            this.languageId = languageId;
            this.groupId = groupId;
            this.levelId = levelId;
            this.names = names;
            this.onDone = onDone;
        }

        final void fetch() {
            Context context = contextRef != null ? contextRef.get() : null;
            if (context == null) {
                // fail acts only if this job is running, so this just ends the queue slot and
                // reports status 2.
                fail();
                return;
            }
            // Files already in the databases folder are skipped without any network request.
            while (index < names.size() && isDownloaded(names.get(index))) {
                index++;
            }
            // Also reached at once when every file is present or the list is empty.
            if (index >= names.size()) {
                complete(context);
                return;
            }
            // Overall percentage at the start of a file: with 3 names and index 1, this is 33.
            EventBus.getDefault().post(new DownloadStatusEvent(key, 3, index * 100 / names.size()));

            final String name = names.get(index);
            final File script = new File(context.getCacheDir(), name + ".sql");
            // A one-element array so that the URL callback can set it; the progress listener reads
            // it.
            final boolean[] urlReceived = {false};
            DownloadUrlGenerator generator = new DownloadUrlGenerator(context, fullAccess);
            generator.requestDownloadUrl(STORAGE_FOLDER + name + ".sql", levelId, url -> {
                urlReceived[0] = true;
                FileDownloader.getImpl().create(url).setPath(script.getAbsolutePath()).setListener(new FileDownloadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (totalBytes > 0) {
                            // Calculated in long because 100 × soFarBytes can overflow int past
                            // about 21 MB. With index 1, part 50 and 3 names, the result is (100 +
                            // 50) / 3 = 50.
                            int part = (int) (100L * soFarBytes / totalBytes);
                            EventBus.getDefault().post(new DownloadStatusEvent(key, 3, (index * 100 + part) / names.size()));
                        }
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        // Built off the main thread; the next file follows on the main thread.
                        new Thread(() -> {
                            Context ctx = contextRef != null ? contextRef.get() : null;
                            // Building fails if the context is gone; the script is deleted either
                            // way.
                            boolean built = ctx != null && install(script, ctx.getDatabasePath(name + ".db"));
                            script.delete();
                            // Back on the main thread, so index and fetch are never touched by two
                            // threads at once.
                            handler.post(() -> {
                                if (built) {
                                    index++;
                                    fetch();
                                } else {
                                    fail();
                                }
                            });
                        }).start();
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        fail();
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        // The partial script is removed before the job is reported as failed.
                        script.delete();
                        fail();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                    }
                }).start();
            });
            // A refused URL (not owned, or the backend's code) ends the job as failed.
            generator.setProgressListener(resultCode -> {
                // Posted to the main thread. fail does nothing once this job is no longer running,
                // so a late report after completion has no effect.
                if (resultCode != 0 || !urlReceived[0]) {
                    handler.post(this::fail);
                }
            });
        }

        final void complete(Context context) {
            // Type 0 jobs (items, everything, interface languages) skip marking a level as ready.
            if (type > 0) {
                new AccessChecker(context).setAccessState(languageId, type, groupId, levelId, AccessChecker.STATE_READY);
                // Clears the pending state that runPending or saveState stored under the same four
                // numbers.
                removeState(type + "_" + languageId + "_" + groupId + "_" + levelId);
                EventBus.getDefault().post(new ProgressEvent(type, 101));
            }
            // 100 is posted before the finished status (1), so listeners see a full bar first.
            EventBus.getDefault().post(new DownloadStatusEvent(key, 3, 100));
            EventBus.getDefault().post(new DownloadStatusEvent(key, 1));
            if (languageListener != null) {
                // Called with dbType 3, while startDownload(int) calls onStart with 2.
                languageListener.onComplete(3, languageId);
            }
            if (onDone != null) {
                onDone.run();
            }
            // Called last, so the next job starts only after every notification above.
            finished(this);
        }

        final void fail() {
            // Ensures one failure event and one finished call per running job, and ignores
            // callbacks that come after the job has ended.
            if (running != this) {
                return;
            }
            EventBus.getDefault().post(new DownloadStatusEvent(key, 2));
            finished(this);
        }
    }

    /**
     * Builds a content database from a downloaded script (one statement per line, ending with
     * ";"), under a temporary name that is renamed when complete.
     */
    public static boolean install(File script, File target) {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // The database is built under a temporary ".part" name and renamed only after the commit,
        // so a half-built file never sits at the target path where isDownloaded would count it.
        File temp = new File(target.getParentFile(), target.getName() + ".part");
        // Removes what is left of an earlier build that failed.
        temp.delete();
        SQLiteDatabase db = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8))) {
            db = SQLiteDatabase.openOrCreateDatabase(temp, null);
            // A single transaction means a failure partway leaves no committed statements.
            db.beginTransaction();
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and "--" lines are skipped only between statements; inside a
                // statement they are kept.
                if (statement.length() == 0 && (line.trim().isEmpty() || line.trim().startsWith("--"))) {
                    continue;
                }
                statement.append(line).append('\n');
                // A line whose trimmed text ends with ";" closes the statement: "CREATE TABLE t(",
                // "a INTEGER", ");" run as one execSQL. Text after the last ";" is never run.
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            db = null;
            // Returns the rename's result; Job treats false as a failed build.
            return temp.renameTo(target);
        } catch (IOException | RuntimeException e) {
            if (db != null) {
                // Ending the transaction without marking it successful rolls back the statements
                // already run.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            temp.delete();
            return false;
        } finally {
            // The rollback journal of the temporary file is removed whether the build succeeded or
            // failed.
            new File(temp.getPath() + "-journal").delete();
        }
    }
}
