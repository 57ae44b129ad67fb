/*
 * Loads a user's saved answers for one course from a remote database, turns the accepted ones into
 * progress records, and records the result in the local OldPhrases table. load checks the user and
 * setup, fills userId, courseData and settingsLoader, then starts SyncTask. SyncTask registers a
 * query whose callback may show a one-time dialog and then calls parseCycles. parseCycles hands
 * the records to ProgressTask, and when it reports back, finishCycle calls onFinished and updates
 * OldPhrases. The ProgressListener set through setListener hears each outcome: onCheck when
 * nothing is loaded, onPrepare before loading, onProgress during the write, and onFinished at the
 * end.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import hi.a_2;
import hi.b_2;
import hi.d_2;
import hi.g_2;
import hi.q_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import models.CycleRecord;

import database.DatabaseProvider2;
import database.SqlDatabase;

import auth.credential.x_2;

import app.dialogs.ActionDialog;

import courses.CourseData;

import app.dashboard4.OldPhraseTracker;
import app.dashboard4.ProgressTask;

public class ProgressLoader {
    private SyncTask loadTask;
    /**
     * Held weakly, so every callback calls get() again and may receive null once the context has
     * been collected.
     */
    private WeakReference contextRef;
    private OldPhraseTracker settingsLoader;
    private ProgressTask cycleTask;
    private boolean finished = false;
    /**
     * Once true, later snapshots in this instance are parsed without asking the user again.
     */
    private boolean premium = false;
    private CourseData courseData;

    /**
     * Gets one CycleEntry for each answer with value 1, in snapshot order, and every parse appends
     * to the same list.
     */
    private ArrayList entries = new ArrayList();
    private String userId;
    /**
     * Stays null until setListener runs, which is why every callback first checks the holder and
     * its listener.
     */
    private ListenerHolder listenerHolder;

    private static class ListenerHolder {
        ProgressListener listener;
    }

    /**
     * Cancels the running SyncTask and any ProgressTask from an earlier parse, so a new load does
     * not overlap them.
     */
    public void cancelTasks() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (cycleTask != null) {
            cycleTask.cancel(true);
        }
    }

    /**
     * The context must be an AuthActivity because of the cast below. The three ints travel to
     * doInBackground as an array in the order courseId, stage, status and are read back by index.
     */
    public void load(final Context context, final int courseId, final int stage, final int status) {
        this.contextRef = new WeakReference(context);
        x_2 courseInfo = ((AuthActivity) context).getCurrentUser();

        new StringBuilder().append(courseId).append(" ").append(stage).append(" ").append(status).append("  ").append(courseInfo != null).append(" ").append(AppUtils.shouldShowUpsell(context));

        // With no signed-in user or a false upsell check, the caller only gets onCheck, and userId
        // and the loaders keep their earlier values.
        if (courseInfo == null || !AppUtils.shouldShowUpsell(context)) {
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onCheck(courseId, stage);
            }
            return;
        }

        // doInBackground reads these fields, so they must be set before the task starts.
        this.userId = AppUtils.getCorrectUid(context, courseInfo);
        this.settingsLoader = new OldPhraseTracker();
        this.courseData = new CourseData();

        if (listenerHolder != null && listenerHolder.listener != null) {
            listenerHolder.listener.onPrepare(courseId, stage);
        }

        // The old task is cancelled while loadTask still refers to it, before the field is
        // replaced.
        cancelTasks();
        this.loadTask = new SyncTask();
        this.loadTask.execute(new Integer[]{courseId, stage, status});
    }

    private ListenerHolder getListenerHolder() {
        if (listenerHolder != null) {
            return listenerHolder;
        }
        return listenerHolder = new ListenerHolder();
    }

    private class SyncTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * Overwritten for every child parsed, accepted or not. For example, children with time 100
         * and value 1, then time 200 and value 0, leave 200, and updateStatus stores that value.
         */
        long lastTime = 0;

        @Override
        protected Void doInBackground(Integer... params) {
            final int courseId = params[0];
            final int stage = params[1];
            final int status = params[2];
            Context context = (Context) contextRef.get();

            if (AppUtils.getUserLanguage(context) != 0 && AppUtils.shouldShowUpsell(context)) {
                // The node is keyed by the userId set in load and the course key of courseId.
                d_2 reference = g_2.getInstance("https://sync-db.example").f("v_1").child(userId).child("activity").child("v_1").child(courseData.getCourseKey(courseId)).child("answers");
                q_2 listener = new q_2() {
                    @Override
                    public void onDataChange(a_2 snapshot) {
                        if (snapshot.g() != null) {
                            // Callers passing status 4, or an instance already confirmed, skip the
                            // dialog.
                            if (premium || status == 4) {
                                parseCycles(snapshot, courseId, stage);
                            } else {
                                // The old progress is offered only once; afterwards it is skipped
                                if (!AppPreferences.isOldProgressDialogShown((Context) contextRef.get())) {
                                    // The flag and the "op" value are saved before the dialog
                                    // appears, so a later load takes the onCheck branch even if
                                    // this dialog is never answered.
                                    AppPreferences.setOldProgressDialogShown((Context) contextRef.get());
                                    new UserDataSync().save((Context) contextRef.get(), "op", 1);

                                    ActionDialog dialog = new ActionDialog((Context) contextRef.get());
                                    dialog.showSimple("", "", "", "", false);
                                    dialog.setActionListeners(new ActionDialog.ActionListener() {
                                        @Override
                                        public boolean onConfirm() {
                                            premium = true;
                                            parseCycles(snapshot, courseId, stage);
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel() {
                                            if (listenerHolder != null && listenerHolder.listener != null) {
                                                ProgressListener listener = listenerHolder.listener;
                                                listener.onCheck(courseId, stage);
                                            }

                                            return false;
                                        }
                                    });
                                } else if (listenerHolder != null && listenerHolder.listener != null) {
                                    listenerHolder.listener.onCheck(courseId, stage);
                                }
                            }
                        } else {
                            // No parse happens on this path, but OldPhrases is still written with
                            // the current lastTime, which is 0 if nothing was parsed yet.
                            finishCycle(courseId, stage);
                        }

                    }

                    @Override
                    public void onCancelled(b_2 error) {
                        if (listenerHolder != null && listenerHolder.listener != null) {
                            listenerHolder.listener.onCheck(courseId, stage);
                        }

                        (new StringBuilder()).append(stage).append(" ").append(error.g()).append(" ").append(error.h());
                    }
                };
                // The stored timestamp for this course becomes part of the query on the "time"
                // key.
                long from = settingsLoader.getOldPhraseTimestamp((Context) contextRef.get(), courseId);
                reference.l("time").p(from).b(listener);
            } else if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onCheck(courseId, stage);
            }

            return null;
        }


        /**
         * Reports onFinished with the finished flag, then writes OldPhrases with the time of the
         * last child parsed.
         */
        private void finishCycle(int courseId, int stage) {
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onFinished(courseId, stage, finished);
            }

            ProgressLoader.this.updateStatus(courseId, this.lastTime);
        }

        /**
         * Builds one CycleRecord for each answer whose value is 1 and adds two more records for
         * each distinct phrase. The list then goes to ProgressTask, or, if it is empty, straight
         * to finishCycle.
         */
        private void parseCycles(a_2 snapshot, int courseId, int stage) {
            ArrayList cycles = new ArrayList();
            HashSet phraseIDs = new HashSet();
            Iterator children = snapshot.getChildren().iterator();

            while (children.hasNext()) {
                a_2 cycle = (a_2) children.next();
                // Answer keys have the form phraseId_type
                StringTokenizer tokenizer = new StringTokenizer(cycle.getKey(), "_");
                // A key "12_3" gives phraseID 12 and type 3. A key without "_" makes nextToken
                // throw, and a non-numeric part makes parseInt throw.
                int phraseID = Integer.parseInt(tokenizer.nextToken());
                int type = Integer.parseInt(tokenizer.nextToken());
                int tabIndex = AppUtils.getOffsetForType(stage, type);
                // Going through String.valueOf lets a numeric or a string value parse the same
                // way. A missing time becomes "null", and parseLong throws on it.
                this.lastTime = Long.parseLong(String.valueOf(cycle.child("time").g()));
                if (cycle.child("value").g() != null && Integer.parseInt(String.valueOf(cycle.child("value").g())) == 1) {
                    cycles.add(new CycleRecord(stage, phraseID, tabIndex, this.lastTime));
                    phraseIDs.add(phraseID);
                    ProgressLoader.this.entries.add(new ProgressLoader.CycleEntry(phraseID, tabIndex, this.lastTime));
                }
            }

            new StringBuilder().append("End Cycle ").append(this.lastTime);
            // The HashSet adds the extra 301 and 312 records once per phrase. Answers 12_1 and
            // 12_2 give two records plus two extras, four in total.
            if (!cycles.isEmpty()) {
                Iterator ids = phraseIDs.iterator();

                while (ids.hasNext()) {
                    int id = (Integer) ids.next();
                    cycles.add(new CycleRecord(stage, id, 301, 0L));
                    cycles.add(new CycleRecord(stage, id, 312, 0L));
                }

                ProgressLoader.this.cycleTask = new ProgressTask((Context) contextRef.get(), courseId, cycles, false);
                ProgressLoader.this.cycleTask.setListener(new ProgressTask.ProgressListener() {
                    @Override
                    public void onStart() {
                        // ProgressTask calls this after the records are written, so onFinished
                        // and the OldPhrases update follow them.
                        SyncTask.this.finishCycle(courseId, stage);
                    }

                    @Override
                    public void onProgress(int val) {
                        // Forwards ProgressTask's progress value unchanged to the caller's
                        // listener.
                        if (listenerHolder != null) {
                            listenerHolder.listener.onProgress(val);
                        }
                    }
                });
                ProgressLoader.this.cycleTask.execute(new Void[0]);
            } else {
                this.finishCycle(courseId, stage);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Works as an upsert: it updates the row for courseId and inserts the same values only when no
     * row matched, always with status 3 and the given time.
     */
    private void updateStatus(int courseId, long time) {
        SqlDatabase database = DatabaseProvider2.getDatabase((Context) this.contextRef.get());
        ContentValues values = new ContentValues();
        values.put("courseID", courseId);
        values.put("lastTimestamp", time);
        values.put("status", 3);
        int rowsUpdated = database.update("OldPhrases", values, "courseID = ? ", new String[]{String.valueOf(courseId)});
        if (rowsUpdated == 0) {
            database.insert("OldPhrases", (String) null, values);
        }

    }

    public void setListener(ProgressListener listener) {
        getListenerHolder().listener = listener;
    }

    /**
     * parseCycles passes the tab index into the stage field.
     */
    public static class CycleEntry {
        public final int phraseId;
        public final int stage;
        public final long timestamp;

        public CycleEntry(int phraseId, int stage, long timestamp) {
            this.phraseId = phraseId;
            this.stage = stage;
            this.timestamp = timestamp;
        }

    }

    /**
     * The boolean results of these callbacks are ignored by every caller in this class.
     */
    public interface ProgressListener {
        boolean onCheck(int courseId, int stage);

        boolean onPrepare(int courseId, int stage);

        boolean onFinished(int courseId, int stage, boolean finished);

        void onProgress(int progress);
    }
}
