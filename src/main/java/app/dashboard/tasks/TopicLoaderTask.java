/*
 * Loads dashboard list data off the main thread from two SQLite-backed databases and hands it to
 * listeners. execute takes three integers: screen id, screen type and section type. Most section
 * types build one list wrapped in a ListBundle, which onPostExecute passes to the result listener.
 * Section type 9 instead runs publishResults, which builds every section in order, reports each
 * one with a count through the progress listener, and then returns null. Listeners live in a
 * lazily created ListenerHolder, and any stage whose listener is missing is skipped. Topic and
 * subtopic lists come from direct queries, while practice, section and unit lists are built
 * through ProgressTask.
 */
package app.dashboard.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.norvotix.utils.AppUtils;

import com.norvotix.R;

import database.AlphabetDatabase;
import database.DatabaseProvider2;
import database.SqlDatabase;

import app.data.models.CategoryGroup;
import app.data.models.QuizResult;
import app.data.models.ListBundle;
import app.data.models.TaskGroup;
import app.data.models.TopicItem;
import app.data.models.SubtopicItem;

import app.dashboard4.ProgressTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class TopicLoaderTask extends AsyncTask<Integer, Void, ListBundle> {
    public ListenerHolder listeners;
    /**
     * Held weakly so a pending task does not keep the caller alive; doInBackground returns null
     * once it has been cleared.
     */
    public WeakReference<Context> context;
    /**
     * Only affects getSubtopicItems: when false, rows past the fourth cursor position are dropped.
     */
    public boolean multiTopics;

    public TopicLoaderTask(Context mainContext, boolean multiTopics) {
        this.context = new WeakReference<>(mainContext);
        this.multiTopics = multiTopics;
    }

    public interface ResultListener {
        void onResult(ListBundle listBundle);
    }

    public interface ProgressListener {
        void onComplete();
        void onProgress(int sectionType, ListBundle listBundle, int positionsToAdd);
    }

    /**
     * Both fields are private, but the enclosing task reads and writes them directly, which Java
     * allows between a nested class and its outer class.
     */
    public static class ListenerHolder {
        private ResultListener resultListener;
        private ProgressListener progressListener;
    }

    /**
     * The holder is created on first use, so either setter can run first without losing the other
     * listener.
     */
    public ListenerHolder getListeners() {
        if (listeners != null) {
            return listeners;
        } else {
            listeners = new ListenerHolder();
            return listeners;
        }
    }

    @Override
    public ListBundle doInBackground(Integer... id) {

        // Without a live context no query can run, so the task ends with no result and
        // onPostExecute delivers nothing.
        if (context == null || context.get() == null) return null;

        // The varargs must hold at least three values in this order; fewer throws
        // ArrayIndexOutOfBoundsException.
        final int screenId = id[0];
        final int screenType = id[1];
        final int sectionType = id[2];

        // Section type 9 sends every section through the progress listener from this background
        // thread, then returns null so deliverResult skips the result listener.
        if (sectionType == 9) {
            publishResults(screenId, screenType);
            return null;
        }

        // Screen type 1 has only two lists: section 1 yields topics and any other section yields
        // subtopics.
        if (screenType == 1) {
            switch (sectionType) {
                case 1:
                    final ArrayList<TopicItem> topicItems = getTopicItems(context.get());
                    return new ListBundle(topicItems, null);
                default:
                    final ArrayList<SubtopicItem> subtopicItems = getSubtopicItems(context.get());
                    return new ListBundle(null, subtopicItems);
            }
        }

        // Sections 4, 5, 6 and 8 share one query path that takes the section type. Section 10
        // ignores the passed screen type and loads unit groups for types 2 and 3 together, e.g.
        // screen id 5 gives the lists for (5, 2) and (5, 3).
        switch (sectionType) {
            case 3:
                final ArrayList<TaskGroup> practiceItems = getPracticeGroups(context.get(), screenId, screenType);
                return new ListBundle(practiceItems, null, null);
            case 4:
            case 5:
            case 6:
            case 8:
                final ArrayList<QuizResult> sectionItems = getSectionItems(context.get(), screenId, screenType, sectionType);
                return new ListBundle(null, sectionItems, null);
            case 7:
                final ArrayList<CategoryGroup> unitItems = getUnitItems(context.get(), screenId, screenType);
                return new ListBundle(null, null, unitItems);
            case 10:
                final ArrayList<CategoryGroup> unitItems1 = getUnitItems(context.get(), screenId, 2);
                final ArrayList<CategoryGroup> unitItems2 = getUnitItems(context.get(), screenId, 3);
                return new ListBundle(new ArrayList[]{unitItems1, unitItems2});
            // Unknown sections, such as 1 or 2 on a screen type other than 1, return null and so
            // produce no callback.
            default:
                return null;
        }
    }

    @Override
    public void onPostExecute(ListBundle listBundle) {
        // Runs on the main thread as AsyncTask specifies, so the result listener is called there,
        // unlike the progress callbacks from publishResults.
        deliverResult(listBundle);
    }

    /**
     * Each stage checks the progress listener again and only then runs its query, so with no
     * listener nothing is loaded. The third onProgress argument is computed differently for each
     * section.
     */
    public final void publishResults(int screenId, int screenType) {
        // For screen type 1 only sections 1 and 2 are reported, and onComplete is not called.
        if (screenType == 1) {

            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle = new ListBundle(getTopicItems(context.get()), null);
                // Section 1 reports the number of topic rows as its count.
                listeners.progressListener.onProgress(1, subBundle, subBundle.getPrimary().size());
            }

            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle = new ListBundle(null, getSubtopicItems(context.get()));
                // Section 2's count sums each subtopic's own count, e.g. two subtopics with counts
                // 4 and 6 report 10.
                int count = 0;
                if (subBundle.getSecondary() != null) {
                    for (int i = 0; i < subBundle.getSecondary().size(); i++) {
                        count += ((SubtopicItem) subBundle.getSecondary().get(i)).getCount();
                    }
                }
                listeners.progressListener.onProgress(2, subBundle, count);
            }

        } else {
            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle1 = new ListBundle(getPracticeGroups(context.get(), screenId, screenType), null, null);
                // Section 3 counts the words across all practice groups, not the number of groups.
                int count1 = 0;
                if (subBundle1.getTertiary() != null) {
                    for (int i = 0; i < subBundle1.getTertiary().size(); i++) {
                        count1 += ((TaskGroup) subBundle1.getTertiary().get(i)).getItems().size();
                    }
                }
                listeners.progressListener.onProgress(3, subBundle1, count1);
            }

            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle2 = new ListBundle(null, getSectionItems(context.get(), screenId, screenType, 4), null);
                // Sections 4, 5, 6 and 8 sum getLevel over their results, e.g. levels 2, 0 and 3
                // report 5.
                int count2 = 0;
                if (subBundle2.getQuaternary() != null) {
                    for (int i = 0; i < subBundle2.getQuaternary().size(); i++) {
                        count2 += ((QuizResult) subBundle2.getQuaternary().get(i)).getLevel();
                    }
                }
                listeners.progressListener.onProgress(4, subBundle2, count2);
            }

            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle3 = new ListBundle(null, getSectionItems(context.get(), screenId, screenType, 5), null);
                int count3 = 0;
                if (subBundle3.getQuaternary() != null) {
                    for (int i = 0; i < subBundle3.getQuaternary().size(); i++) {
                        count3 += ((QuizResult) subBundle3.getQuaternary().get(i)).getLevel();
                    }
                }
                listeners.progressListener.onProgress(5, subBundle3, count3);
            }

            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle4 = new ListBundle(null, getSectionItems(context.get(), screenId, screenType, 6), null);
                int count4 = 0;
                if (subBundle4.getQuaternary() != null) {
                    for (int i = 0; i < subBundle4.getQuaternary().size(); i++) {
                        count4 += ((QuizResult) subBundle4.getQuaternary().get(i)).getLevel();
                    }
                }
                listeners.progressListener.onProgress(6, subBundle4, count4);
            }

            if (listeners != null && listeners.progressListener != null) {
                ListBundle subBundle5 = new ListBundle(null, null, getUnitItems(context.get(), screenId, screenType));
                // Section 7 counts the entries across all unit groups.
                int count5 = 0;
                if (subBundle5.getFifth() != null) {
                    for (int i = 0; i < subBundle5.getFifth().size(); i++) {
                        count5 += ((CategoryGroup) subBundle5.getFifth().get(i)).getItems().size();
                    }
                }
                listeners.progressListener.onProgress(7, subBundle5, count5);
            }

            // Section 8 is reported only on screen type 2, so screen type 3 goes straight from
            // section 7 to onComplete.
            if (screenType == 2) {
                if (listeners != null && listeners.progressListener != null) {
                    ListBundle subBundle6 = new ListBundle(null, getSectionItems(context.get(), screenId, screenType, 8), null);
                    int count6 = 0;
                    if (subBundle6.getQuaternary() != null) {
                        for (int i = 0; i < subBundle6.getQuaternary().size(); i++) {
                            count6 += ((QuizResult) subBundle6.getQuaternary().get(i)).getLevel();
                        }
                    }
                    listeners.progressListener.onProgress(8, subBundle6, count6);
                }
            }

            // onComplete follows the last onProgress, after every section for this screen type has
            // been sent.
            if (listeners != null && listeners.progressListener != null) {
                listeners.progressListener.onComplete();
            }
        }
    }

    /**
     * These public load methods forward to the final getters, letting callers build one list
     * synchronously without running the task.
     */
    public ArrayList<TopicItem> loadTopicItems(Context context) {
        return getTopicItems(context);
    }

    public ArrayList<CategoryGroup> loadUnitItems(Context context, int screenId, int screenType) {
        return getUnitItems(context, screenId, screenType);
    }

    public ArrayList<QuizResult> loadSectionItems(Context context, int screenId, int screenType, int sectionType) {
        return getSectionItems(context, screenId, screenType, sectionType);
    }

    public ArrayList<SubtopicItem> loadSubtopicItems(Context context) {
        return getSubtopicItems(context);
    }

    /**
     * A new ProgressTask is built per call, and the header text depends only on the screen type,
     * so unit and section lists for one screen type share the same header.
     */
    public final ArrayList<CategoryGroup> getUnitItems(Context context, int screenId, int screenType) {

        final String headerText = AppUtils.getScoreText(context, screenType);

        final ProgressTask task = new ProgressTask(context, screenId);
        return task.buildGameLists(screenType, headerText);
    }

    public final ArrayList<QuizResult> getSectionItems(Context context, int screenId, int screenType, int sectionType) {

        final String headerText = AppUtils.getScoreText(context, screenType);

        final ProgressTask task = new ProgressTask(context, screenId);
        return task.loadTopicTree(screenType, headerText, sectionType);
    }

    public final ArrayList<SubtopicItem> getSubtopicItems(Context context) {
        ArrayList<SubtopicItem> subtopicItems = new ArrayList<>();

        SqlDatabase alphabetDb = AlphabetDatabase.getInstance(context);
        SqlDatabase progressDb = DatabaseProvider2.getInstance(context);

        // Selects TypeId 7 rows whose parent is a TypeID 5, infoN1 2 row of the current language.
        // Column 0 is the row's MediaID, columns 1 and 2 are InfoS1 and InfoS2 of the row linked
        // through InfoN2, and column 3 (t) is the row's number of children.
        Cursor cursor = alphabetDb.query("Select a.MediaID, l.InfoS1, l.InfoS2, (Select count() from Media where ParentMediaID = a.MediaID) as t from (Select MediaID, InfoN2 from Media where TypeId = 7 and ParentMediaID in (Select MediaID from Media where TypeID = 5 and infoN1 = 2 and LanguageID = " + AppUtils.getLanguageId(context) + ")) as a Join Media as l on l.MediaID = a.InfoN2");

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Counts how many distinct SubtopicID values have progress rows for this topic
                    // in the current language.
                    Cursor subCursor = progressDb.query("Select count() from (Select count() from progressAbc where languageID = " + AppUtils.getLanguageId(context) + " and TopicID = " + cursor.getInt(0) + " group By SubtopicID)");
                    if(subCursor != null) {
                        if(subCursor.getCount() > 0) {
                            subCursor.moveToFirst();

                            // A row is kept only when every child has progress and, unless
                            // multiTopics is set, it is among the first four rows (positions 0 to
                            // 3). E.g. t = 5 with 5 progressed subtopics at position 2 is added;
                            // with 4 it is skipped, and at position 4 it is skipped when
                            // multiTopics is false.
                            if((cursor.getPosition() > 3 && !multiTopics) || subCursor.getInt(0) != cursor.getInt(3)) {
                            } else {
                                // The title joins InfoS1 and InfoS2 with no separator, and the
                                // label formats t into R.string.X_resources.
                                SubtopicItem myProgress = new SubtopicItem(cursor.getInt(0), cursor.getInt(3), cursor.getString(1) + cursor.getString(2), context.getResources().getString(R.string.X_resources, String.valueOf(cursor.getInt(3))), false);
                                subtopicItems.add(myProgress);
                            }
                        }
                        // Each progress cursor is closed inside the loop, so at most one is open
                        // at a time.
                        subCursor.close();
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return subtopicItems;
    }

    public final ArrayList<TaskGroup> getPracticeGroups(Context context, int screenId, int screenType) {
        ArrayList<TaskGroup> customModels = new ArrayList<>();
        final String headerText = AppUtils.getScoreText(context, screenType);

        final String fillHoles = context.getResources().getString(R.string.pp_fill_the_holes);
        final String allWordsLearned = context.getResources().getString(R.string.pp_all_words_first_learned);
        final String yesterdayWords = context.getResources().getString(R.string.pp_yesterday_words);
        final String wordsLearnedThreeDaysAgo = context.getResources().getString(R.string.pp_words_learned_three_days_ago);
        final String wordsLearnedWeekAgo = context.getResources().getString(R.string.pp_words_learned_a_week_ago);
        final String wordsLearnedFortnightAgo = context.getResources().getString(R.string.pp_words_learned_a_fortnight_ago);
        final String wordsLearnedMonthAgo = context.getResources().getString(R.string.pp_words_learned_a_month_ago);
        final String wordsLearnedQuarterAgo = context.getResources().getString(R.string.pp_words_learned_a_quarter_ago);
        final String wordsLearnedOverAYearAgo = context.getResources().getString(R.string.pp_words_learned_over_a_year_ago);

        final ProgressTask task = new ProgressTask(context, screenId);
        // Nine lookups, each with a different integer argument. The order of the if blocks below
        // fixes the order of the groups, with the group for argument 0 last under the
        // fill-the-holes title.
        final ArrayList words = task.collectLearnedWords(screenType, 1, headerText);
        final ArrayList wordsWithRepeats = task.collectLearnedWords(screenType, -1, headerText);
        final ArrayList wordsWithRepeats2 = task.collectLearnedWords(screenType, -3, headerText);
        final ArrayList wordsWithRepeats3 = task.collectLearnedWords(screenType, -7, headerText);
        final ArrayList wordsWithRepeats4 = task.collectLearnedWords(screenType, -14, headerText);
        final ArrayList wordsWithRepeats5 = task.collectLearnedWords(screenType, -30, headerText);
        final ArrayList wordsWithRepeats6 = task.collectLearnedWords(screenType, -90, headerText);
        final ArrayList wordsWithRepeats7 = task.collectLearnedWords(screenType, -180, headerText);
        final ArrayList wordsWithUnknownDate = task.collectLearnedWords(screenType, 0, headerText);

        // An empty list adds no group, so the result holds zero to nine groups; each kept list is
        // shuffled in place before it is wrapped.
        if(!words.isEmpty()) {
            Collections.shuffle(words);
            customModels.add(new TaskGroup(allWordsLearned, words, R.drawable.animal5, false));
        }

        if(!wordsWithRepeats.isEmpty()) {
            Collections.shuffle(wordsWithRepeats);
            customModels.add(new TaskGroup(yesterdayWords, wordsWithRepeats, R.drawable.medal_bronze5, false));
        }

        if(!wordsWithRepeats2.isEmpty()) {
            Collections.shuffle(wordsWithRepeats2);
            customModels.add(new TaskGroup(wordsLearnedThreeDaysAgo, wordsWithRepeats2, R.drawable.medal_silver5, false));
        }

        if(!wordsWithRepeats3.isEmpty()) {
            Collections.shuffle(wordsWithRepeats3);
            customModels.add(new TaskGroup(wordsLearnedWeekAgo, wordsWithRepeats3, R.drawable.sun5, false));
        }

        if(!wordsWithRepeats4.isEmpty()) {
            Collections.shuffle(wordsWithRepeats4);
            customModels.add(new TaskGroup(wordsLearnedFortnightAgo, wordsWithRepeats4, R.drawable.moon5, false));
        }

        if(!wordsWithRepeats5.isEmpty()) {
            Collections.shuffle(wordsWithRepeats5);
            customModels.add(new TaskGroup(wordsLearnedMonthAgo, wordsWithRepeats5, R.drawable.save_water5, false));
        }

        if(!wordsWithRepeats6.isEmpty()) {
            Collections.shuffle(wordsWithRepeats6);
            customModels.add(new TaskGroup(wordsLearnedQuarterAgo, wordsWithRepeats6, R.drawable.flower_vase5, false));
        }

        if(!wordsWithRepeats7.isEmpty()) {
            Collections.shuffle(wordsWithRepeats7);
            customModels.add(new TaskGroup(wordsLearnedOverAYearAgo, wordsWithRepeats7, R.drawable.leaf5, false));
        }

        if(!wordsWithUnknownDate.isEmpty()) {
            Collections.shuffle(wordsWithUnknownDate);
            customModels.add(new TaskGroup(fillHoles, wordsWithUnknownDate, R.drawable.puzzle1, false));
        }

        if(screenType == 3) {
            StringBuilder phrase = new StringBuilder();
            for(int i = 0; i < customModels.size(); i++) {
                phrase.append(customModels.get(i).getTitle()).append(" ");
            }
        }

        return customModels;
    }

    public final ArrayList<TopicItem> getTopicItems(Context context) {
        ArrayList<TopicItem> mainGroup = new ArrayList<>();
        SqlDatabase alphabetDb = AlphabetDatabase.getInstance(context);
        SqlDatabase progressDb = DatabaseProvider2.getInstance(context);


        // Selects rows two levels below TypeId 5, InfoN1 1 rows of the current language. The
        // columns are parent id, own id, InfoS1 and InfoS2.
        Cursor cursor = alphabetDb.query("Select ParentMediaID, MediaID, InfoS1, InfoS2 from Media where ParentMediaId in (Select MediaID from Media where ParentMediaID in (Select MediaID from Media where LanguageID = " + AppUtils.getLanguageId(context) + " and TypeId = 5 and InfoN1 = 1))");

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Counts the progress rows for this exact topic and subtopic pair.
                    Cursor subCursor = progressDb.query("Select count() from progressAbc where languageID = " + AppUtils.getLanguageId(context) + " and TopicID = " + cursor.getInt(0) + " And SubtopicID = " + cursor.getInt(1));
                    if(subCursor != null) {
                        if(subCursor.getCount() > 0) {
                            subCursor.moveToFirst();
                            new StringBuilder().append(cursor.getInt(0)).append(" ").append(cursor.getInt(1)).append(" ").append(cursor.getString(2)).append(" ").append(subCursor.getInt(0));
                            // A subtopic with at least one progress row is listed; one with none
                            // is left out.
                            if(subCursor.getInt(0) >= 1) {
                                TopicItem myProgress = new TopicItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), false);
                                mainGroup.add(myProgress);
                            }
                        }
                        subCursor.close();
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return mainGroup;
    }

    /**
     * Null results, as from section 9 or a cleared context, reach no listener.
     */
    public void deliverResult(ListBundle result) {
        if(result != null && this.listeners != null) {
            if (this.listeners.resultListener != null) this.listeners.resultListener.onResult(result);
        }
    }

    /**
     * Goes through getListeners so the holder exists before the listener is stored.
     */
    public void setProgressListener(ProgressListener listener) {
        ListenerHolder listenerHolder = getListeners();
        if(listenerHolder != null) listenerHolder.progressListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        ListenerHolder listenerHolder = getListeners();
        if(listenerHolder != null) listenerHolder.resultListener = listener;
    }
}
