/*
 * Builds the four figures afresh on each getStats call. A ProgressTask for the current course
 * supplies words and phrases, and a DurationManager supplies the streak and the study seconds. The
 * shared instance holds no state, so calls are independent of each other.
 */
package stats;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import app.dashboard4.DurationManager;
import app.dashboard4.ProgressTask;

/**
 * The learner's figures of the open course, as the You tab shows them, for screens that sum them
 * up (the subscription offer dialog): getStats = {words learned, phrases learned, current streak
 * in days, minutes studied}. Words and phrases are ProgressTask.computeLearnedDayStats(2|3)[1];
 * the streak and the study time come from DurationManager (streak table: last, total_d seconds).
 */
public class StatsProvider {

    public static StatsProvider instance;

    /**
     * Created lazily on the first call; the context is not used.
     */
    public static synchronized StatsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new StatsProvider();
        }
        return instance;
    }

    public int[] getStats(Context context) {
        int[] stats = new int[4];
        // A null context gives all four figures as 0.
        if (context == null) return stats;
        int course = AppUtils.getLanguageId(context);
        try {
            ProgressTask task = new ProgressTask(context, course);
            stats[0] = task.computeLearnedDayStats(2)[1];
            stats[1] = task.computeLearnedDayStats(3)[1];
        } catch (Exception ignored) {
        }
        DurationManager durations = new DurationManager();
        stats[2] = durations.getStreak(context, course)[1];
        // Integer division turns seconds into whole minutes, so 119 seconds gives 1.
        stats[3] = durations.getTotalDays(context, course) / 60;
        return stats;
    }
}
