/*
 * Tracks the old-phrase fetch state for each course in the OldPhrases table, one row per courseID
 * with lastTimestamp and status, alongside two AppPreferences counters. getStars and storeCourseId
 * share one preference, and getGems and resetCourseProgress share another. resolveStatus turns
 * those two counters into a status code. The writers update first and insert only when no row
 * matched.
 */
package app.dashboard4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppPreferences;

import java.util.ArrayList;

import courses.CourseData;
import database.DatabaseProvider2;
import database.SqlDatabase;

public class OldPhraseTracker {

    public int getStars(Context mContext) {
        return AppPreferences.getFlowersTransferCount(mContext);
    }

    /**
     * Both counters at zero give 2, and zero stars with positive gems gives 3. Otherwise leveledUp
     * picks 2 or 0, so 4 stars without a level-up give 0. Zero stars with negative gems also falls
     * to this last branch.
     */
    public int resolveStatus(Context mContext, boolean leveledUp) {
        int oldFetchStatus;
        int currentStars = getStars(mContext);
        int currentGems = getGems(mContext);
        if (currentStars == 0 && currentGems == 0) {
            oldFetchStatus = 2;
        } else if (currentStars == 0 && currentGems > 0) {
            oldFetchStatus = 3;
        } else {
            oldFetchStatus = leveledUp ? 2 : 0;
        }
        return oldFetchStatus;
    }

    /**
     * Returns one title per id from getAllCourses in the same order, so resource mode yields a
     * single title.
     */
    public ArrayList<String> getCourseTitles(Context mContext) {
        ArrayList<String> listNewPart = new ArrayList<>();
        CourseRepository courseRepository = new CourseRepository(mContext);
        ArrayList<Integer> courses = courseRepository.getAllCourses();
        CourseData courseData = new CourseData();
        for (int value: courses) {
            listNewPart.add(courseData.getTitle(value));
        }
        return listNewPart;
    }

    /**
     * Returns 0 when the course has no row; the caller supplies the database.
     */
    public int getOldPhraseStatus(SqlDatabase db, int courseID) {
        int oldFetchStatus = 0;
        Cursor c = db.rawQuery("Select status from OldPhrases where courseID = " +  courseID);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                oldFetchStatus = c.getInt(0);
            }
            c.close();
        }
        return oldFetchStatus;
    }

    public long getOldPhraseTimestamp(Context mContext, int courseID) {
        SqlDatabase db = DatabaseProvider2.getDatabase(mContext);
        long oldPhraseFetchTimestamp = 0;
        // The status column is selected but only column 0, the timestamp, is read; no row gives 0.
        Cursor c = db.rawQuery("Select lastTimestamp, status from OldPhrases where courseID = " +  courseID);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                oldPhraseFetchTimestamp = c.getLong(0);
            }
            c.close();
        }
        return oldPhraseFetchTimestamp;
    }

    public int getGems(Context mContext) {
        return AppPreferences.getFlowersTransferCountTransferred(mContext);
    }

    public void saveOldPhrase(SqlDatabase db, int courseID, long lastFetchDate, int status) {
        ContentValues cv = new ContentValues();
        cv.put("courseID", courseID);
        cv.put("lastTimestamp", lastFetchDate);
        cv.put("status", status);
        // Overwrites all three columns of a matching row, or inserts the same values when none
        // matched.
        int updCount = db.update("OldPhrases", cv, "courseID = ? ", new String[] { String.valueOf(courseID) });
        if (updCount == 0) {
            db.insert("OldPhrases", null, cv);
        }
    }

    public void storeCourseId(Context mContext, int oldCourseID) {
        AppPreferences.setFlowersTransferCount(mContext, oldCourseID);
    }

    public void updateOldPhraseStatus(Context mContext, int oldCourseID, int oldPhraseFetchStatus) {
        SqlDatabase db = DatabaseProvider2.getDatabase(mContext);
        ContentValues values = new ContentValues();
        values.put("status", oldPhraseFetchStatus);
        int updCount = db.update("OldPhrases", values, "courseID = ? ", new String[] { String.valueOf(oldCourseID) });
        // When no row exists, the insert adds courseID and a zero lastTimestamp so that the new
        // row is complete.
        if (updCount == 0) {
            values.put("courseID", oldCourseID);
            values.put("lastTimestamp", 0);
            db.insert("OldPhrases", null, values);
        }
    }

    public void resetCourseProgress(Context mContext, int nextCourseID) {
        AppPreferences.setFlowersTransferCountTransferred(mContext, nextCourseID);
    }

}
