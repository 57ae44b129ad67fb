/*
 * Records how long each course is used per day and keeps a per-course streak, all in SQLite. Time
 * is written to two tables: inAppDuration, keyed by day, and inGameDuration, where each day takes
 * a cycle slot from 1 to 90 that is reused after wrap-around. The streak lives in a row holding
 * best, last, last_day and total_d. addDuration writes both tables and then updates the streak,
 * and the sync helpers read rows with sync = 0 and later set them to 1. The bulk insert methods
 * replace rows on background threads and then go on to checkDurationMigration or
 * migrateUnmigratedCourses, which rebuild inGameDuration slots from inAppDuration history and call
 * saveStreak. Two AsyncTask subclasses turn the stored days into DayItem rows for the current
 * week, and WeekStreakTask also stores streak figures in AppPreferences, which saveStreak merges
 * into the streak table.
 */
package app.dashboard4;

import org.greenrobot.eventbus.EventBus;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import database.DatabaseProvider;
import database.SqlDatabase;
import app.items.DayItem;
import events.ActionEvent;
import app.integrity.AchievementManager;
import app.integrity.ConfigLoader;
import app.resources.ResourceIds;
import app.sync.UserDataSync;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Apart from the listener holder, no state is kept between calls; each method fetches the database
 * from DatabaseProvider when it runs.
 */
public class DurationManager{
    /**
     * Receives the current-week DayItem list that loadWeekStreaks gets from WeekLoadTask.
     */
    public interface StreakListener{
        void onStreakChanged(ArrayList<DayItem> days);
    }

    /**
     * Mutable box around the listener, so the anonymous callback in loadWeekStreaks reads whatever
     * listener is set when the result arrives.
     */
    public static class StreakListenerHolder{
        public StreakListener listener;
    }

    /**
     * Stays null until ensureHolder or setStreakListener runs; loadWeekStreaks checks for null and
     * drops the result when no listener was ever set.
     */
    public DurationManager.StreakListenerHolder holder;

    /**
     * Creates the holder on first use and returns the same instance after that, so a listener set
     * earlier is kept.
     */
    public DurationManager.StreakListenerHolder ensureHolder(){
        if (holder == null) {
            holder = new DurationManager.StreakListenerHolder();
        }

        return holder;
    }

    /**
     * Rebuilds a course's inGameDuration slots from its whole inAppDuration history. It starts at
     * the earliest recorded day and builds one entry per day up to now. Only days with positive
     * time get a slot, numbered in order. Everything before the insert runs on the calling thread;
     * insertInGameDurations then writes the rows on its own thread.
     */
    public final void migrateDurations(final Context context, int courseId){
        ArrayList<long[]> newDurations = new ArrayList<>();

        DurationManager.WeekStreakTask weekStreakTask = new DurationManager.WeekStreakTask(context, courseId);
        // When the course has no inAppDuration day above zero, findFirstDayTime returns the
        // current time, so the list covers only today.
        long firstDay = weekStreakTask.findFirstDayTime(context, courseId);

        // Each entry is {start-of-day millis, largest inAppDuration duration for that day or 0}.
        ArrayList<long[]> weekDayDurations = weekStreakTask.buildWeekList(context, courseId, firstDay, AppUtils.getTrueTimeMillis());

        if(!weekDayDurations.isEmpty()){
            ArrayList<long[]> migrateDurations = new ArrayList<>();

            // cycles wrap around after 90 entries
            int cycle = 1;
            // Worked example: 95 active days get cycles 1 to 90 and then 1 to 5. Because the list
            // is trimmed to 90, the first five days are dropped, and the kept rows (cycles 6 to
            // 90, then 1 to 5) have distinct cycle numbers.
            for(int i = 0; i < weekDayDurations.size(); i++) {
                // Days with no time neither get a row nor move the cycle on, so slots are consumed
                // only by active days.
                if (weekDayDurations.get(i)[1] > 0) {
                    // The layout {courseID, cycle, day number, duration} matches the bind order in
                    // insertInGameDurations.
                    migrateDurations.add(new long[]{courseId, cycle, AppUtils.millisToDays(weekDayDurations.get(i)[0]), weekDayDurations.get(i)[1]});
                    cycle++;
                }

                // The cycle can only reach 91 right after an add, and it wraps before the next
                // entry uses it.
                if (cycle > 90) {
                    cycle = 1;
                }

                // At most one entry is added per pass, so removing a single oldest entry keeps the
                // list at 90.
                if (migrateDurations.size() > 90) {
                    migrateDurations.remove(0);
                }
            }

            if (!migrateDurations.isEmpty()) {
                newDurations.addAll(migrateDurations);
            }
        }

        if (!newDurations.isEmpty()) {
            // Passing null as the in-app list makes the follow-up checkDurationMigration return at
            // once. Timestamp 0 writes the rows with sync = 0 and leaves the "ds_d" timestamp
            // untouched.
            insertInGameDurations(context,null, newDurations, 0);
        }
    }

    /**
     * Recomputes and stores a course's streak. WeekStreakTask runs in full-history mode and writes
     * fresh figures to AppPreferences, and the callback then merges those preferences with the
     * database row. The callback runs only after the background work finishes, on the main thread
     * as AsyncTask delivers it.
     */
    public void saveStreak(final Context context, final int courseId){
        DurationManager.WeekStreakTask loadTask = new DurationManager.WeekStreakTask(context, courseId);

        loadTask.setListener(new DurationManager.WeekStreakTask.WeekStreakListener() {
            @Override
            public void onResult(ArrayList<DayItem> days) {
                // getStreak has already set the current streak to 0 when last_day is older than
                // yesterday.
                int[] streak = getStreak(context, courseId);
                int total_d = AppPreferences.getBestStreakTotalDuration(context, courseId);
                int best = AppPreferences.getBestStreakBest(context, courseId);
                int last = AppPreferences.getBestStreakCurrent(context, courseId);
                long last_day = AppPreferences.getBestStreakLastDay(context, courseId);

                // Keeps the larger of the stored and the preference best streak, so best cannot
                // drop here.
                if(best >= streak[0]){
                    streak[0] = best;
                }

                // The preference current streak replaces the database one only when it is longer
                // and its last day compares greater; that last day is stored in millis and is
                // turned into a day number before it is saved.
                if(last > streak[1] && last_day > streak[2]){
                    streak[1] = last;
                    streak[2] = AppUtils.millisToDays(last_day);
                }

                // The total is likewise only raised, never lowered.
                if(total_d > streak[3]){
                    streak[3] = total_d;
                }
                new StringBuilder().append("saveStreak: ").append(streak[0]).append(" ").append(streak[1]).append(" ").append(streak[2]).append(", ").append(AppUtils.getTodayDayIndex());
                new StringBuilder().append("saveStreak from migration: ").append(streak[0]).append(" ").append(streak[1]).append(" ").append(streak[2]).append(" ").append(streak[3]).append(" ").append(total_d);

                // Writes with sync 0 so the row counts as unsynced; saveStreakValues merges once
                // more with the database row before writing.
                saveStreakValues(context, courseId, streak, 0);
                new UserDataSync().notifyCourseUpdated(context, courseId);
                // Posts an ActionEvent with code 200 on the default EventBus after the streak row
                // is written.
                EventBus.getDefault().post(new ActionEvent(200));

                new AchievementManager().downgradeAchievement(context, courseId, 3);
                new AchievementManager().downgradeAchievement(context, courseId, 4);
            }
        });

        // false selects the full-history branch of doInBackground, which is the only branch that
        // writes the preference figures read above.
        loadTask.execute(false);
    }

