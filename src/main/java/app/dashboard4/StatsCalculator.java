/*
 * Computes the progress ratios of course map rows. A word or phrase subtopic builds a ProgressTask
 * and lets its SyncWorker compute the triple. A topic averages those triples over the subtopic ids
 * read from the content Groups table within the same levels. Alphabet rows average the Progress
 * column of progressAbc in the user's database. A null context, an empty result or any exception
 * gives zeros.
 */
package app.dashboard4;

import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import database.DatabaseProvider2;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;

/**
 * Progress of the course map rows. Word and phrase rows give {practiced, practiced and fresh,
 * known} ratios (0..1) as ProgressTask.SyncWorker.computeRatioTriple computes them for a subtopic
 * over the chosen levels (AppUtils.getScoreText); a topic or section averages its subtopics.
 * Alphabet rows give the mean Progress of their progressAbc rows.
 */
public class StatsCalculator {

    public float[] getSubtopicProgress(Context context, int languageId, int type, int topicId, int subtopicId) {
        if (context == null) return new float[3];
        // A new task per call, so a topic with n subtopics builds n tasks and runs their queries n
        // times.
        ProgressTask task = new ProgressTask(context, languageId);
        return task.new SyncWorker().computeRatioTriple(type, topicId, subtopicId, AppUtils.getScoreText(context, type));
    }

    /** Mean of the subtopic ratios of the topic; zeros when it has no subtopic in the chosen levels. */
    public float[] getTopicProgress(Context context, int languageId, int type, int topicId) {
        float[] total = new float[3];
        if (context == null) return total;
        // The level list read here selects the subtopics; getSubtopicProgress reads it again for
        // each subtopic.
        ArrayList<Integer> subtopics = getSubtopicIds(context, type, topicId, AppUtils.getScoreText(context, type));
        for (int subtopicId : subtopics) {
            float[] one = getSubtopicProgress(context, languageId, type, topicId, subtopicId);
            for (int i = 0; i < 3; i++) {
                total[i] += one[i];
            }
        }
        if (!subtopics.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                // This is an unweighted mean, so a subtopic of 2 words counts as much as one of
                // 40. Known ratios of 1.0 and 0.5 average to 0.75.
                total[i] /= subtopics.size();
            }
        }
        return total;
    }

    public float[] calculateSectionProgress(Context context, int languageId, int type, int sectionId) {
        // The section id is passed on as a topic id.
        return getTopicProgress(context, languageId, type, sectionId);
    }

    public float[] calculateSubtopicProgress(Context context, int languageId, int type, int sectionId, int subtopicId) {
        return getSubtopicProgress(context, languageId, type, sectionId, subtopicId);
    }

    public final ArrayList<Integer> getSubtopicIds(Context context, int type, int topicId, String levels) {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            // Only a list of digits, commas and spaces is put into the SQL. For null or any other
            // text the filter is dropped and subtopics of every level are listed.
            String levelFilter = levels != null && levels.matches("[0-9, ]+") ? " and LevelID in (" + levels + ")" : "";
            // distinct keeps each subtopic once, even when several groups of the topic share it,
            // so it weighs once in the mean.
            Cursor cursor = db.rawQuery("Select distinct SubtopicID from Groups where TopicID = ?" + levelFilter, new String[]{String.valueOf(topicId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ids;
    }

    /** Mean progress of every letter of the alphabet course. */
    public float getLettersProgress(Context context, int languageId) {
        // Averages every progressAbc row of the language, letters and rules alike.
        return meanProgress(context, "languageID = ?", new String[]{String.valueOf(languageId)});
    }

    /** Mean progress of one letter (its rows in progressAbc have the letter as TopicID). */
    public float getLetterProgress(Context context, int languageId, int letterId) {
        return meanProgress(context, "languageID = ? and TopicID = ?", new String[]{String.valueOf(languageId), String.valueOf(letterId)});
    }

    /** Mean progress of one rule (SubtopicID) of a letter row (TopicID). */
    public float getRuleProgress(Context context, int languageId, int parentId, int ruleId) {
        return meanProgress(context, "languageID = ? and TopicID = ? and SubtopicID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(parentId), String.valueOf(ruleId)});
    }

    public final float meanProgress(Context context, String where, String[] args) {
        float value = 0;
        if (context == null) return value;
        try {
            // The where text comes from the methods above, with ? placeholders that match args in
            // order. avg over no rows is NULL, which the isNull check turns into 0.
            Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery("Select avg(Progress) from progressAbc where " + where, args);
            if (cursor != null) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    value = cursor.getFloat(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return value;
    }
}
