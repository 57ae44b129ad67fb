/*
 * Uploads the changed local progress rows of one language and course type, then clears their
 * change marks. doInBackground checks its parameters, the signed-in user and the settings, builds
 * the course path, and hands off to uploadTopics for appId 1 or to uploadItems otherwise. Each
 * upload reads the marked rows into one map of slash-separated keys, reports progress, waits for a
 * single updateChildren write, and only after that clears the marks and sets changed. languageId,
 * appId and changed are written on the background thread and read by the main-thread callbacks.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import auth.credential.x_2;
import database.DatabaseProvider2;
import database.SqlDatabase;
import hi.d_2;
import hi.g_2;
import hi.n_2;

/**
 * The transfer step of a progress sync: after the cloud progress of a course type was merged into
 * the local tables (CourseSyncManager.startTransfer), or after play changed local rows
 * (ProgressTask, WordProgressSync: execute(languageId, appId, 3)), the rows marked changed = 1 are
 * written to the user's cloud progress v1/users/&lt;uid&gt;/cs/&lt;language&gt;/&lt;app&gt;, in the form
 * CourseSyncManager reads back: words and phrases under si/&lt;p_WP_ID&gt; (ed edit time, cg the games
 * answered right, kn {hd, ed} known flag, pa {cy, ed, st} learning cycle, ld learned day), the
 * alphabet under sp/&lt;topic&gt;_&lt;subtopic&gt; (pr progress, ed). Written rows are marked unchanged
 * (changed 0, sync bits in timestamp cleared). Params: languageId, appId, mode. Only a signed-in
 * user with the cloud sync allowed (AppUtils.shouldShowUpsell) and a connection uploads; otherwise
 * the listener hears onCancelled.
 */
public class DownloadTask extends AsyncTask<Integer, Integer, Boolean> {

    /**
     * This task never reads the boolean return values of these callbacks.
     */
    public interface DownloadTaskListener {
        boolean onProgress(int courseId, int tabId);

        boolean onDownloaded(int courseId, int tabId, boolean isChanged);

        boolean onCancelled(int courseId, int tabId);
    }

    public final WeakReference<Context> contextRef;
    public DownloadTaskListener listener;
    public int languageId;
    public int appId;
    public int mode;
    /**
     * Becomes true only after a write succeeds. When no rows were marked, it stays false, and
     * onDownloaded reports nothing changed.
     */
    public boolean changed = false;