    /**
     * Picks today's cycle slot from the row with the latest day. Its cycle is reused when that day
     * is today, and otherwise the next cycle is taken, wrapping 90 back to 1. Example: latest row
     * is cycle 90 on yesterday, which gives 91 and then 1. When the course has no rows, the result
     * is 1.
     */
    public final int getNextCycle(Context context, int courseId){
        SqlDatabase db = DatabaseProvider.getDatabase(context);

        String query = "Select cycle, day from inGameDuration where courseID = " + courseId + " order by day DESC Limit 1";
        Cursor cur = db.rawQuery(query);
        int cycle = 1;

        if(cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                cycle = cur.getInt(0);

                if(cur.getInt(1) != AppUtils.getTodayDayIndex()){
                    cycle++;
                }

                if(cycle > 90){
                    cycle = 1;
                }
            }
            cur.close();
        }

        return cycle;
    }

    /**
     * Like getNextCycle, but it uses the latest row on or before day `to`. SQLite takes the bare
     * cycle column from the same row that gives Max(day). Example: with to = 100 and the latest
     * earlier row being day 98 with cycle 7, the result is 8; if day 100 already holds cycle 7,
     * the result stays 7 so that row is rewritten.
     */
    public final int getCycleUpTo(Context context,int courseId, int to){
        SqlDatabase db = DatabaseProvider.getDatabase(context);

        String query = "Select cycle, Max(day) from inGameDuration where courseID = " + courseId + " and day <= " + to;
        Cursor cur = db.rawQuery(query);
        int cycle = 1;

        if(cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                cycle = cur.getInt(0);

                if(to != cur.getInt(1)){
                    cycle++;
                }

                if(cycle > 90){
                    cycle = 1;
                }
            }
            cur.close();
        }

        return cycle;
    }

    /**
     * Adds one session to today's totals. The in-app table gets the session first, with its own
     * one-hour cap. The amount is then capped at 3600000 ms for the in-game table and the streak.
     * Example: a 5400000 ms session adds 3600000 ms to today's in-game total and 3600 seconds to
     * total_d.
     */
    public void addDuration(final Context context, int courseId, long duration){
        DurationManager.WeekStreakTask durationTask = new DurationManager.WeekStreakTask(context, courseId);
        durationTask.addInAppDuration(context, courseId, duration);

        if (duration > 3600000L) {
            duration = 3600000L;
        }

        long day = AppUtils.getTodayDayIndex();
        SqlDatabase db = DatabaseProvider.getDatabase(context);
        ContentValues values = new ContentValues();

        // The new value is today's stored total plus the session; getDurationForDay gives 0 when
        // today has no row.
        long dayDuration = getDurationForDay(context, courseId, AppUtils.getTrueTimeMillis()) + duration;
        values.put("duration", dayDuration);
        values.put("sync", 0);
        int state = 0;
        // The common case is that today already has a row, and this update changes only its
        // duration and sync.
        state = db.update("inGameDuration", values, "courseID=? and day =? ", new String[]{String.valueOf(courseId), String.valueOf(day)});

        if (state == 0) {
            // Today has no row yet, so the slot from getNextCycle is taken over. A slot that
            // already holds an older day after wrap-around is overwritten with today's day and
            // total instead of a new row being added.
            int cycle = getNextCycle(context, courseId);
            values.put("day", day);
            state = db.update("inGameDuration", values, "courseID=? and cycle =?", new String[]{String.valueOf(courseId), String.valueOf(cycle)});

            // The slot did not exist either, so a full row is inserted; day is set again here
            // because the first update attempt put no day into values.
            if (state == 0) {
                values.put("courseID", courseId);
                values.put("cycle", cycle);
                values.put("day", day);
                db.insert("inGameDuration", null, values);
            }
        }

        // Milliseconds become whole seconds with truncation, for example 1999 ms adds 1 second to
        // total_d.
        addStreak(context, courseId, (int) (duration / 1000));

        new UserDataSync().notifyCourseUpdated(context, courseId);
    }

    /**
     * Calls WeekLoadTask.loadDayDurations directly on the calling thread without running the task.
     * The course comes from AppUtils.getLanguageId inside that method, not from a parameter.
     */
    public ArrayList<long[]> getWeekDurations(Context context, long startTime, long endTime){
        DurationManager.WeekLoadTask weekDistributionManager = new DurationManager.WeekLoadTask(context);

        ArrayList<long[]> list = weekDistributionManager.loadDayDurations(context, startTime, endTime);

        return list;
    }

    /** In-game time of a day given as a day number (AppUtils.getCurrentDay), as getDurationForDay. */
    public long getDuration(Context context, int courseID, long day){
        return getDurationForDay(context, courseID, AppUtils.getDaysInMillis((int) day));
    }

    /**
     * Converts the time to a day number and reads that day's inGameDuration total; it returns 0
     * when the course has no row for the day.
     */
    public long getDurationForDay(Context context, int courseID, long time){
        SqlDatabase db = DatabaseProvider.getDatabase(context);
        long value = 0;

        String query = "Select duration from inGameDuration where courseID = " + courseID + " and day = " + AppUtils.millisToDays(time) + " Limit 1";
        Cursor cur = db.rawQuery(query);

        if(cur != null){
            if(cur.getCount() > 0){
                cur.moveToFirst();
                value = cur.getLong(0);
            }

            cur.close();
        }

        new StringBuilder().append(time).append(" ").append(AppUtils.millisToDays(time));
        return value;
    }

    /**
     * Each entry is {courseID, day, duration}. On a new thread, one transaction deletes the
     * matching rows and a second transaction inserts them with sync = 1. Afterwards the timestamp
     * is stored under "gd" and migrateUnmigratedCourses runs. A null or empty list does nothing,
     * and no timestamp is stored in that case.
     */
    public void insertInAppDurations(final Context context, final ArrayList<long[]> migratedDurations, final long timestamp){
        new StringBuilder().append("insertDurationList: ").append(timestamp).append(" ").append(migratedDurations != null && !migratedDurations.isEmpty());

        if(migratedDurations != null && !migratedDurations.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        SqlDatabase db = DatabaseProvider.getDatabase(context);

                        try {
                            // The statement is compiled once and rebound for each entry, and all
                            // deletes share one transaction.
                            SQLiteStatement st = db.db.compileStatement("DELETE FROM inAppDuration WHERE courseID = ? AND day = ?");

                            db.db.beginTransaction();
                            for (long[] val : migratedDurations) {
                                st.clearBindings();
                                st.bindLong(1, val[0]);
                                st.bindLong(2, val[1]);

                                st.execute();
                            }

                            db.db.setTransactionSuccessful();
                        } finally {
                            // The insert phase sits in this finally block, so it runs even when
                            // the delete transaction ended without setTransactionSuccessful and
                            // was rolled back.
                            db.db.endTransaction();
                            try {

                                SQLiteStatement st = db.db.compileStatement("INSERT INTO inAppDuration (courseID, day, duration, sync) Values (?,?,?,?)");

                                db.db.beginTransaction();
                                for (long[] val : migratedDurations) {
                                    st.clearBindings();
                                    st.bindLong(1, val[0]);
                                    st.bindLong(2, val[1]);
                                    st.bindLong(3, val[2]);
                                    // Rows from this list are written as already synced, so
                                    // getUnsyncedInAppDurations does not return them.
                                    st.bindLong(4, 1);

                                    st.execute();
                                }

                                db.db.setTransactionSuccessful();
                            } finally {
                                // The timestamp and the migration below run whether or not the
                                // insert transaction committed.
                                db.db.endTransaction();

                                AppPreferences.setCnlTimestamp(context, "gd", timestamp);

                                // Courses that now have inAppDuration rows but no inGameDuration
                                // rows get their slots built from scratch.
                                migrateUnmigratedCourses(context);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    /**
     * Each in-game entry is {courseID, cycle, day, duration}. Rows are deleted by (courseID,
     * cycle) and then reinserted, so an entry replaces whatever day that slot held. Rows get sync
     * = 1 only when timestamp is above 0, and only then is "ds_d" stored. After the inserts,
     * checkDurationMigration gets the in-app list; when there are no in-game entries, it is called
     * directly from the calling thread.
     */
    public void insertInGameDurations(final Context context, final ArrayList<long[]> migratedDurations, final ArrayList<long[]> migratedInGameDurations, final long timestamp){
        if(migratedInGameDurations != null && !migratedInGameDurations.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        SqlDatabase db = DatabaseProvider.getDatabase(context);

                        try {
                            SQLiteStatement st = db.db.compileStatement("DELETE FROM inGameDuration WHERE courseID = ? AND cycle = ?");

                            db.db.beginTransaction();
                            for (long[] val : migratedInGameDurations) {
                                st.clearBindings();
                                st.bindLong(1, val[0]);
                                st.bindLong(2, val[1]);

                                st.execute();
                            }

                            db.db.setTransactionSuccessful();
                        } finally {
                            // endTransaction is called only when a transaction is open, so it is
                            // not called when compileStatement threw before beginTransaction.
                            if (db.db.inTransaction()) {
                                db.db.endTransaction();
                            }

                            try {

                                SQLiteStatement st = db.db.compileStatement("INSERT INTO inGameDuration (courseID, cycle, day, duration, sync) Values (?,?,?,?,?)");

                                db.db.beginTransaction();
                                for (long[] val : migratedInGameDurations) {
                                    st.clearBindings();
                                    st.bindLong(1, val[0]);
                                    st.bindLong(2, val[1]);
                                    st.bindLong(3, val[2]);
                                    st.bindLong(4, val[3]);
                                    // A positive timestamp marks the rows as already synced; 0
                                    // leaves them for getUnsyncedInGameDurations.
                                    st.bindLong(5, timestamp > 0? 1: 0);

                                    st.execute();
                                }

                                db.db.setTransactionSuccessful();
                            } finally {
                                // This has the same guard as in the delete phase, so a failure
                                // before beginTransaction does not lead to an endTransaction with
                                // no open transaction.
                                if (db.db.inTransaction()) {
                                    db.db.endTransaction();
                                }

                                if(timestamp > 0) {
                                    AppPreferences.setCnlTimestamp(context, "ds_d", timestamp);
                                }


                                // This runs after the inserts, so the inGameDuration row count it
                                // checks already includes the rows written here.
                                checkDurationMigration(context,migratedDurations);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }else checkDurationMigration(context,migratedDurations);
    }

    /**
     * Handles in-app entries of the form {courseID, day, ...}, one course at a time. A course that
     * already has inGameDuration rows is rebuilt from the earliest day in the list onward, with
     * cycle numbers continuing from getCycleUpTo; any other course gets a full migrateDurations.
     * Each course then gets saveStreak.
     */
    public void checkDurationMigration(final Context context, final ArrayList<long[]> migratedDurations){
        if(migratedDurations == null || migratedDurations.isEmpty()){
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    SqlDatabase db = DatabaseProvider.getDatabase(context);

                    ArrayList<Integer> listOfCoursesWithMigration = new ArrayList<>();
                    for(long[] data: migratedDurations){
                        // Collects each course once, in the order it first appears.
                        if(!listOfCoursesWithMigration.isEmpty() && listOfCoursesWithMigration.contains((int) data[0])){
                            continue;
                        }

                        listOfCoursesWithMigration.add((int) data[0]);
                    }

                    if(!listOfCoursesWithMigration.isEmpty()){
                        for(int courseId: listOfCoursesWithMigration){
                            boolean dataExist = false;
                            Cursor c = db.rawQuery("Select count() from inGameDuration where courseID = " + courseId);

                            if(c != null){
                                if(c.getCount() > 0){
                                    c.moveToFirst();

                                    // A course counts as having in-game data when at least one
                                    // inGameDuration row exists for it.
                                    if(c.getInt(0) > 0){
                                        dataExist = true;
                                    }
                                }

                                c.close();
                            }

                            if(dataExist){
                                long lastNotMigratedDay = 0;
                                // Finds the course's earliest day in the list; for example, days
                                // 19000, 18995 and 19002 give 18995. The value 0 means no day has
                                // been found yet.
                                for(long[] data: migratedDurations){
                                    if(data[0] != courseId){
                                        continue;
                                    }

                                    if(lastNotMigratedDay == 0 || lastNotMigratedDay > data[1]){
                                        lastNotMigratedDay = (int) data[1];
                                    }
                                }

                                if(lastNotMigratedDay > 0){
                                    //migrate from the first available migration day
                                    ArrayList<long[]> dayDurations;

                                    DurationManager.WeekStreakTask weekStreakTask = new DurationManager.WeekStreakTask(context, courseId);
                                    // The earliest day number is turned back into millis to start
                                    // the per-day list.
                                    long firstDay = AppUtils.getDaysInMillis((int) lastNotMigratedDay) ;
                                    dayDurations = weekStreakTask.buildWeekList(context, courseId, firstDay, AppUtils.getTrueTimeMillis());

                                    if(!dayDurations.isEmpty()){
                                        ArrayList<long[]> migrateDurations = new ArrayList<>();
                                        // The first cycle comes from the list's first day, so a
                                        // day that already has a row keeps its slot and the
                                        // following days go on from it.
                                        int cycle = getCycleUpTo(context,courseId, AppUtils.millisToDays(dayDurations.get(0)[0]));

                                        for(int i = 0; i < dayDurations.size(); i++) {
                                            // As in migrateDurations, only days with positive time
                                            // take a slot and move the cycle on.
                                            if (dayDurations.get(i)[1] > 0) {
                                                int day = (int) AppUtils.millisToDays(dayDurations.get(i)[0]);
                                                migrateDurations.add(new long[]{courseId, cycle, day, dayDurations.get(i)[1]});
                                                new StringBuilder().append("v2: migrate, ").append(courseId).append(" ").append(cycle).append(" ").append(day)
                                                        .append(" ").append(dayDurations.get(i)[1]).append(", timeSize: ").append(dayDurations.size()).append(", size: ").append(migrateDurations.size());
                                                cycle++;
                                            }

                                            if (cycle > 90) {
                                                cycle = 1;
                                            }

                                            if (migrateDurations.size() > 90) {
                                                migrateDurations.remove(0);
                                            }
                                        }

                                        if (!migrateDurations.isEmpty()) {
                                            // null as the in-app list ends the chain, so this
                                            // rewrite does not start another
                                            // checkDurationMigration.
                                            insertInGameDurations(context,null, migrateDurations, 0);
                                        }
                                    }
                                }
                            }else{
                                migrateDurations(context,courseId);
                            }

                            // saveStreak runs for every course in the list, whichever branch was
                            // taken.
                            saveStreak(context,courseId);
                        }
                    }
                } catch (Exception e){

                }

            }
        }.start();
    }

    /**
     * On a new thread, finds courses that have inAppDuration rows but none in inGameDuration.
     * GROUP BY returns each such course once. Each course gets a full slot rebuild and a streak
     * save.
     */
    public void migrateUnmigratedCourses(final Context context){
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<Integer> userCourses = new ArrayList<>();
                    SqlDatabase db = DatabaseProvider.getDatabase(context);

                    String query = "Select courseID from inAppDuration where courseID not in (Select courseID from inGameDuration) GROUP by courseID";
                    Cursor uC = db.rawQuery(query);


                    if(uC != null){

                        if(uC.getCount() > 0){
                            uC.moveToFirst();

                            while (!uC.isAfterLast()){
                                int courseId = uC.getInt(0);
                                userCourses.add(courseId);

                                uC.moveToNext();
                            }
                        }
                        uC.close();
                    }

                    if (!userCourses.isEmpty()) {
                        for (int i = 0; i < userCourses.size(); i++) {
                            migrateDurations(context, userCourses.get(i));
                            saveStreak(context,userCourses.get(i));
                        }
                    }
                } catch (Exception e){

                }

            }
        }.start();
    }

    /**
     * Sets sync = 1 on one day's inAppDuration rows through WeekStreakTask.
     */
    public void markInAppDaySynced(final Context context, final int courseId, final int day){
        DurationManager.WeekStreakTask weekStreakTask = new DurationManager.WeekStreakTask(context, courseId);
        weekStreakTask.markDaySynced(context, courseId, day);
    }

    /**
     * Sets sync = 1 on the inGameDuration row of one course and cycle.
     */
    public void markInGameCycleSynced(Context context, int courseId, int cycle){
        SqlDatabase db = DatabaseProvider.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sync", 1);

        db.update("inGameDuration", cv, "courseID=? AND cycle=?",
                new String[]{ String.valueOf(courseId), String.valueOf(cycle) });
    }

    /**
     * Sets sync = 1 on the course's streak row so getUnsyncedStreak no longer returns it.
     */
    public void markStreakSynced(Context context, final int courseId){
        SqlDatabase db = DatabaseProvider.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sync", 1);

        db.update("streak", cv, "course=?",
                new String[]{  String.valueOf(courseId) });
    }

    /**
     * Returns {courseID, day, duration} for each unsynced day in ascending day order, using the
     * largest duration among that day's rows. Each duration is capped at 72000000 ms, so 80000000
     * comes back as 72000000.
     */
    public ArrayList<long[]> getUnsyncedInAppDurations(Context context, int courseID){
        ArrayList<long[]> durations = new ArrayList<>();
        SqlDatabase db = DatabaseProvider.getDatabase(context);

        String query = "Select day, Max(duration) from inAppDuration where courseID = " + courseID + " and sync = 0 group by day order by day ASC";
        Cursor cur = db.rawQuery(query);

        if(cur != null){
            if(cur.getCount() > 0){
                cur.moveToFirst();

                while (!cur.isAfterLast()){
                    durations.add(new long[]{courseID, cur.getLong(0), Math.min(72000000L, cur.getLong(1))});

                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return durations;
    }

    /**
     * Returns {cycle, day, duration} with no courseID, one entry per day in ascending order, with
     * the same 72000000 ms cap.
     */
    public ArrayList<long[]> getUnsyncedInGameDurations(Context context, int courseID){
        ArrayList<long[]> durations = new ArrayList<>();
        SqlDatabase db = DatabaseProvider.getDatabase(context);

        String query = "Select cycle, day, duration from inGameDuration where courseID = " + courseID + " and sync = 0 group by day order by day ASC";
        Cursor cur = db.rawQuery(query);

        if(cur != null){
            if(cur.getCount() > 0){
                cur.moveToFirst();

                while (!cur.isAfterLast()){
                    durations.add(new long[]{cur.getInt(0), cur.getLong(1), Math.min(72000000L, cur.getLong(2))});

                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return durations;
    }

    /**
     * Returns {best, last, last_day, total_d} with negatives clamped to 0. The result is all zeros
     * when the course has no row or the row is already synced.
     */
    public int[] getUnsyncedStreak(Context context, int courseID){
        int[] streak = new int[4];
        SqlDatabase db = DatabaseProvider.getDatabase(context);

        String query = "Select best, last, last_day, total_d from streak where course = " + courseID + " and sync = 0 ";
        Cursor cur = db.rawQuery(query);

        if(cur != null){
            if(cur.getCount() > 0){
                cur.moveToFirst();

                streak[0] = Math.max(0, cur.getInt(0));
                streak[1] = Math.max(0, cur.getInt(1));
                streak[2] = Math.max(0, cur.getInt(2));
                streak[3] = Math.max(0, cur.getInt(3));
            }
            cur.close();
        }

        return streak;
    }

    /**
     * Reads the same four values without a sync filter and then applies the day rule for a broken
     * streak.
     */
    public int[] getStreak(Context context, int courseID){
        int[] streak = new int[4];
        SqlDatabase db = DatabaseProvider.getDatabase(context);

        String query = "Select best, last, last_day, total_d from streak where course = " + courseID;
        Cursor cur = db.rawQuery(query);

        if(cur != null){
            if(cur.getCount() > 0){
                cur.moveToFirst();

                streak[0] = Math.max(0, cur.getInt(0));
                streak[1] = Math.max(0, cur.getInt(1));
                streak[2] = Math.max(0, cur.getInt(2));
                streak[3] = Math.max(0, cur.getInt(3));
            }
            cur.close();
        }

        // Worked example with today at 19010: last_day 19009 keeps the current streak, while
        // last_day 19008 gives 19010 > 19009 and the streak becomes 0.
        if(AppUtils.getTodayDayIndex() > (streak[2] + 1)){
            streak[1] = 0;
        }

        return streak;
    }

    /**
     * Merges the given values with the stored row and writes the result, changing the caller's
     * array in place. best never goes below the stored best. A later stored last_day replaces both
     * last and last_day. best is then raised to at least last. Example: incoming {3,2,19010} with
     * stored {5,4,19011} becomes {5,4,19011}.
     */
    public void saveStreakValues(Context context,int courseId, int[] streak, int sync){
        new StringBuilder().append("saveStreak1: ").append(streak[0]).append(" ").append(streak[1]).append(" ").append(streak[2]);
        int state = 0;

        // getStreak may already report the stored current streak as 0 when its last_day is stale.
        int[] dbStreak = getStreak(context, courseId);

        if(dbStreak[0] > streak[0]){
            streak[0] = dbStreak[0];
        }

        if(dbStreak[2] > streak[2]){
            streak[1] = dbStreak[1];
            streak[2] = dbStreak[2];
        }

        if(streak[0] < streak[1]){
            streak[0] = streak[1];
        }

        new StringBuilder().append("saveStreak2: ").append(streak[0]).append(" ").append(streak[1]).append(" ").append(streak[2]).append(" ").append(streak[3]);

        SqlDatabase db = DatabaseProvider.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("best", streak[0]);
        cv.put("last", streak[1]);
        cv.put("last_day", streak[2]);
        cv.put("total_d", streak[3]);
        // The sync column is set only when sync is 0; for any other value an update leaves the
        // stored flag as it was.
        if(sync == 0){
            cv.put("sync", sync);
        }
        state = db.update("streak", cv, "course=?",
                new String[]{ String.valueOf(courseId) });

        // No row was updated, so the course gets a new row, always marked unsynced.
        if(state == 0){
            cv.put("course", courseId);
            cv.put("sync", 0);
            db.insert("streak", null, cv);
        }
    }

    /**
     * Adds session seconds to total_d and advances the current streak. It reads the raw row
     * without getStreak's reset for a stale streak. A second session on the same day only adds to
     * the total. Example: last_day 19009 with last 4, and today 19010, gives last 5 and last_day
     * 19010; a last_day of 19007 would reset last to 1.
     */
    public void addStreak(Context context, int courseId, int durationSecond){
        int todayIndex = (int) AppUtils.getTodayDayIndex();
        int[] streak = new int[4];

        SqlDatabase db = DatabaseProvider.getDatabase(context);
        Cursor cur = db.rawQuery("Select best, last, last_day, total_d from streak where course = " + courseId);

        if(cur != null){
            if(cur.getCount() > 0){
                cur.moveToFirst();

                streak[0] = Math.max(0, cur.getInt(0)); //best
                streak[1] = Math.max(0, cur.getInt(1)); //last
                streak[2] = Math.max(0, cur.getInt(2)); //last_day
                streak[3] = Math.max(0, cur.getInt(3)); //total_d
            }
            cur.close();
        }

        streak[3] += durationSecond;

        // The current streak and the best streak change only on the first session of a new day.
        if(streak[2] != todayIndex) {
            if(streak[2] + 1 == todayIndex) {
                streak[1]++;
            }else{
                streak[1] = 1;
            }

            streak[2] = todayIndex;

            if (streak[0] < streak[1]) {
                streak[0] = streak[1];
            }
        }

        new StringBuilder().append("addStreak: ").append(streak[0]).append(" ").append(streak[1]).append(" ").append(streak[2]).append(" ").append(streak[3]).append(" ").append(todayIndex);
        // saveStreakValues merges again, so a stored row with a later last_day would win over
        // these values.
        saveStreakValues(context, courseId, streak, 0);
    }

    /**
     * Creates the holder when needed, so the listener is in place before loadWeekStreaks delivers.
     */
    public void setStreakListener(StreakListener listener) {
        ensureHolder().listener = listener;
    }

    /**
     * Runs WeekLoadTask for the current week. The listener is read when the result arrives, so a
     * listener set after this call still gets it.
     */
    public void loadWeekStreaks(Context context) {
        DurationManager.WeekLoadTask weekLoadTask = new DurationManager.WeekLoadTask(context);

        weekLoadTask.setListener(new DurationManager.WeekLoadTask.WeekLoadListener() {
            @Override
            public void onResult(ArrayList<DayItem> days) {
                if (holder != null && holder.listener != null) {
                    holder.listener.onStreakChanged(days);
                }
            }
        });

        weekLoadTask.execute();
    }

    /**
     * Returns the total_d column, which addStreak accumulates in seconds.
     */
    public int getTotalDays(Context context, int courseId){
        return getStreak(context, courseId)[3];
    }

    /**
     * Builds DayItem rows for the current week from inAppDuration. With a true argument the range
     * is only this week. With false or no argument, the range runs from the week of the course's
     * first recorded day to the end of this week, and the streak figures are also stored in
     * AppPreferences.
     */
    public static class WeekStreakTask extends AsyncTask<Boolean, Void, ArrayList<DayItem>> {
        public interface WeekStreakListener {
            void onResult(ArrayList<DayItem> days);
        }

        /**
         * The Context is held through a WeakReference, and each use calls get().
         */
        public final WeakReference<Context> contextRef;
        public final int courseId;

        public static class WeekStreakListenerHolder{
            public WeekStreakListener listener;
        }

        /**
         * Null until setListener or getHolder; deliverResult skips the callback while it is null.
         */
        public WeekStreakListenerHolder holder;

        public WeekStreakListenerHolder getHolder(){
            if (holder == null) {
                holder = new WeekStreakListenerHolder();
            }
            return holder;
        }

        public WeekStreakTask(Context context, int courseId) {
            this.contextRef = new WeakReference<>(context);
            this.courseId = courseId;
        }

        /**
         * Caps the session at one hour and adds it to today's largest inAppDuration value. It
         * updates today's rows, or inserts one when none exists, and marks the result unsynced.
         */
        public void addInAppDuration(Context context, int courseId, long durationMillis){
            if (durationMillis > 3600000L) {
                durationMillis = 3600000L;
            }

            long now = AppUtils.getTrueTimeMillis();
            long day = AppUtils.millisToDays(now);
            SqlDatabase db = DatabaseProvider.getDatabase(context);
            ContentValues values = new ContentValues();

            long dayDuration = getDayMaxDuration(context,courseId, now) + durationMillis;
            values.put("duration", dayDuration);
            values.put("sync", 0);
            int state = db.update("inAppDuration", values, "courseID=? and day =? ", new String[]{String.valueOf(courseId), String.valueOf(day)});

            if (state == 0) {
                values.put("courseID", courseId);
                values.put("day", day);
                db.insert("inAppDuration", null, values);
            }
        }

        /**
         * Returns the largest duration stored for the course on the day that contains the given
         * time.
         */
        public final long getDayMaxDuration(Context context, int courseID, long time){
            SqlDatabase db = DatabaseProvider.getDatabase(context);
            long value = 0;

            String query = "Select Max(duration) from inAppDuration where courseID = " + courseID + " and day = " + AppUtils.millisToDays(time) + " Limit 1";
            Cursor cur = db.rawQuery(query);

            if(cur != null){
                if(cur.getCount() > 0){
                    cur.moveToFirst();
                    value = cur.getLong(0);
                }

                cur.close();
            }

            new StringBuilder().append(time).append(" ").append(AppUtils.millisToDays(time));
            return value;
        }

        @Override
        public ArrayList<DayItem> doInBackground(Boolean... values) {
            ArrayList<DayItem> days = new ArrayList<>();

            try {
                boolean streak = false;
                if (values.length > 0) {
                    streak = values[0];
                }
                // firstDay is a Calendar day-of-week value and is used below to move the calendar
                // to the start of the week.
                int firstDay = new ConfigLoader().getFirstDayOfWeek(contextRef.get());
                Locale current = AppUtils.getCurrentLocale(contextRef.get());
                Calendar calendar = Calendar.getInstance(current);
                calendar.setTimeInMillis(AppUtils.getTrueTimeMillis());
                // todayIndex is today's weekday, used to flag today's DayItem.
                int todayIndex = calendar.get(Calendar.DAY_OF_WEEK);

                calendar.setFirstDayOfWeek(firstDay);
                // setFirstDayOfWeek does not move the calendar, so this value is the current time
                // and later marks today in the backward scan.
                long weekFirstDayMillis = calendar.getTimeInMillis();

                // Moves to the first day of the current week as defined by firstDay, keeping the
                // time of day.
                calendar.set(Calendar.DAY_OF_WEEK, firstDay);

                long startDuration = 0;
                long endDuration = 0;

                if(streak) {
                    startDuration = calendar.getTimeInMillis();
                    // Six days later is the last day of this week, which is the end of the range.
                    calendar.add(Calendar.DATE, 6);
                    new StringBuilder().append("1: ").append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current));
                    endDuration = calendar.getTimeInMillis();
                } else {
                    // Moves to the first day of the week that holds the course's earliest recorded
                    // day, so the history starts on a week boundary.
                    calendar.setTimeInMillis(findFirstDayTime(contextRef.get(), courseId));
                    calendar.set(Calendar.DAY_OF_WEEK, firstDay);
                    startDuration = calendar.getTimeInMillis();

                    calendar.setTimeInMillis(AppUtils.getTrueTimeMillis());
                    calendar.set(Calendar.DAY_OF_WEEK, firstDay);
                    calendar.add(Calendar.DATE, 6);
                    new StringBuilder().append("2: ").append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current));
                    endDuration = calendar.getTimeInMillis();
                }

                // In both branches the calendar is now back at the first day of the current week
                // and walks through the week while DayItems are built.
                calendar.add(Calendar.DATE, -6);
                new StringBuilder().append("3: ").append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current)).append(" ").append(startDuration).append(" ").append(endDuration);

                ArrayList<long[]> list = buildWeekList(contextRef.get(), courseId, startDuration, endDuration);

                Calendar dataCalendar = Calendar.getInstance(current);
                int totalDuration = 0;
                int futureDays = 0;
                int daysCount = 0;
                long bestDay = 0;

                // Scans the whole range for the longest run of active days. futureDays holds the
                // longest run so far and daysCount the current run. bestDay records the latest day
                // of the first run that reaches the maximum. Example: active, active, idle,
                // active, active, active gives futureDays 3, with bestDay on the sixth day.
                for (long[] item : list) {
                    dataCalendar.setTimeInMillis(item[0]);

                    if (item[1] > 0) {
                        daysCount++;
                        if (daysCount > futureDays) {
                            bestDay = item[0];
                        }

                        futureDays = Math.max(futureDays, daysCount);

                        // The cast binds before the division, so each day adds its milliseconds
                        // divided by 1000 as whole seconds.
                        totalDuration += ((int) item[1] / 1000);

                    } else {
                        futureDays = Math.max(futureDays, daysCount);
                        daysCount = 0;
                    }

                    // The week cursor moves only on a match, so entries before this week are
                    // skipped and each day of the week yields one DayItem.
                    if (dataCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && dataCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && dataCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current);
                        int icon = item[1] > 0 ? ResourceIds.dayActiveIcon : ResourceIds.dayInactiveIcon;
                        // DayItem gets the icon, the short weekday name, whether the day is today
                        // and whether it had any time.
                        days.add(new DayItem(icon, dayName, calendar.get(Calendar.DAY_OF_WEEK) == todayIndex, item[1] > 0));
                        calendar.add(Calendar.DATE, 1);
                    }
                }

                // This part runs only in full-history mode, and only when the stored last streak
                // day differs from getTodayMillis.
                if(!streak && AppPreferences.getBestStreakLastDay(contextRef.get(), courseId) != AppUtils.getTodayMillis()){
                    Calendar periodCalendar = AppUtils.getCurrentCalendar();
                    periodCalendar.setTimeInMillis(weekFirstDayMillis);

                    daysCount = 0;
                    long currLastDay = 0;
                    boolean toDateWeek = false;
                    // Walks backward and starts counting only at today's entry, so days later in
                    // the week are ignored. It counts active days until the first idle day other
                    // than today. An idle today therefore does not break a streak that ended
                    // yesterday. Example: three active days ending yesterday and nothing today
                    // give daysCount 3, with currLastDay at yesterday's millis.
                    for (int i = (list.size() - 1); i >= 0; i--) {
                        dataCalendar.setTimeInMillis(list.get(i)[0]);

                        if(dataCalendar.get(Calendar.YEAR) == periodCalendar.get(Calendar.YEAR) && dataCalendar.get(Calendar.MONTH) == periodCalendar.get(Calendar.MONTH) && dataCalendar.get(Calendar.DAY_OF_MONTH) == periodCalendar.get(Calendar.DAY_OF_MONTH)){
                            toDateWeek = true;
                        }

                        new StringBuilder().append(toDateWeek).append(" ").append(list.get(i)[1]).append(" ").append(dataCalendar.getTimeInMillis()).append(" ").append(periodCalendar.getTimeInMillis());
                        if(toDateWeek) {
                            if (list.get(i)[1] > 0) {
                                daysCount++;

                                if(currLastDay == 0){
                                    currLastDay = list.get(i)[0];
                                }
                            } else if(dataCalendar.get(Calendar.YEAR) != periodCalendar.get(Calendar.YEAR) || dataCalendar.get(Calendar.MONTH) != periodCalendar.get(Calendar.MONTH) || dataCalendar.get(Calendar.DAY_OF_MONTH) != periodCalendar.get(Calendar.DAY_OF_MONTH)){
                                break;
                            }
                        }
                    }

                    // The current run can be longer than any run counted in the forward pass, so
                    // best is raised to at least it.
                    futureDays = Math.max(futureDays, daysCount);

                    // These preference values are what saveStreak reads when merging; the day
                    // values are stored in millis.
                    AppPreferences.setBestStreakTotalDuration(contextRef.get(), courseId, totalDuration);
                    AppPreferences.setBestStreakBest(contextRef.get(), courseId, futureDays);
                    AppPreferences.setBestStreakBestLastDay(contextRef.get(), courseId, bestDay);
                    AppPreferences.setBestStreakCurrent(contextRef.get(), courseId, daysCount);
                    AppPreferences.setBestStreakLastDay(contextRef.get(), courseId, currLastDay);
                }

            } catch (Exception ex) {
                new StringBuilder().append(ex.getMessage()).append("");
            }

            return days;
        }

        /**
         * Builds one entry per day from the start of startTime's day for as long as the day start
         * is before endTime. Each entry is {start-of-day millis, duration}, and the duration is
         * the largest inAppDuration value for that day or 0. The do-while gives at least one entry
         * even when endTime is not after the start. Example: Monday 00:00 to Sunday 10:00 gives
         * seven entries.
         */
        public ArrayList<long[]> buildWeekList(Context context, int courseID, long startTime, long endTime) {
            ArrayList<long[]> list = new ArrayList<>();

            int dayStart = (int) AppUtils.millisToDays(startTime);
            long dayEnd = AppUtils.millisToDays(endTime);

            Calendar calendar = AppUtils.getCurrentCalendar();
            calendar.setTimeInMillis(AppUtils.startOfDay(startTime));

            do {
                list.add(new long[]{calendar.getTimeInMillis(), 0});
                calendar.add(Calendar.DATE, 1);
            } while (calendar.getTimeInMillis() < endTime);

            SqlDatabase db = DatabaseProvider.getDatabase(context);


            String query = "Select day, Max(duration) from inAppDuration where courseID = " + courseID + " and day >= " + dayStart + " and day <= " + dayEnd + " group by day order by day ASC";
            Cursor cur = db.rawQuery(query);

            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();

                    while (!cur.isAfterLast()) {
                        for(int i = 0; i <list.size(); i++){
                            // Each database row is matched to its list entry by comparing day
                            // numbers; the first match is replaced and the search stops.
                            if(AppUtils.millisToDays(list.get(i)[0]) == cur.getInt(0)){
                                list.set(i,  new long[]{list.get(i)[0], cur.getLong(1)});
                                break;
                            }
                        }

                        cur.moveToNext();
                    }
                }

                cur.close();
            }

            return list;
        }

        /**
         * Returns the start of the course's earliest inAppDuration day, or the current time when
         * there is none.
         */
        public final long findFirstDayTime(Context context, int courseID){
            long currentTime = AppUtils.getTrueTimeMillis();
            SqlDatabase db = DatabaseProvider.getDatabase(context);
            String query = "Select Min(day) from inAppDuration where courseID = " + courseID;
            Cursor cur = db.rawQuery(query);

            if(cur != null){
                if(cur.getCount() > 0){
                    cur.moveToFirst();
                    // A minimum of 0 or less is treated as no data, so the current time is kept.
                    if(cur.getLong(0) > 0) {
                        currentTime = AppUtils.getDaysInMillis(cur.getInt(0));
                    }
                }
                cur.close();
            }

            return currentTime;
        }

        /**
         * Sets sync = 1 on inAppDuration rows of the given course and day number.
         */
        public void markDaySynced(final Context context, final int courseId, final int day) {
            SqlDatabase db = DatabaseProvider.getDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("sync", 1);

            db.update("inAppDuration", cv, "courseID=? AND day=?",
                    new String[]{String.valueOf(courseId), String.valueOf(day)});
        }

        /**
         * onPostExecute calls this, so the listener runs with the finished list; with no listener
         * set, the result is dropped.
         */
        public void deliverResult(ArrayList<DayItem> days) {
            super.onPostExecute(days);

            WeekStreakListenerHolder localHolder = this.holder;
            if (localHolder != null && localHolder.listener != null) {
                localHolder.listener.onResult(days);
            }
        }

        public void setListener(WeekStreakListener listener) {
            getHolder().listener = listener;
        }

        @Override
        public void onPostExecute(ArrayList<DayItem> days) {
            deliverResult(days);
        }
    }

    /**
     * Builds the current week's DayItem rows from inGameDuration instead of inAppDuration. The
     * course comes from AppUtils.getLanguageId, and the Boolean arguments are ignored.
     */
    public static class WeekLoadTask extends AsyncTask<Boolean, Void, ArrayList<DayItem>> {
        public interface WeekLoadListener {
            void onResult(ArrayList<DayItem> days);
        }

        public final WeakReference<Context> contextRef;

        public static class WeekLoadListenerHolder{
            public WeekLoadListener listener;
        }

        /**
         * Null until setListener or getHolder, and deliverResult checks for null before calling
         * back.
         */
        public WeekLoadListenerHolder holder;

        public WeekLoadTask.WeekLoadListenerHolder getHolder(){
            if (holder == null) {
                holder = new WeekLoadTask.WeekLoadListenerHolder();
            }
            return holder;
        }

        public WeekLoadTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public ArrayList<DayItem> doInBackground(Boolean... values) {
            ArrayList<DayItem> days = new ArrayList<>();

            try {
                int firstDay = new ConfigLoader().getFirstDayOfWeek(contextRef.get());
                Locale current = AppUtils.getCurrentLocale(contextRef.get());
                Calendar calendar = Calendar.getInstance(current);
                calendar.setTimeInMillis(AppUtils.getTrueTimeMillis());
                int todayIndex = calendar.get(Calendar.DAY_OF_WEEK);

                calendar.setFirstDayOfWeek(firstDay);

                calendar.set(Calendar.DAY_OF_WEEK, firstDay);

                long startDuration = calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, 6);

                new StringBuilder().append("1: ").append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current));
                long endDuration = calendar.getTimeInMillis();

                // Back at the first day of the week, so the loop below can walk the week one match
                // at a time.
                calendar.add(Calendar.DATE, -6);
                new StringBuilder().append("3: ").append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current)).append(" ").append(startDuration).append(" ").append(endDuration);

                ArrayList<long[]> list = loadDayDurations(contextRef.get(), startDuration, endDuration);

                Calendar dataCalendar = Calendar.getInstance(current);

                for (long[] item : list) {
                    dataCalendar.setTimeInMillis(item[0]);

                    if (dataCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && dataCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && dataCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, current);
                        int icon = item[1] > 0 ? ResourceIds.dayActiveIcon : ResourceIds.dayInactiveIcon;
                        days.add(new DayItem(icon, dayName, calendar.get(Calendar.DAY_OF_WEEK) == todayIndex, item[1] > 0));
                        calendar.add(Calendar.DATE, 1);
                    }
                }

            } catch (Exception ignored) {
            }

            return days;
        }

        /**
         * Builds the same per-day list as buildWeekList but takes each day's duration column from
         * inGameDuration. The course is the one given by AppUtils.getLanguageId for the context.
         */
        public ArrayList<long[]> loadDayDurations(Context context, long startTime, long endTime) {
            ArrayList<long[]> list = new ArrayList<>();

            int courseID = AppUtils.getLanguageId(context);
            int dayStart = (int) AppUtils.millisToDays(startTime);
            long dayEnd = AppUtils.millisToDays(endTime);

            Calendar calendar = AppUtils.getCurrentCalendar();
            calendar.setTimeInMillis(AppUtils.startOfDay(startTime));

            do {
                list.add(new long[]{calendar.getTimeInMillis(), 0});
                calendar.add(Calendar.DATE, 1);
            } while (calendar.getTimeInMillis() < endTime);

            SqlDatabase db = DatabaseProvider.getDatabase(context);


            String query = "Select day, duration from inGameDuration where courseID = " + courseID + " and day >= " + dayStart + " and day <= " + dayEnd + " group by day order by day ASC";
            Cursor cur = db.rawQuery(query);

            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();

                    while (!cur.isAfterLast()) {
                        for(int i = 0; i <list.size(); i++){
                            if(AppUtils.millisToDays(list.get(i)[0]) == cur.getInt(0)){
                                list.set(i,  new long[]{list.get(i)[0], cur.getLong(1)});
                                break;
                            }
                        }

                        cur.moveToNext();
                    }
                }

                cur.close();
            }

            return list;
        }

        /**
         * Hands the finished list to the listener if one is set; with no holder or listener, the
         * result is dropped.
         */
        public void deliverResult(ArrayList<DayItem> days) {
            super.onPostExecute(days);

            WeekLoadListenerHolder localHolder = this.holder;
            if (localHolder != null && localHolder.listener != null) {
                localHolder.listener.onResult(days);
            }
        }

        /**
         * The holder is created when needed, so calling this before execute makes the listener
         * receive the result.
         */
        public void setListener(WeekLoadListener listener) {
            getHolder().listener = listener;
        }

        @Override
        public void onPostExecute(ArrayList<DayItem> days) {
            deliverResult(days);
        }
    }
}
