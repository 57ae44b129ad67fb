/*
 * Runs a one-shot sync that reconciles the user's current course and native language between local
 * preferences, the local database and a remote per-user node, then moves on to course progress.
 * doInBackground seeds the Courses table when needed, refreshes challenges and registers a read on
 * the "cc" node. Its listener compares the stored "ac" and "tr" timestamps with the remote ones to
 * decide which side wins, applies the result, and chains into downloadCourseProgress, which can
 * chain into mergeCourseProgress. Most paths set the shared finished flag and report through
 * callbackHolder, and a 10-second timer reports onCancelled2 when none has. The context must be an
 * AuthActivity for the casts to work.
 */
package app.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.challenge.ChallengeRepository;
import app.dashboard4.CourseRepository;
import app.endgame.InAppNotifications;
import app.offer.PreferenceHelper;

import app.integrity.VideoTutorialManager;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import database.DatabaseProvider2;
import database.SqlDatabase;

import org.greenrobot.eventbus.EventBus;
import events.DashboardEvent;

import hi.a_2;
import hi.b_2;
import hi.d_2;
import hi.g_2;
import hi.m_2;
import hi.n_2;
import hi.q_2;

import auth.credential.x_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseSyncTask extends AsyncTask<Integer, Void, Void> {

    /**
     * Held weakly and read again with get() at every use, so once the context is collected the
     * lookups receive null and the AuthActivity casts yield null.
     */
    public WeakReference<Context> contextRef;
    /**
     * Set only by the "cc" listener, true when both a course ID and a native language other than
     * -1 were resolved; later reports from the progress steps pass this earlier value on
     * unchanged.
     */
    public boolean succeeded = false;


    /**
     * Set before every report; the 10-second timer checks it so that it stays silent once any
     * outcome has been delivered.
     */
    public boolean finished = false;

    /**
     * Marks the task finished before forwarding, so the pending timer does not send a second
     * onCancelled2.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        finished = true;
        if (callbackHolder != null && callbackHolder.callback != null) {
            callbackHolder.callback.onCancelled2();
        }
    }

    /**
     * Null until getCallbackHolder or setCallback runs; each report checks both the holder and its
     * callback, so a task with no listener still syncs but reports nothing.
     */
    public CallbackHolder callbackHolder;

    /**
     * onFinished carries the success value; onCancelled2 is used both for AsyncTask cancellation
     * and for the 10-second timeout.
     */
    public interface SyncCallback {
        void onFinished(boolean result);

        void onCancelled2();
    }

    /**
     * Reports read the callback field at the moment they fire, so a callback set or replaced after
     * execute still receives later results.
     */
    public static class CallbackHolder {
        public SyncCallback callback;
    }

    /**
     * Creates the holder on first use and returns the same instance afterwards.
     */
    public final CallbackHolder getCallbackHolder() {
        if (callbackHolder != null) return callbackHolder;
        callbackHolder = new CallbackHolder();
        return callbackHolder;
    }

    public CourseSyncTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * params[0] selects a mode: 1 lets the last local course override the remote one, and 3 keeps
     * the local course and uploads it when the local timestamp is not older. The return value is
     * always null; results arrive through the callback, not onPostExecute.
     */
    @Override
    public Void doInBackground(Integer... params) {
        // Executing with no arguments throws ArrayIndexOutOfBoundsException here.
        final int mustFillExternalTable = params[0];

        // Read before the remote listener is registered and captured as final so the listener can
        // use it later.
        final int lastCourseIDFromDB = new CourseRepository(contextRef.get()).getLastCourseId();

        SqlDatabase db = DatabaseProvider2.getInstance(contextRef.get());
        Cursor cursor = db.rawQuery("Select * from Courses");
        if (cursor != null) {
            // Only for a newly created database whose Courses table is empty is one row inserted,
            // with LanguageID 16; the cursor serves only for its count and is closed on every
            // path.
            if (db.isNewDatabase()) {
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("LanguageID", 16);
                    db.insert("Courses", null, values);
                }
            }
            cursor.close();
        }

        ChallengeRepository challengeRepository = new ChallengeRepository();
        // Runs whether or not a user is signed in.
        challengeRepository.refreshChallenges(contextRef.get(), AppUtils.getLanguageId(contextRef.get()));

        x_2 user = ((AuthActivity) contextRef.get()).getCurrentUser();
        // A user and a user language other than 0 are both required; otherwise the else branch at
        // the end reports false at once.
        if (user != null && AppUtils.getUserLanguage(contextRef.get()) != 0) {

            // Local timestamps are read once here, so the listener compares remote values with
            // what was stored when the sync began.
            final long timeStampNativeLanguageLocal = AppPreferences.getCnlTimestamp(contextRef.get(), "tr");
            final long timeStampCourseLocal = AppPreferences.getCnlTimestamp(contextRef.get(), "ac");


            d_2 shemaRef = g_2.b().f("v1");
            // Remote path users/uid/is/cc holds the current course under "ac" and the native
            // language under "tr", each with an "id" and an "ed" value.
            d_2 cnlRef = shemaRef.w("users").w(AppUtils.getCorrectUid(contextRef.get(), user)).w("is").w("cc");

            cnlRef.b(new q_2() {
                @Override
                public void a(b_2 error) {
                    finished = true;
                    if (callbackHolder != null && callbackHolder.callback != null) {
                        callbackHolder.callback.onFinished(false);
                    }
                    // A read error reports false; no local value is changed.
                    new StringBuilder().append("getUserSettings: onCancelled ").append(error.g()).append(" ").append(error.h());

                }

                @Override
                public void b(a_2 dataSnapshot) {
                    // When shouldShowUpsell is false nothing is applied and the task reports
                    // false.
                    boolean useCourses = AppUtils.shouldShowUpsell(contextRef.get());
                    if (useCourses) {
                        int courseID = -1;
                        if (dataSnapshot.g() != null && dataSnapshot.b("ac").g() != null) {
                            // If the "id" value is null, String.valueOf gives "null" and parseInt
                            // throws NumberFormatException.
                            courseID = Integer.parseInt(String.valueOf(dataSnapshot.b("ac").b("id").g()));
                            // Mode 1 with the boolean resource false prefers the local course:
                            // remote 5 and local last course 7 give 7; a local -1 keeps 5.
                            if (mustFillExternalTable == 1 && !AppUtils.isBooleanResourceTrue(contextRef.get())) {
                                if (lastCourseIDFromDB != -1) {
                                    courseID = lastCourseIDFromDB;
                                }
                            }
                        }

                        // Stays 0 when there is no remote "ac", so any nonzero local timestamp
                        // counts as newer.
                        long timeStampCourse = 0;
                        if (dataSnapshot.g() != null && dataSnapshot.b("ac").g() != null) {
                            timeStampCourse = Long.parseLong(String.valueOf(dataSnapshot.b("ac").b("ed").g()));
                        }

                        // Remote wins when the local timestamp is 0 or older: local 0 with remote
                        // 1200 stores 1200 and applies the remote course. With local 1500 the else
                        // branch still stores 1200 and applies the remote course unless the mode
                        // is 3, which instead uploads the current language ID as the course.
                        if (!(timeStampCourseLocal != 0 && timeStampCourseLocal >= timeStampCourse)) {
                            AppPreferences.setCnlTimestamp(contextRef.get(), "ac", timeStampCourse);
                            applyLoginCourse(contextRef.get(), courseID);
                        } else {
                            if (mustFillExternalTable != 3) {
                                //use downloaded current course
                                AppPreferences.setCnlTimestamp(contextRef.get(), "ac", timeStampCourse);
                                applyLoginCourse(contextRef.get(), courseID);
                            } else {
                                insertCurrentCourseId(contextRef.get(), AppUtils.getLanguageId(contextRef.get()));
                            }
                        }


                        // Both stay at their defaults, -1 and 0, when the remote has no "tr"
                        // entry.
                        int nativeLanguage = -1;
                        if (dataSnapshot.g() != null && dataSnapshot.b("tr").g() != null) {
                            nativeLanguage = Integer.parseInt(String.valueOf(dataSnapshot.b("tr").b("id").g()));
                        }

                        long timeStampLang = 0;
                        if (dataSnapshot.g() != null && dataSnapshot.b("tr").g() != null) {
                            timeStampLang = Long.parseLong(String.valueOf(dataSnapshot.b("tr").b("ed").g()));
                        }

                        // Unlike the course rule, a local timestamp that is newer or equal still
                        // applies the remote language when one exists; only a missing remote
                        // language uploads the saved language ID. In the else branch
                        // applyNativeLanguage ignores -1, so local 0 with no remote "tr" just
                        // stores timestamp 0.
                        if (timeStampNativeLanguageLocal != 0 && timeStampNativeLanguageLocal >= timeStampLang) {
                            if (nativeLanguage != -1) {
                                AppPreferences.setCnlTimestamp(contextRef.get(), "tr", timeStampLang);
                                applyNativeLanguage(contextRef.get(), nativeLanguage);
                            } else {
                                new UserDataSync().uploadNativeLanguage(contextRef.get(), AppUtils.getSavedLanguageId(contextRef.get()));
                            }
                        } else {
                            //download
                            AppPreferences.setCnlTimestamp(contextRef.get(), "tr", timeStampLang);
                            applyNativeLanguage(contextRef.get(), nativeLanguage);
                        }

                        succeeded = courseID != -1 && nativeLanguage != -1;

                        //download \ Upload course progress
                        if (!AppUtils.isBooleanResourceTrue(contextRef.get())) {
                            downloadCourseProgress(contextRef.get());
                        } else {
                            finished = true;
                            if (callbackHolder != null && callbackHolder.callback != null) {
                                callbackHolder.callback.onFinished(succeeded);
                            }
                        }
                    } else {
                        finished = true;
                        if (callbackHolder != null && callbackHolder.callback != null) {
                            callbackHolder.callback.onFinished(false);
                        }
                    }

                }
            });


            ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 10000 ms, if no report has set finished and a callback exists,
                            // the task reports onCancelled2. The null check is on the reference
                            // field, not on the context it holds.
                            if (!finished && contextRef != null && callbackHolder != null && callbackHolder.callback != null) {
                                finished = true;
                                callbackHolder.callback.onCancelled2();
                            }
                        }
                    }, 10000);
                }
            });
        } else {
            // No signed-in user or user language 0: reports false without contacting the remote
            // node and without starting the timer.
            finished = true;
            if (callbackHolder != null && callbackHolder.callback != null) {
                callbackHolder.callback.onFinished(false);
            }
        }
        // onPostExecute runs as soon as this returns, independent of the listeners, which report
        // later.
        return null;
    }

    /**
     * Reads the "cs" node, which holds one child per course ID with a state "st" and a timestamp
     * "ed". The query differs by local "cs" timestamp: 0 means a first full download, otherwise
     * only entries from that timestamp onward, capped at 100. With shouldShowUpsell false or no
     * user nothing is reported here, so when reached from doInBackground the 10-second timer
     * becomes the only report.
     */
    public final void downloadCourseProgress(final Context context) {
        if (AppUtils.shouldShowUpsell(context)) {
            x_2 user = ((AuthActivity) context).getCurrentUser();

            if (user != null) {
                final long timeStampCourseStateLocal = AppPreferences.getCnlTimestamp(context, "cs");

                d_2 shemaRef = g_2.b().f("v1");
                m_2 cosRef = shemaRef.w("users").w(AppUtils.getCorrectUid(context, user)).w("is").w("cs");

                q_2 valueEventListener = new q_2() {
                    @Override
                    public void a(b_2 error) {
                        // On a read error the earlier succeeded value is still reported.
                        new StringBuilder().append("downloadCoursesListFromFireBase: onCancelled ").append(error.g()).append(" ").append(error.h());
                        finished = true;
                        if (callbackHolder != null && callbackHolder.callback != null) {
                            callbackHolder.callback.onFinished(succeeded);
                        }

                    }

                    @Override
                    public void b(a_2 dataSnapshot) {
                        if (AppUtils.shouldShowUpsell(context)) {
                            new StringBuilder().append(dataSnapshot.toString()).append(" ");

                            // Running maximum, so the stored "cs" timestamp only moves forward:
                            // local 100 with entries at 150, 120 and 300 writes 150, then 300.
                            long localShemaTimestamp = timeStampCourseStateLocal;
                            //download, if course downloaded last time, timestamp updated
                            CourseRepository courseRepository = new CourseRepository(context);
                            if (dataSnapshot.g() != null) {
                                int languageId = AppUtils.getLanguageId(context);
                                // On a first download local courses are cleared so the result
                                // mirrors the server, and the current language course is added
                                // back straight after.
                                if (timeStampCourseStateLocal == 0) {
                                    courseRepository.clearCourses();
                                }
                                courseRepository.applyCourse(languageId);

                                // Each child key is parsed as a course ID; children without "ed"
                                // are skipped, "st" 1 adds the course and any other state removes
                                // it. A missing "st" makes parseInt throw.
                                for (a_2 snapshot : dataSnapshot.c()) {
                                    if (snapshot.e() != null) {
                                        int courseID = Integer.parseInt(snapshot.e());
                                        if (snapshot.b("ed").g() != null) {
                                            long timeStampCourse = Long.parseLong(String.valueOf(snapshot.b("ed").g()));
                                            int courseState = Integer.parseInt(String.valueOf(snapshot.b("st").g()));
                                            if (localShemaTimestamp < timeStampCourse) {
                                                localShemaTimestamp = timeStampCourse;
                                                AppPreferences.setCnlTimestamp(context, "cs", timeStampCourse);
                                            }
                                            if (courseState == 1) {
                                                courseRepository.applyCourse(courseID);
                                            } else {
                                                courseRepository.removeCourse(courseID);
                                            }
                                        }
                                    }
                                }

                                // After the loop the current language ID is passed to
                                // setOnlyCourse, as applyLoginCourse does with its course.
                                courseRepository.setOnlyCourse(languageId);
                                if (dataSnapshot.d() > 1) {
                                    new InAppNotifications().markAsRead(context, 39, 0);
                                }

                                finished = true;
                                if (callbackHolder != null && callbackHolder.callback != null) {
                                    callbackHolder.callback.onFinished(succeeded);
                                }

                            } else {
                                mergeCourseProgress(context);// nothing found on the server: merge local and remote courses
                            }
                        } else {
                            finished = true;
                            if (callbackHolder != null && callbackHolder.callback != null) {
                                callbackHolder.callback.onFinished(succeeded);
                            }
                        }
                    }
                };


                // The listener is shared, so both queries lead to the same apply, merge and report
                // logic.
                if (timeStampCourseStateLocal == 0) {
                    m_2 query = cosRef.l("st").g(1.0);
                    query.b(valueEventListener);
                } else {
                    m_2 query = cosRef.l("ed").p(timeStampCourseStateLocal).j(100);
                    query.b(valueEventListener);
                }
            }
        }
    }

    /**
     * Reconciles both directions once the server has any courses: a local course absent on the
     * server is written with state 1, and a server course absent locally is written with state 0.
     * Each write goes through saveCourseState, which also refreshes the local "cs" timestamp.
     * Nothing is reported when there is no signed-in user.
     */
    public final void mergeCourseProgress(final Context context) {
        x_2 user = ((AuthActivity) context).getCurrentUser();

        if (user != null) {
            final long timeStampCourseStateLocal = AppPreferences.getCnlTimestamp(context, "cs");

            d_2 shemaRef = g_2.b().f("v1");
            m_2 cosRef = shemaRef.w("users").w(AppUtils.getCorrectUid(context, user)).w("is").w("cs");
            m_2 query = cosRef.l("st").g(1.0);

            query.b(new q_2() {
                @Override
                public void a(b_2 error) {
                    finished = true;
                    if (callbackHolder != null && callbackHolder.callback != null) {
                        callbackHolder.callback.onFinished(succeeded);
                    }
                    new StringBuilder().append("mergeCourseOnFireBase: onCancelled ").append(error.g()).append(" ").append(error.h());
                }

                @Override
                public void b(a_2 dataSnapshot) {
                    if (AppUtils.shouldShowUpsell(context)) {
                        new StringBuilder().append("for merge: ").append(dataSnapshot.toString()).append(" ");
                        int languageId = AppUtils.getLanguageId(context);

                        if (dataSnapshot.g() != null) {
                            CourseRepository courseRepository = new CourseRepository(context);

                            //local courses
                            ArrayList<Integer> localCourses = courseRepository.getAllCourses();

                            //firebase courses
                            ArrayList<Integer> serverCourses = new ArrayList<>();


                            // Only child keys are used here; their "st" and "ed" values are
                            // ignored.
                            for (a_2 snapshot : dataSnapshot.c()) {
                                if (snapshot.e() != null) {
                                    int courseId = Integer.parseInt(snapshot.e());
                                    serverCourses.add(courseId);
                                }
                            }

                            // Example: local [3, 5] and server [5, 8] lead to saveCourseState(3,
                            // 1) and saveCourseState(8, 0); 5 is left as it is. An empty server
                            // list skips both loops.
                            if (!serverCourses.isEmpty()) {
                                for (int localCourseID : localCourses) {
                                    boolean needDelete = true;
                                    for (int serverCourseState : serverCourses) {
                                        if (localCourseID == serverCourseState) {
                                            needDelete = false;
                                            break;
                                        }
                                    }
                                    if (needDelete) {
                                        saveCourseState(localCourseID, 1);
                                    }
                                }


                                for (int serverCourseID : serverCourses) {
                                    boolean needDelete = true;
                                    for (int localCourseID : localCourses) {
                                        if (serverCourseID == localCourseID) {
                                            needDelete = false;
                                            break;
                                        }
                                    }
                                    if (needDelete) {
                                        saveCourseState(serverCourseID, 0);
                                    }
                                }


                                courseRepository.setOnlyCourse(languageId);
                            }
                        }
                    }

                    // Reached whether or not a merge ran, including when shouldShowUpsell is
                    // false, so this listener always reports once data arrives.
                    finished = true;
                    if (callbackHolder != null && callbackHolder.callback != null) {
                        callbackHolder.callback.onFinished(succeeded);
                    }

                }
            });
        }
    }


    /**
     * Does nothing unless the context is an AuthActivity with a signed-in user and
     * shouldShowUpsell true. Writes "st" and "ed" for the course in one update, then reads the
     * course node back in the completion listener, which runs whether or not the write succeeded.
     */
    public void saveCourseState(final int courseID, final int courseState) {
        if (contextRef.get() instanceof AuthActivity) {
            x_2 user = ((AuthActivity) contextRef.get()).getCurrentUser();
            if (user != null && AppUtils.shouldShowUpsell(contextRef.get())) {

                g_2 database = g_2.b();

                d_2 shemaRef = database.f("v1");
                d_2 cnlRef = shemaRef.w("users").w(AppUtils.getCorrectUid(contextRef.get(), user)).w("is").w("cs");


                Map<String, Object> callNamesUpdate = new HashMap<>();
                callNamesUpdate.put("/" + courseID + "//st/", courseState);
                callNamesUpdate.put("/" + courseID + "//ed/", n_2.a);
                cnlRef.E(callNamesUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        d_2 shemaRef = database.f("v1");

                        d_2 cnlRef = shemaRef.w("users").w(AppUtils.getCorrectUid(contextRef.get(), user)).w("is").w("cs");

                        d_2 languagePurchasedRef = cnlRef.w(String.valueOf(courseID));
                        languagePurchasedRef.b(new q_2() {
                            @Override
                            public void a(b_2 error) {
                                new StringBuilder().append("getUserSettings: onCancelled ").append(error.g()).append(" ").append(error.h());
                            }

                            @Override
                            public void b(a_2 dataSnapshot) {
                                if (AppUtils.shouldShowUpsell(contextRef.get())) {
                                    new StringBuilder().append("on courseState saved: ").append(courseID).append(" ").append(dataSnapshot.toString());
                                    ArrayList<Integer> localCourses = new ArrayList<>();

                                    // The "ed" read back is stored as the local "cs" timestamp; a
                                    // missing node leaves the timestamp unchanged.
                                    if (dataSnapshot.g() != null) {
                                        long timeStampCourse = Long.parseLong(String.valueOf(dataSnapshot.b("ed").g()));
                                        AppPreferences.setCnlTimestamp(contextRef.get(), "cs", timeStampCourse);

                                        if (courseState == 0) {
                                            localCourses.add(courseID);
                                        }
                                    }

                                }
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * Used by mode 3 to upload the local current course: writes "ac/id" and "ac/ed" under the "cc"
     * node, reads the node back after completion and stores "ac/ed" as the local "ac" timestamp.
     * Only then is the course marked active through saveCourseState, which uses contextRef rather
     * than this context.
     */
    public void insertCurrentCourseId(Context context, final int currentCourseID) {
        if (context instanceof AuthActivity) {
            x_2 user = ((AuthActivity) context).getCurrentUser();

            new StringBuilder().append("insertCurrentCourseID: ").append(currentCourseID).append(" ").append(user != null).append(" ").append(AppUtils.shouldShowUpsell(context));
            if (user != null && AppUtils.shouldShowUpsell(context)) {

                final g_2 database = g_2.b();
                d_2 shemaRef = database.f("v1");
                d_2 callNamesNodeRef = shemaRef.w("users").w(AppUtils.getCorrectUid(context, user)).w("is").w("cc");

                final Context finalContext = context;
                final x_2 finalUser = user;
                final Context finalContext1 = context;

                Map<String, Object> callNamesUpdate = new HashMap<>();
                callNamesUpdate.put("/" + "ac" + "/" + "id" + "/", currentCourseID);
                callNamesUpdate.put("/" + "ac" + "/" + "ed" + "/", n_2.a);

                callNamesNodeRef.E(callNamesUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        d_2 shemaRef = database.f("v1");
                        d_2 courseNodeRef = shemaRef.w("users").w(AppUtils.getCorrectUid(finalContext, finalUser)).w("is").w("cc");
                        courseNodeRef.b(new q_2() {
                            @Override
                            public void a(b_2 error) {
                                new StringBuilder().append("getUserSettings: onCancelled ").append(error.g()).append(" ").append(error.h());
                            }

                            @Override
                            public void b(a_2 dataSnapshot) {
                                if (AppUtils.shouldShowUpsell(finalContext1)) {
                                    if (dataSnapshot.g() != null && dataSnapshot.b("ac").g() != null) {
                                        long timeStampCourse = Long.parseLong(String.valueOf(dataSnapshot.b("ac").b("ed").g()));
                                        AppPreferences.setCnlTimestamp(finalContext1, "ac", timeStampCourse);
                                        saveCourseState(currentCourseID, 1);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * Empty hook that a subclass can override; called from onPostExecute.
     */
    public void onSyncResult(Void aVoid) {

    }

    @Override
    public void onPostExecute(Void aVoid) {
        onSyncResult(aVoid);
    }


    /**
     * When the boolean resource is true the course comes from a resource integer and is applied
     * even if it equals the current language, but only while no local courses exist; with any
     * courses it becomes -1 and nothing happens. Otherwise the course applies only when it differs
     * from the current language ID: course 14 with current 12 applies, 12 does not. Applying adds
     * the course, passes it to setOnlyCourse, resets preferences, syncs all courses, posts
     * DashboardEvent 9 and saves course counts.
     */
    public final void applyLoginCourse(Context context, int courseId) {

        boolean isCheck = false;

        if (AppUtils.isBooleanResourceTrue(context)) {
            isCheck = true;
            courseId = AppUtils.getResourceInt(context);

            if (new CourseRepository(context).countCourses() > 0) {
                courseId = -1;
                isCheck = false;
            }
        }

        if (courseId != -1) {
            if (courseId != AppUtils.getLanguageId(context) || isCheck) {
                CourseRepository repos = new CourseRepository(context);
                repos.applyCourse(courseId);

                repos.setOnlyCourse(courseId);
                AppUtils.resetPreferences(context);

                ((AuthActivity) context).syncAllCourses();

                EventBus.getDefault().post(new DashboardEvent(9));

                AppUtils.saveCourseCounts(context);
            }
        }
    }

    /**
     * A value of -1 is ignored. If the language data is already present it is handled at once;
     * otherwise a download starts and the same handling runs in onComplete. A language differing
     * from the saved one is stored, preferences and the offer are reset, and tutorials and
     * notifications reload; in every case DashboardEvent 8 is posted.
     */
    public final void applyNativeLanguage(final Context context, final int nativeLanguage) {

        if (nativeLanguage != -1) {
            boolean isFirst = true;

            StatsLauncher launcher = StatsLauncher.refreshGroupTables(context, isFirst);

            if (launcher.isLanguageDownloaded(nativeLanguage)) {
                new StringBuilder().append("languageID ").append(nativeLanguage).append(" getLanguageParent ").append(AppUtils.getSavedLanguageId(context));
                if (nativeLanguage != AppUtils.getSavedLanguageId(context)) {
                    AppPreferences.setNativeLanguageCodeFromFirebase(context, nativeLanguage);
                    AppUtils.resetPreferences(context);

                    EventBus.getDefault().post(new DashboardEvent(8));

                    new PreferenceHelper().resetOffer(context);
                    new VideoTutorialManager().loadTutorials(context);
                    new InAppNotifications().fetchNotificationsFromStorage(context);
                } else {
                    EventBus.getDefault().post(new DashboardEvent(8));
                }
            } else {
                launcher.setDownloadListener(new StatsLauncher.DownloadCallback() {
                    @Override
                    public boolean onStart(int dbType, int languageId) {
                        return false;
                    }

                    @Override
                    public boolean onComplete(int dbType, int languageId) {
                        new StringBuilder().append("languageID ").append(languageId).append(" getLanguageParent ").append(AppUtils.getSavedLanguageId(context));

                        // Compares the language ID passed to the callback with the saved one, but
                        // stores the nativeLanguage argument.
                        if (languageId != AppUtils.getSavedLanguageId(context)) {
                            AppPreferences.setNativeLanguageCodeFromFirebase(context, nativeLanguage);
                            AppUtils.resetPreferences(context);

                            EventBus.getDefault().post(new DashboardEvent(8));

                            new PreferenceHelper().resetOffer(context);
                            new VideoTutorialManager().loadTutorials(context);
                            new InAppNotifications().fetchNotificationsFromStorage(context);
                        } else {
                            EventBus.getDefault().post(new DashboardEvent(8));
                        }

                        return false;
                    }
                });
                launcher.startDownload(nativeLanguage);
            }
        }
    }

    /**
     * Creates the holder if needed; call before execute so early reports are not lost.
     */
    public void setCallback(SyncCallback callback) {
        getCallbackHolder().callback = callback;
    }


}
