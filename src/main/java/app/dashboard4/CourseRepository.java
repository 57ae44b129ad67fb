/*
 * Keeps the chosen courses in the Courses table, one row per LanguageID, and reports which courses
 * exist and which one is last. When a boolean app resource is true and CourseAccessChecker does
 * not block the course, reads return a course id taken from a resource instead of table rows.
 * saveCourse is the only insert path, and selectCourse, applyCourse and setOnlyCourse all go
 * through it.
 */
package app.dashboard4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.integrity.CourseAccessChecker;
import app.sync.CourseSyncTask;
import database.DatabaseProvider2;
import database.SqlDatabase;
import crash.CrashReporter;

public class CourseRepository {


    /**
     * Used by every method; only getLastCourseId and getLastCourseIdOrDefault check it for null.
     */
    public Context context;

    public CourseRepository(Context context) {
        this.context = context;
    }

    /**
     * Deletes every row with no condition; setOnlyCourse relies on this before it rebuilds the
     * table.
     */
    public void clearCourses() {
        SqlDatabase db = DatabaseProvider2.getDatabase(context);

        if (db != null) {
            db.delete("Courses", null, null);
        }
    }

    public ArrayList<Integer> getAllCourses() {
        ArrayList<Integer> coursesID = new ArrayList<>();

        // In resource mode the list holds exactly one id from getLastCourseIdOrDefault, which
        // repeats this check, and table rows are ignored.
        if (AppUtils.isBooleanResourceTrue(context) && !new CourseAccessChecker().isCourseBlocked(context)) {
            coursesID.add(getLastCourseIdOrDefault());
        } else {
            SqlDatabase db = DatabaseProvider2.getDatabase(context);

            if (db != null) {
                Cursor c = db.rawQuery("Select * from Courses where LanguageID > 0 ");

                if (c != null) {
                    if (db.isOpen()) {
                        if (c.getCount() > 0) {
                            int i = 0;
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                // Reads column 0 of each row and drops ids of zero or below; the
                                // cursor is closed only when the database reports open.
                                int id = c.getInt(i);
                                if (id > 0) {
                                    coursesID.add(id);
                                }
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }
                }
            }
        }

        // When the list is empty, the resource id is added only if the flag is set and the default
        // course is allowed; otherwise an empty list is returned.
        if (coursesID.isEmpty()) {
            if (AppUtils.isBooleanResourceTrue(context) && new CourseAccessChecker().isDefaultCourseAllowed(context)) {
                coursesID.add(AppUtils.getResourceInt(context));
            }
        }

        CrashReporter.getInstance().log("getAllCourses:" + coursesID);

        return coursesID;
    }

    /**
     * Returns the COUNT result, so an empty table gives 0, but gives 1 when the database or cursor
     * is missing or the database is closed.
     */
    public int countCourses() {
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if (db != null) {
            Cursor c = db.rawQuery("Select Count(*) from Courses where LanguageID > 0 ");

            if (c != null) {
                int count = 1;
                if (db.isOpen()) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        count = c.getInt(0);
                    }
                    c.close();
                }
                return count;
            }
        }
        return 1;
    }

    /**
     * Returns column 0 of the last matching row, or -1 when there is no context, no database or no
     * row, or when the query throws; the resource flag plays no part here.
     */
    public int getLastCourseId() {
        int returnValue = -1;
        if (context != null) {
            SqlDatabase db = DatabaseProvider2.getDatabaseSafe(context);
            if (db != null) {
                try {
                    Cursor c = db.rawQuery("Select * from Courses where LanguageID > 0 ");
                    if (c != null) {
                        if (db.isOpen()) {
                            if (c.getCount() > 0) {
                                c.moveToLast();
                                returnValue = c.getInt(0);
                            }
                            c.close();
                        }
                    }
                } catch (Exception exp) {

                }
            }
        }
        return returnValue;
    }

    /**
     * Works like the table branch of getAllCourses but has no resource short-circuit and no
     * positive-id filter.
     */
    public ArrayList<Integer> getCourseIds() {
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        ArrayList<Integer> ret = new ArrayList<>();
        if (db != null && db.isOpen()) {
            Cursor c = db.rawQuery("Select * from Courses where LanguageID > 0 ");
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int i = 0;
                    while (!c.isAfterLast()) {
                        ret.add(c.getInt(i));
                        c.moveToNext();
                    }
                }
                c.close();
            }
        }

        if (ret.isEmpty() && AppUtils.isBooleanResourceTrue(context) && new CourseAccessChecker().isDefaultCourseAllowed(context)) {
            ret.add(AppUtils.getResourceInt(context));
        }

        return ret;
    }


    /**
     * Outside resource mode, a -1 result from no row, a closed database or an exception becomes
     * 16, and a null context also gives 16.
     */
    public int getLastCourseIdOrDefault() {
        if (context != null) {
            if (AppUtils.isBooleanResourceTrue(context) && !new CourseAccessChecker().isCourseBlocked(context)) {
                return AppUtils.getResourceInt(context);
            } else {
                SqlDatabase db = DatabaseProvider2.getDatabase(context);
                int returnValue = -1;
                if (db != null) {
                    try {
                        Cursor c = db.rawQuery("Select * from Courses where LanguageID > 0 ");
                        if (c != null) {
                            if (db.isOpen()) {
                                if (c.getCount() > 0) {
                                    c.moveToLast();
                                    returnValue = c.getInt(0);
                                }
                                c.close();
                            }
                        }
                    } catch (Exception exp) {

                    }
                }
                return returnValue == -1 ? 16 : returnValue;
            }
        }
        return 16;
    }

    /**
     * applyCourse does only the saveCourse step, without the warning flag or CourseSyncTask.
     */
    public void selectCourse(int courseId) {
        AppPreferences.setLevelWarningShow(context, true);
        saveCourse(courseId);

        CourseSyncTask course = new CourseSyncTask(context);
        course.insertCurrentCourseId(context, courseId);
    }

    public void applyCourse(int courseId) {
        saveCourse(courseId);
    }

    /**
     * An id that getAllCourses already reports skips everything, including the preference write,
     * so in resource mode only the resource id counts as present. Otherwise the preference is
     * written even when no row could be inserted.
     */
    public final void saveCourse(int courseId) {
        ArrayList<Integer> existing = getAllCourses();

        if (existing != null && !existing.isEmpty()) {
            if (existing.contains(courseId)) {
                return;
            }
        }

        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if (db != null) {
            if (db.isOpen()) {
                ContentValues b = new ContentValues();
                b.put("LanguageID", courseId);
                db.insert("Courses", null, b);
            }
        }

        AppPreferences.setCurrentCourseCode(context, courseId);
    }


    /**
     * Snapshots the ids, wipes the table and re-saves each old id except courseId, then inserts
     * courseId after them. The last preference write covers the case where saveCourse returned
     * early.
     */
    public void setOnlyCourse(int courseId) {
        ArrayList<Integer> existing = getAllCourses();
        clearCourses();

        if (!existing.isEmpty()) {
            for (int oldId : existing) {
                if (oldId != courseId) {
                    saveCourse(oldId);
                }
            }
        }

        saveCourse(courseId);
        AppPreferences.setCurrentCourseCode(context, courseId);
    }

    public void removeCourse(int courseId) {
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if (db != null) {
            db.delete("Courses", "LanguageID=" + courseId, null);
        }
        // This runs even when no database was available for the delete.
        new CourseSyncTask(context).saveCourseState(courseId, 0);

    }

}
