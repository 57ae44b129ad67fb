/*
 * Books game rewards as rows of the earnings table and totals them back from those rows. Each
 * reward amount becomes its own row of (languageID, type, amount, timestamp), and no running total
 * is stored. Every total is summed again with a GROUP BY type query. sum puts type 0 into the
 * first slot, and every other type, or only the requested one, into the second. The many getters
 * are aliases over sum. Database errors are swallowed, so writes are best-effort and failed reads
 * come back as zeros.
 */
package app.dashboard4;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import database.DatabaseProvider2;
import database.SqlDatabase;

/**
 * Points the user earned, kept in the earnings table of the user's database: type 0 holds flowers
 * (points, coins), types 1, 2 and 3 hold the bees earned in the alphabet, words and phrases courses.
 * Every array returned is {flowers, bees}.
 */
public class CourseStats {

    /**
     * One result row of getExerciseEntries: the summed bees of one language and one course type,
     * kept in final fields.
     */
    public static class ExerciseEntry {
        public final int languageId;
        public final int level;
        public final int bees;

        public ExerciseEntry(int languageId, int level, int bees) {
            this.languageId = languageId;
            this.level = level;
            this.bees = bees;
        }

        public int getLanguageId() {
            return languageId;
        }

        public int getLevel() {
            return level;
        }

        public int getBees() {
            return bees;
        }
    }

    /** Adds points as flowers and experiencePoints as bees of the course appId, in the current language. */
    public void addPoints(Context context, int appId, int points, int experiencePoints) {
        if (context == null) return;
        int languageId = AppUtils.getLanguageId(context);
        // Two independent rows are written. Because insert skips zero amounts, a reward of 0
        // flowers and 5 bees writes only the bees row.
        insert(context, languageId, 0, points);
        insert(context, languageId, appId, experiencePoints);
    }

    public void addGameReward(Context context, int appId, int points, int experiencePoints) {
        // Stored exactly like addPoints; nothing in the rows tells a game reward apart.
        addPoints(context, appId, points, experiencePoints);
    }

    /** Books what a finished game earned and shows it briefly. */
    public void show(Activity activity, int appId, int flowers, int bees) {
        if (activity == null) return;
        addPoints(activity, appId, flowers, bees);
        if (flowers > 0 || bees > 0) {
            // The reward is booked before the toast appears. The toast shows the bees when there
            // are any, otherwise the flowers: 10 flowers and 3 bees show "+3", while 10 flowers
            // and 0 bees show "+10".
            Toast.makeText(activity, "+" + (bees > 0 ? bees : flowers), Toast.LENGTH_SHORT).show();
        }
    }

    public final void insert(Context context, int languageId, int type, int amount) {
        // Only zero is skipped; a negative amount is stored and lowers later sums.
        if (amount == 0) return;
        try {
            ContentValues values = new ContentValues();
            values.put("languageID", languageId);
            values.put("type", type);
            values.put("amount", amount);
            values.put("timestamp", AppUtils.getTrueTimeMillis());
            DatabaseProvider2.getInstance(context).insert("earnings", null, values);
        } catch (Exception e) {
        }
    }

    /** {flowers, bees} over every language. */
    public int[] getCounts(Context context) {
        // A null language adds no languageID clause, so the rows of every language are summed.
        return sum(context, null, null);
    }

    /** {flowers, bees} of one language. */
    public int[] getCounts(Context context, int languageId) {
        return sum(context, languageId, null);
    }

    public int[] getStats(Context context) {
        return getCounts(context);
    }

    public int[] getStats(Context context, int languageId) {
        return getCounts(context, languageId);
    }

    public int[] getLanguageStats(Context context, int languageId) {
        return getCounts(context, languageId);
    }

    public int[] getScores(Context context) {
        return getCounts(context);
    }

    public int getTotalScore(Context context) {
        // The total score is flowers only, over every language.
        return getCounts(context)[0];
    }

    /** {flowers, bees} of one language with the bees of course level (1 alphabet, 2 words, 3 phrases) only. */
    public int[] getLevelStats(Context context, int languageId, int level) {
        return sum(context, languageId, level);
    }

    /**
     * Flowers always count every type-0 row. Bees count all other types when beeType is null,
     * otherwise only the matching type. With sums type0 = 50, type2 = 7 and type3 = 4, beeType 2
     * gives {50, 7} and null gives {50, 11}.
     */
    public final int[] sum(Context context, Integer languageId, Integer beeType) {
        int[] counts = new int[2];
        if (context == null) return counts;
        try {
            SqlDatabase db = DatabaseProvider2.getInstance(context);
            // "where 1 = 1" lets the optional clause always begin with " and". The language is
            // passed as a bound argument.
            String where = languageId != null ? " and languageID = ?" : "";
            String[] args = languageId != null ? new String[]{String.valueOf(languageId)} : null;
            Cursor cursor = db.rawQuery("Select type, sum(amount) from earnings where 1 = 1" + where + " group by type", args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(0);
                    if (type == 0) {
                        counts[0] += cursor.getInt(1);
                    } else if (beeType == null || beeType == type) {
                        counts[1] += cursor.getInt(1);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return counts;
    }

    /** Bees per language and course level, for the ones with bees. */
    public ArrayList<ExerciseEntry> getExerciseEntries(Context context) {
        ArrayList<ExerciseEntry> entries = new ArrayList<>();
        try {
            // type > 0 leaves out the flower rows, and the grouping gives one row per language and
            // course type.
            Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery("Select languageID, type, sum(amount) from earnings where type > 0 group by languageID, type", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Groups whose sum is zero or negative are left out.
                    if (cursor.getInt(2) > 0) {
                        entries.add(new ExerciseEntry(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return entries;
    }
}
