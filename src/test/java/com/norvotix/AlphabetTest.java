/*
 * Robolectric tests of the alphabet course type. Most tests start the dashboard on app 1, wait for
 * its course map, tap a letter or rule card and build the activity it started from the recorded
 * intent. They then check what the lesson writes to the progressAbc table and what the map shows
 * afterward. The static helpers are shared steps: courseMap polls until the map has loaded,
 * tapSubtopic opens a card, startedSession turns the next started intent into a running activity,
 * and progress reads the stored score.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import java.util.List;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dashboard2.DashboardFragment;
import app.resources.Ids;
import app.resources.ResourceIds2;
import app.model.WordItem;
import app.rules.LearnWordsRulesFragment;
import database.DatabaseProvider2;
import model.SubtopicItem;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlphabetTest {

    @After
    public void closeDashboard() {
        // @After makes this run after every test, failed ones included.
        DashboardTest.closeDashboard();
    }

    /** The dashboard with the alphabet page in front (the last course type the user looked at). */
    static MainActivity startOnAlphabet() {
        AppPreferences.setLastApp(RuntimeEnvironment.getApplication(), 1);
        return DashboardTest.startDashboard(null);
    }

    /** The course-map page of a course type once its topics are built (they load on a worker thread). */
    static DashboardFragment courseMap(MainActivity main, int appId) throws Exception {
        // Polls up to 40 times, sleeping 150 ms and idling between checks, because the topics are
        // built off the main thread. The fragment must match appId and have dataState 2, and
        // running out of tries fails with an AssertionError.
        for (int i = 0; i < 40; i++) {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof DashboardFragment && ((DashboardFragment) f).appId == appId && ((DashboardFragment) f).dataState == 2)
                    return (DashboardFragment) f;
            Thread.sleep(150);
            DashboardTest.idle(300);
        }
        throw new AssertionError("course map " + appId + " not built");
    }

    /** Taps the first subtopic card of the rows tagged rowTag (a collapsed topic is opened first). */
    static void tapSubtopic(MainActivity main, DashboardFragment map, String rowTag) throws Exception {
        List<View> rows = DashboardTest.find(map.contentLayout, 0, rowTag);
        // Rows only exist once their topic is expanded, so when none are found a topic card is
        // tapped first: child 1 for rule_view rows, child 0 otherwise. The search then runs again.
        if (rows.isEmpty()) {
            View topic = map.contentLayout.getChildAt(rowTag.equals("rule_view") ? 1 : 0);
            DashboardTest.tap(topic.findViewById(Ids.cardRelativeMain));
            rows = DashboardTest.find(map.contentLayout, 0, rowTag);
        }
        DashboardTest.tap(DashboardTest.find(rows.get(0), Ids.cardRelativeMain, null).get(0));
    }

    /** The session the course map started (request 777), built as the system would. */
    static <T extends Activity> T startedSession(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once. Its extras reach the new activity because it is built with that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(expected, intent).setup().get();
        DashboardTest.idle(3000);
        return a;
    }

    static Fragment shown(FragmentActivity a) {
        Fragment last = null;
        // Keeps the last added fragment in the manager's list, or null when none is added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isAdded()) last = f;
        return last;
    }

    /** The extras DashboardFragment.openGame passes for the alphabet course (app 1). */
    static Intent courseMapIntent(Context ctx, Class<?> cls, int flag, int topicId, int subtopicId) {
        AppPreferences.disableFirstApplicationStartUp(ctx);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("gameTypeFlag", flag);
        intent.putExtra("reviewAppID", 1);
        intent.putExtra("TopicID", topicId);
        intent.putExtra("SubtopicID", subtopicId);
        intent.putExtra("tutorialAlphabet", false);
        return intent;
    }

    static float progress(Context ctx) {
        // A where clause of 1 matches every row, so this reads the highest progress in the whole
        // table.
        return progress(ctx, "1");
    }

    static float progress(Context ctx, String where) {
        Cursor c = DatabaseProvider2.getInstance(ctx).rawQuery("Select max(Progress), count(*) from progressAbc where " + where);
        c.moveToFirst();
        // count(*) is checked first: with no rows max(Progress) is NULL, so -1 marks nothing
        // recorded and keeps that case apart from a stored 0.
        float p = c.getInt(1) == 0 ? -1 : c.getFloat(0);
        c.close();
        return p;
    }

    /**
     * A letter on the alphabet map starts its lesson (vowel or consonant?): a wrong then the right
     * answer gives 0.5 in progressAbc, the lesson ends, and the map shows the letter's progress.
     */
    @Test
    public void letterLessonFromCourseMapShowsProgress() throws Exception {
        MainActivity main = startOnAlphabet();
        DashboardFragment map = courseMap(main, 1);
        tapSubtopic(main, map, "abc_view");
        // peekNextStartedActivity leaves the intent in place for startedSession, which consumes
        // it. The SubtopicID it carries is the letter whose progress is checked.
        Intent sent = shadowOf(main).peekNextStartedActivity();
        int letter = sent.getIntExtra("SubtopicID", -1);
        AbcActivity a = startedSession(main, AbcActivity.class);
        View root = shown(a).getView();
        View right = root.findViewWithTag("alphabet_correct_btn");
        // Whichever of the two choice buttons is not the tagged correct one serves as the wrong
        // answer.
        View wrong = right == root.findViewById(R.id.btn_choose) ? root.findViewById(R.id.btn_choose2) : root.findViewById(R.id.btn_choose);
        assertEquals(-1f, progress(a), 0f);
        DashboardTest.tap(wrong);
        assertEquals(-1f, progress(a), 0f);           // a wrong answer records nothing yet
        DashboardTest.tap(right);
        // The row is looked up with TopicID equal to the letter's SubtopicID.
        assertEquals(0.5f, progress(a, "TopicID = " + letter), 0.001f);   // right only after a wrong try
        assertTrue(a.isFinishing());                         // past the last screen the lesson ends
        DashboardTest.mainController.pause().resume();       // back on the map: the letter's row reloads
        map = courseMap(main, 1);
        float shownProgress = -1;
        // shownProgress stays -1 if the letter is missing from the first topic, which fails the
        // check below.
        for (SubtopicItem s : map.topics.get(0).getSubtopics()) if (s.getId() == letter) shownProgress = s.getProgress().getMastered();
        assertEquals(0.5f, shownProgress, 0.001f);
    }

    /** The letter lesson shows its title and is left by its own close control (the toolbar's back), with nothing recorded. */
    @Test
    public void letterLessonLeftByItsBackButton() throws Exception {
        MainActivity main = startOnAlphabet();
        tapSubtopic(main, courseMap(main, 1), "abc_view");
        AbcActivity a = startedSession(main, AbcActivity.class);
        assertFalse(((android.widget.TextView) a.findViewById(R.id.TitleTextView)).getText().toString().isEmpty());
        // The close control is found by its BackButton text in the decor view, not by an id.
        DashboardTest.tap(GamesTest.findText(a.getWindow().getDecorView(), a.getString(R.string.BackButton)));
        assertTrue(a.isFinishing());
        assertEquals(-1f, progress(a), 0f);
    }

    /**
     * A rule on the map opens its rules page (through AbcActivity for a priority interface
     * language): a wrong then the right spoken word are listed as such, each page seen is recorded,
     * and past the last page the rules end with RESULT_OK.
     */
    @Test
    public void rulesPageFromCourseMap() throws Exception {
        MainActivity main = startOnAlphabet();
        tapSubtopic(main, courseMap(main, 1), "rule_view");
        // For a priority interface language the map starts AbcActivity, which in turn starts
        // RulesActivity; otherwise RulesActivity starts directly. Both paths end with the rules
        // activity in hand.
        Activity first = com.norvotix.utils.AppUtils.isPriorityLanguage(main)
                ? startedSession(main, AbcActivity.class) : startedSession(main, RulesActivity.class);
        RulesActivity rules = first instanceof RulesActivity ? (RulesActivity) first : startedSession(first, RulesActivity.class);
        assertTrue(rules.ruleMode);
        // instantiateItem at position 0 yields the first page's fragment from the pager's adapter.
        LearnWordsRulesFragment page = (LearnWordsRulesFragment) rules.adapter.instantiateItem(rules.pager, 0);
        String expected = (String) field(page, "expectedWord");
        // A word other than the expected one is counted as wrong, so the list ends with one wrong
        // entry and one right entry.
        page.onWordSpoken("zzz");
        page.onWordSpoken(expected);
        java.util.List<?> words = (java.util.List<?>) field(page, "wordsList");
        int right = 0, wrong = 0;
        for (Object w : words) if (((WordItem) w).result == 1) right++; else wrong++;
        assertEquals(1, right);
        assertEquals(1, wrong);
        String where = "TopicID = " + rules.topicId + " and SubtopicID = " + rules.subtopicId;
        // Only the first page counts as seen so far: with 4 pages this is 0.25.
        assertEquals(1f / rules.pages.size(), progress(rules, where), 0.001f);
        // Calling goToPosition(-1, 0) once per page, with idling after each call, carries the
        // rules past the last page, so every page is recorded.
        for (int i = 0; i < rules.pages.size(); i++) {
            rules.goToPosition(-1, 0);
            DashboardTest.idle(1500);
        }
        assertEquals(1f, progress(rules, where), 0.001f);
        assertEquals(Activity.RESULT_OK, shadowOf(rules).getResultCode());
        assertTrue(rules.isFinishing());
    }

    /** A rule id with no content gives no pages: the rules screen closes at once. */
    @Test
    public void unknownRuleClosesAtOnce() {
        // Flag 2 with a subtopic id that has no content, built straight from an intent rather than
        // from the map.
        Intent intent = courseMapIntent(RuntimeEnvironment.getApplication(), RulesActivity.class, 2, 2100, 987654);
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        assertTrue(rules.pages.isEmpty());
        assertTrue(rules.isFinishing());
    }

    /** Unpaid, letters past the free ones stay locked: a tap starts nothing and offers the store instead. */
    @Test
    public void lockedLetterOffersStore() throws Exception {
        MainActivity main = startOnAlphabet();
        DashboardFragment map = courseMap(main, 1);
        // The first topic card is tapped to expand its letter rows, and the fifth row is taken as
        // a letter past the free ones.
        DashboardTest.tap(map.contentLayout.getChildAt(0).findViewById(Ids.cardRelativeMain));
        View locked = DashboardTest.find(map.contentLayout, 0, "abc_view").get(4).findViewById(Ids.cardRelativeMain);
        locked.performClick();
        DashboardTest.idle(500);
        // No activity may start for a locked letter.
        assertNull(shadowOf(main).getNextStartedActivity());
        Finger.tap(main.getString(R.string.unlock_button));
        DashboardTest.idle(1000);
        // The unlock button must switch the dashboard to the store tab.
        assertEquals(ResourceIds2.dash_menu_store, main.currentTab);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException. setAccessible lets private fields be read.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