    public DownloadTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        Context context = contextRef.get();
        // These early returns happen before the fields are set, so onCancelled then receives
        // languageId 0 and appId 0.
        if (context == null || params == null || params.length < 3) {
            return false;
        }
        languageId = params[0];
        appId = params[1];
        mode = params[2];
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || !AppUtils.shouldShowUpsell(context) || AppUtils.getUserLanguage(context) == 0) {
            return false;
        }
        d_2 courseRef = g_2.getInstance().getReference("v1").child("users").child(AppUtils.getCorrectUid(context, user))
                .child("cs").child(String.valueOf(languageId)).child(String.valueOf(appId));
        SqlDatabase db = DatabaseProvider2.getInstance(context);
        try {
            // An exception from the query or from the awaited write becomes false. The reset
            // statements come after the write, so the rows stay marked and the next run sends them
            // again.
            return appId == 1 ? uploadTopics(db, courseRef.child("sp")) : uploadItems(db, courseRef.child("si"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Changed word/phrase rows, each under its p_WP_ID. */
    public final boolean uploadItems(SqlDatabase db, d_2 itemsRef) throws Exception {
        // appId 2 reads the words table, and any other value (for example 3) reads the phrases
        // table.
        String table = appId == 2 ? "progressWords" : "progressPhrases";
        Cursor cursor = db.rawQuery("Select p_WP_ID, gamesBestAnswerStatus, activityState, activityCorrectAnswerDate, activityCycle,"
                + " isKnow, knowEd, learnedDay from " + table + " where languageID = ? and changed = 1", new String[]{String.valueOf(languageId)});
        if (cursor == null) {
            return false;
        }
        Map<String, Object> updates = new HashMap<>();
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<Integer> gameIds = AppUtils.getGameIds(appId);
        while (cursor.moveToNext()) {
            int wpId = cursor.getInt(0);
            // Rows with a non-positive id are skipped and are not added to ids, so they stay
            // marked as changed.
            if (wpId <= 0) {
                continue;
            }
            int best = cursor.getInt(1);
            // A key such as "42/ed" holds the item id and the child name together, so one
            // updateChildren call writes every row under its own item node.
            String key = wpId + "/";
            updates.put(key + "ed", n_2.TIMESTAMP);
            // Example: if game 7 has category flag 4 and best is 6 (binary 110), then 4 & 6 is
            // nonzero and cg/7 becomes 1. A game with flag 1 gives 0 and nothing is written for
            // it.
            for (Integer gameId : gameIds) {
                if ((AppUtils.getCategoryFlag(appId, gameId) & best) != 0) {
                    updates.put(key + "cg/" + gameId, 1);
                }
            }
            // The pa node is sent only when activityCycle (column 4) is positive. Its ed comes
            // from activityCorrectAnswerDate (column 3) and its st from activityState (column 2).
            if (cursor.getInt(4) > 0) {
                updates.put(key + "pa/cy", cursor.getInt(4));
                updates.put(key + "pa/ed", cursor.getLong(3));
                updates.put(key + "pa/st", cursor.getInt(2));
            }
            // The kn node depends on the edit time knowEd, not on isKnow, so a known flag whose
            // edit time is 0 is not sent.
            if (cursor.getLong(6) > 0) {
                updates.put(key + "kn/hd", cursor.getInt(5));
                updates.put(key + "kn/ed", cursor.getLong(6));
            }
            if (cursor.getLong(7) > 0) {
                updates.put(key + "ld", cursor.getLong(7));
            }
            ids.add(wpId);
        }
        cursor.close();
        // With nothing to upload, the method reports success without writing anything.
        if (ids.isEmpty()) {
            return true;
        }
        // The value 50 is not read; onProgressUpdate only calls listener.onProgress.
        publishProgress(50);
        // Tasks.await blocks this background thread until the write completes and throws if it
        // fails, which skips the resets below.
        Tasks.await(itemsRef.updateChildren(updates));
        for (Integer id : ids) {
            db.execSql("update " + table + " set changed = 0, timestamp = 0 where languageID = ? and p_WP_ID = ?", new Object[]{languageId, id});
        }
        changed = true;
        return true;
    }

    /** Changed alphabet rows, one node per topic and subtopic. */
    public final boolean uploadTopics(SqlDatabase db, d_2 topicsRef) throws Exception {
        // Rows are grouped by topic and subtopic, and the highest progress and time are taken.
        // Example: topic 3, subtopic 1 with progress 0.4 and 0.7 becomes the key "3_1/pr" with the
        // value 0.7.
        Cursor cursor = db.rawQuery("Select TopicID, SubtopicID, max(Progress), max(DataTime) from progressAbc where languageID = ? and changed = 1"
                + " group by TopicID, SubtopicID", new String[]{String.valueOf(languageId)});
        if (cursor == null) {
            return false;
        }
        Map<String, Object> updates = new HashMap<>();
        while (cursor.moveToNext()) {
            String key = cursor.getInt(0) + "_" + cursor.getInt(1) + "/";
            updates.put(key + "pr", cursor.getFloat(2));
            // The cast keeps the conditional's type Object, so the boxed long and n_2.TIMESTAMP
            // both fit the map.
            updates.put(key + "ed", cursor.getLong(3) > 0 ? (Object) cursor.getLong(3) : n_2.TIMESTAMP);
        }
        cursor.close();
        if (updates.isEmpty()) {
            return true;
        }
        publishProgress(50);
        Tasks.await(topicsRef.updateChildren(updates));
        // Clears the mark on every changed row of the language in one statement, not row by row.
        db.execSql("update progressAbc set changed = 0 where languageID = ? and changed = 1", new Object[]{languageId});
        changed = true;
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(languageId, appId);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener == null) {
            return;
        }
        // A null result counts as failure, the same as false.
        if (result != null && result) {
            listener.onDownloaded(languageId, appId, changed);
        } else {
            listener.onCancelled(languageId, appId);
        }
    }
}
