/*
 * Tests of course management from the dashboard's courses screen: adding Spanish, downloading its
 * content and placing it by its test, and switching to an already-added course with the home tab
 * rebuilding at once. addSpanish is the shared first half of both add tests. It points Firebase
 * Storage at a local directory through a system property, registers an EventBus recorder, and
 * leaves the game activity in the static game field and its intent in started, so a test can go on
 * to return the result to the dashboard. close undoes all three and destroys the game and
 * dashboard controllers after each test.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.courses.CourseListAdapter;
import app.dashboard4.CourseRepository;
import app.download.DownloadProgressFragment;
import app.fragment.PlacementChoiceFragment;
import app.fragment.PlacementIntroFragment;
import app.fragment.PlacementTrialFragment;
import app.integrity.PlacementTest;
import app.resources.ResourceIds2;
import app.resources.ViewIds;
import app.screens.MainCoursesFragment;
import home.HomeFragment;

/**
 * A second course added from the courses screen, its content downloaded, placed by its test;
 * a course switched on the courses screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")   // the window Finger lays out, so a layout pass between down and up keeps the view in place
public class CoursesTest {

    /**
     * This is static so that close can destroy whichever game activity addSpanish built.
     */
    static ActivityController<wpActivity> game;
    /**
     * The intent that started the placement game is kept, so that the dashboard can later be
     * handed its result with receiveResult.
     */
    static Intent started;
    /**
     * This records EventBus events. It is registered in addSpanish and unregistered after each
     * test.
     */
    final SyncTest.Events events = new SyncTest.Events();

    @After
    public void close() {
        EventBus.getDefault().unregister(events);
        // Both the game and the dashboard controllers are destroyed. A null controller is skipped,
        // and a RuntimeException from either is swallowed so that the other is still closed.
        for (ActivityController<?> c : new ActivityController<?>[]{game, DashboardTest.mainController}) {
            try { if (c != null) c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        game = null;
        DashboardTest.mainController = null;
        // Clears the storage directory set by addSpanish, so that later tests do not read course
        // files from it.
        System.clearProperty("firebase.storage.dir");
    }

    static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the given type that is currently added, or null. Callers
        // use it to find overlay fragments that are not found by tag.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /**
     * An English speaker learning German adds Spanish (flag, courses screen, add, Spanish, confirm); the placement
     * overlay's Play starts the test, which first downloads the course from the Storage stand-in, served from the
     * repository's stubs/storage, on its download screen.
     */
    wpActivity addSpanish() throws Exception {
        // Firebase Storage reads course files from the stubs/storage directory, resolved to an
        // absolute path.
        System.setProperty("firebase.storage.dir", new File("stubs/storage").getAbsolutePath());
        EventBus.getDefault().register(events);
        new CourseRepository(RuntimeEnvironment.getApplication()).selectCourse(24);   // as onboarding chose it,
        AppPreferences.setPlacementLanguage(RuntimeEnvironment.getApplication(), 24);   // with its placement test taken
        MainActivity main = DashboardTest.startDashboard(null);
        // The flag button opens the courses screen, which is then found by its tag.
        Finger.tap(main.findViewById(ResourceIds2.dashFlagButton));
        Fragment courses = main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        StartProgram.show(main, "target/courses.png");
        Finger.tap(courses.getView().findViewById(ViewIds.add_course_layout));
        Fragment all = main.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        // The rows of the all-courses list are the resH1 views. Only one course is offered.
        List<View> rows = DashboardTest.find(all.getView(), ResourceIds2.resH1, null);
        assertEquals(1, rows.size());   // Spanish, the one course not yet taken
        Finger.tap(rows.get(0));
        // The confirmation dialog's second button adds the course.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds2.second_button));
        // After the confirmation, the current course is Spanish, with id 53.
        assertEquals(53, AppUtils.getLanguageId(main));
        StartProgram.show(main, "target/placement_intro.png");
        Finger.tap(shown(main, PlacementIntroFragment.class).getView().findViewById(ResourceIds2.placementPlay));
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(11, started.getIntExtra("gameTypeFlag", 0));
        // The dashboard is paused and stopped, as it would be when the game covers it. The test
        // that continues restarts it after the result comes back.
        DashboardTest.mainController.pause().stop();
        // The game is built here rather than through ChallengeTest.open, so it is stored in game
        // and destroyed by this class's close.
        game = Robolectric.buildActivity(wpActivity.class, started).setup();
        GamesTest.idle();
        wpActivity a = game.get();
        // Before any game is shown, the download screen appears.
        assertNotNull(shown(a, DownloadProgressFragment.class));
        StartProgram.show(a, "target/download.png");
        Finger.tap(a.getString(R.string.downloadDialogConfirm));   // on mobile data the screen asks first
        // Waits until the download is reported finished, counted through the recorded events.
        SyncTest.awaitDownload(events, 1);
        return a;
    }

    /** Job 2: Spanish's content comes down through the download screen, then its first placement game is played. */
    @Test
    public void addedCourseDownloadedThenFirstGamePlayed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The Spanish word database does not exist before the course is added, so its presence
        // afterwards comes from the download.
        assertFalse(ctx.getDatabasePath("Words_53.db").exists());
        wpActivity a = addSpanish();
        // The only event recorded during the add and the download is favourite_progress:1.
        assertEquals("[favourite_progress:1]", events.seen.toString());
        assertTrue(ctx.getDatabasePath("Words_53.db").exists() && ctx.getDatabasePath("Phrases_53.db").exists());
        Fragment first = GamesTest.shown(a);
        assertTrue(String.valueOf(first), first instanceof game.GameFragment);
        ChallengeTest.answer(first, true);
        // One game answered right at the first pick leaves exactly one result, whose answer is 1.
        assertEquals(1, a.allResults.size());
        assertEquals(1, a.allResults.get(0).getAnswer());
    }

    /**
     * Job 1: the added course's placement test played (wrong first), the level chosen, the dashboard shown again for it;
     * The courses screen closed, a tap on its words map's topic card opens the subtopics and a lesson starts.
     */
    @Test
    public void addedCoursePlacedThenDashboardShowsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = addSpanish();
        // Every game is answered with a wrong pick first, until the level choice appears. The cap
        // of 30 stops the loop if the choice never appears.
        for (int n = 0; n < 30 && !(GamesTest.shown(a) instanceof PlacementChoiceFragment); n++) {
            Fragment f = GamesTest.shown(a);
            ChallengeTest.answer(f, false);
            for (int i = 0; i < 10 && GamesTest.shown(a) == f; i++) GamesTest.idle();
        }
        int level = PlacementTest.getInstance(ctx).getDifficulty();   // the word picks are random: 1 or 2
        StartProgram.show(a, "target/placement_choice.png");
        // The first option on the choice screen goes on with the level the test placed the user
        // at.
        Finger.tap(shown(a, PlacementChoiceFragment.class).getView().findViewById(R.id.placementFirstLayout));
        if (level > 1) {   // unpaid, placed above level 1: the trial offer, its level kept
            StartProgram.show(a, "target/placement_trial.png");
            Finger.tap(shown(a, PlacementTrialFragment.class).getView().findViewById(R.id.placement_trial_later));
            assertEquals(level, AppPreferences.getPlacementLevelReady(ctx));
        }
        // Choosing the level finishes the game activity.
        assertTrue(a.isFinishing());
        MainActivity main = DashboardTest.mainController.get();
        // The game's result is delivered to the dashboard with the intent kept by addSpanish. The
        // dashboard is then started and resumed, because addSpanish left it stopped.
        shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), null);
        DashboardTest.mainController.start().resume();
        GamesTest.idle();
        HomeFragment home = (HomeFragment) DashboardTest.tab(main, ResourceIds2.dash_menu_home);
        assertTrue(home.isResumed());
        // The home tab has been rebuilt for Spanish (53).
        assertEquals(53, home.builtForCourse);
        // The courses screen, still open over the home tab, is closed with its back button before
        // the course map is used.
        Finger.tap(main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment").getView().findViewById(ViewIds.back_button));
        GamesTest.idle();
        app.dashboard2.DashboardFragment map = AlphabetTest.courseMap(main, 2);
        StartProgram.show(main, "target/added_course_map.png");
        wpActivity lesson = GamesTest.openLesson(main, map);
        // The lesson opened from the map's topic card is started with reviewAppID 2.
        assertEquals(2, lesson.getIntent().getIntExtra("reviewAppID", 0));
        assertEquals(wordgames.VocabularyGameFragment.class, GamesTest.shown(lesson).getClass());
        // The lesson shows a Spanish word, so its content comes from the downloaded Spanish
        // course.
        assertNotNull(GamesTest.findText(lesson.getWindow().getDecorView(), "perro"));
    }

    /**
     * An English speaker learning German and Spanish switches to Spanish on the courses screen (flag, the
     * Spanish card, the strip that opens under it); the screen closes and the home tab shows Spanish's pages at once.
     */
    @Test
    public void switchedCourseShownOnHomeAtOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Spanish is added first and German second, which leaves German as the current course.
        new CourseRepository(ctx).selectCourse(53);
        new CourseRepository(ctx).selectCourse(24);   // German in front, as onboarding chose it,
        AppPreferences.setPlacementLanguage(ctx, 24);   // with its placement test taken
        MainActivity main = DashboardTest.startDashboard(null);
        HomeFragment home = (HomeFragment) DashboardTest.tab(main, ResourceIds2.dash_menu_home);
        // German's home tab shows three pages, alphabet first.
        assertEquals("label_alphabet | label_words | label_phrases | ", MenuTest.texts(home.tabs));
        Finger.tap(main.findViewById(ResourceIds2.dashFlagButton));
        MainCoursesFragment courses = (MainCoursesFragment) main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        // Spanish is the card at adapter position 1 on the courses screen.
        CourseListAdapter.CardViewHolder spanish = (CourseListAdapter.CardViewHolder) courses.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Spanish", spanish.titleText.getText().toString());
        // Tapping the card opens the strip under it, and tapping the strip does the switch.
        Finger.tap(spanish.cardView);
        StartProgram.show(main, "target/courses_switch.png");
        Finger.tap(spanish.expandable);
        GamesTest.idle();
        assertEquals(53, AppUtils.getLanguageId(main));
        // The switch closes the courses screen, and the home tab stays current.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment"));
        assertEquals(ResourceIds2.dash_menu_home, main.currentTab);
        assertEquals("label_words | label_phrases | ", MenuTest.texts(home.tabs));   // Spanish has no alphabet
    }
}
