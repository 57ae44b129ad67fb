/*
 * Gives the dashboard's rings and bars their colours and fill levels. The colour methods only read
 * resources through ContextCompat. The progress methods build a ProgressTask for the language,
 * take the level list that AppUtils.getScoreText returns for the course type, and query the user's
 * progress database. A null context gives zeros. So does any exception in the progress methods, so
 * a caller always gets a value it can draw.
 */
package app.dashboard4;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.norvotix.R;
import com.norvotix.utils.AppUtils;

import app.learning.WordSet;
import database.DatabaseProvider2;

/**
 * Colours of the progress circles (the You tab's rings, the course list's bars), per course part.
 * getColor(type): the alphabet rings, 1 the rules, 2 the letters. getColors(type): {main, light}
 * of a course type, 2 words, 3 phrases (any other type gets the words colours).
 *
 * getProgress / getProgressParts (the course list's bars) measure a course type (2 words, 3
 * phrases) over the chosen levels (AppUtils.getScoreText): getProgress = ProgressTask.getProgressRatio;
 * getProgressParts = {sync ratio, sync ratio weighted by freshness, known ratio}, computed as
 * ProgressTask.SyncWorker.computeRatioTriple computes them for a subtopic, over the whole course.
 */
public class CircleColorProvider {

    public int getColor(Context context, int languageId, int type) {
        if (context == null) return 0;
        // Type 1 is the only value that selects the rules colour; 0, 2, 3 and every other value
        // get the letters colour.
        return ContextCompat.getColor(context, type == 1 ? R.color.you_ring_alphabet_rules : R.color.you_ring_alphabet_letters);
    }

    public int[] getColors(Context context, int languageId, int type) {
        // Even without a context the array always has two elements, so callers can index [0] and
        // [1] without checking its length.
        if (context == null) return new int[]{0, 0};
        if (type == 3) {
            return new int[]{ContextCompat.getColor(context, R.color.you_ring_phrases), ContextCompat.getColor(context, R.color.you_ring_phrases_light)};
        }
        return new int[]{ContextCompat.getColor(context, R.color.you_ring_words), ContextCompat.getColor(context, R.color.you_ring_words_light)};
    }

    public float getProgress(Context context, int languageId, int type) {
        if (context == null) return 0f;
        try {
            // Any exception while building the task or reading the database is reported as 0
            // progress rather than passed on.
            return new ProgressTask(context, languageId).getProgressRatio(type, AppUtils.getScoreText(context, type));
        } catch (Exception e) {
            return 0f;
        }
    }

    public float[] getProgressParts(Context context, int languageId, int type) {
        float[] parts = new float[3];
        if (context == null) return parts;
        try {
            ProgressTask task = new ProgressTask(context, languageId);
            // SyncWorker is an inner class, so it is created from this task and shares the task's
            // settings used below (hideLearned, restricted, similarLanguage, selectedGames).
            ProgressTask.SyncWorker worker = task.new SyncWorker();
            String levels = AppUtils.getScoreText(context, type);
            // The word set is the course's ids within the chosen levels. Its id list is a
            // comma-separated list placed into the IN clauses below, and its count is the
            // denominator of every ratio.
            WordSet wordSet = AppUtils.queryTranslationIds(context, type, task.buildTranslationJoin(type, levels));
            if (wordSet.getCount() > 0) {
                DatabaseProvider2 db = DatabaseProvider2.getInstance(context);
                // Known ratio: the number of listed ids with isKnow = 1, divided by the word
                // count.
                parts[2] = worker.firstColumnRatio(db, worker.buildRatioQuery(languageId, type, wordSet.getIdList()), wordSet.getCount());
                // The distinct-word count is queried only for similar languages; otherwise 0 is
                // passed.
                int multiply = task.similarLanguage ? task.countDistinctWordsDb(type, db, wordSet.getIdList()) : 0;
                // Practiced ratio over the words not marked known (knownOnly is false), averaged
                // over the whole word count.
                parts[0] = worker.averageRatio(db, worker.buildSyncQuery(languageId, type, wordSet.getIdList(), task.hideLearned, task.restricted,
                        task.similarLanguage, multiply, false, task.selectedGames), wordSet.getCount());
                // The freshness weighting reads date, cycle and state only of practiced, not-known
                // rows, and it is only worth doing when something has been practiced.
                if (parts[0] > 0) {
                    parts[1] = worker.computeWeightedRatio(db, "SELECT distinct activityCorrectAnswerDate, activityCycle, activityState from "
                            + TimeCalculator.getTableName(type) + " where p_WP_ID in(" + wordSet.getIdList() + ") and languageID = " + languageId
                            + " and activityState != 0 and isKnow != 1", wordSet.getCount(), parts[0]);
                } else {
                    // A non-positive ratio is stored as exactly 0, and parts[1] stays 0.
                    parts[0] = 0;
                }
            }
        } catch (Exception e) {
            // A failure part-way discards any ratios already filled in, so the caller sees three
            // zeros rather than a mix.
            parts = new float[3];
        }
        return parts;
    }
}
