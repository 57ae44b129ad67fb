/*
 * All three checks come from one count query that runs afresh on every call, so their answers
 * follow the Courses table as soon as it changes. hasAccess and isDefaultCourseAllowed are simply
 * the negation of isCourseBlocked.
 */
package app.integrity;

import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppUtils;

import database.DatabaseProvider2;
import database.SqlDatabase;

/**
 * Single-course builds (AppUtils.isBooleanResourceTrue): the course list is locked to the build's
 * course (AppUtils.getResourceInt) until the user learns another course, that is, until the
 * Courses table holds a course other than the build's. Callers ask only in single-course builds.
 */
public class CourseAccessChecker {

    /**
     * True when the lock is lifted: a stored course (LanguageID > 0) other than the build's course.
     * CourseRepository then reads the Courses table instead of the build's course.
     */
    public boolean isCourseBlocked(Context context) {
        // With no context or no database the answer is false, so hasAccess and
        // isDefaultCourseAllowed then return true.
        if (context == null) return false;
        boolean otherCourse = false;
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if (db != null) {
            // Rows with LanguageID 0 or below never count. Example: build course 5 and stored
            // LanguageIDs 0 and 5 give a count of 0 (false); adding a row with 7 gives 1 (true).
            Cursor c = db.rawQuery("Select Count(*) from Courses where LanguageID > 0 and LanguageID <> ?",
                    new String[]{String.valueOf(AppUtils.getResourceInt(context))});
            if (c != null) {
                if (c.moveToFirst()) {
                    otherCourse = c.getInt(0) > 0;
                }
                c.close();
            }
        }
        return otherCourse;
    }

    /** The build's course stands in for an empty course list while the lock holds. */
    public boolean isDefaultCourseAllowed(Context context) {
        return !isCourseBlocked(context);
    }

    /**
     * The user has the build's course only (the lock holds), so there is no course to add: the
     * courses screen hides its add-course banner.
     */
    public boolean hasAccess(Context context) {
        return !isCourseBlocked(context);
    }
}
