package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.challenge.ChallengeDialog;
import app.dailygoal.DailyGoalGraphFragment;
import app.dailygoal.PromoFragment;
import app.dailygoal.YouStatsFragment;
import app.dashboard4.DurationManager;
import app.integrity.AchievementManager;
import app.resources.ResourceIds2;
import stats.StatsProvider;

/** Issue 14: the You tab of a signed-in user past onboarding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YouTest {

    @Before
    public void noUser() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Dashboards started by a test, closed after it so they leave the event bus. */
    static final java.util.List<ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    @After
    public void closeAll() {
        for (ActivityController<MainActivity> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        started.clear();
    }

    /** A user past onboarding: the launcher forwards to the dashboard, which is started here. */
    static MainActivity start() {
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Runs the main looper while background threads (Volley, stand-ins, loaders) answer. */
    static void idle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap: the menu's rows and buttons answer touches (AlphaTouchListener). */
    static void tap(View view) {
        if (view.getMeasuredWidth() < 3 || view.getMeasuredHeight() < 3) view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        View.OnTouchListener touch = shadowOf(view).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        touch.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        touch.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        idle();
    }

    /** Lays the window out on a phone-sized screen so the lists bind their rows. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        idle();
    }

    /** A user who signed in earlier: the account stand-in has them, the app saved their uid. */
    static String signedIn(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AppPreferences.setCurrentUserId(RuntimeEnvironment.getApplication(), uid);
        return uid;
    }

    /** Opens the You tab on the page at this index (0 challenge promo, 1 profile, 2 stats). */
    static <T extends Fragment> T youPage(MainActivity main, int page, Class<T> type) {
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
        idle();
        Fragment you = main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you);
        find(you.getView(), ViewPager2.class).setCurrentItem(page, false);
        idle();
        layout(main);
        idle();
        layout(main);
        for (Fragment f : you.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * After a 12-minute session (booked as the game screen books it), the stats page shows today's
     * minutes and a 1-day streak, and the achievements screen is on the 10-minute time level.
     */
    @Test
    public void youTabShowsTodaysStudy() {
        signedIn("you@mail.com");
        MainActivity main = start();
        int course = AppUtils.getLanguageId(main);
        // what a played session leaves: a practised word (progress row) and 12 minutes booked
        android.content.ContentValues word = new android.content.ContentValues();
        word.put("p_WP_ID", 1);
        word.put("languageID", course);
        word.put("gamesPlayedStatus", 1);
        word.put("changed", 1);
        database.DatabaseProvider2.getInstance(main).insert("progressWords", null, word);
        new DurationManager().addDuration(main, course, 12 * 60_000L);

        YouStatsFragment stats = youPage(main, 2, YouStatsFragment.class);
        // the sections: 0 achievements, 1 progress rings, 2 week goal, 3 streak calendar
        RecyclerView list = stats.getView().findViewById(R.id.you_stats_list);
        View goal = list.findViewHolderForAdapterPosition(2).itemView;
        View calendar = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(MenuTest.texts(goal), "today_minutes_text 12", ((TextView) goal.findViewById(ResourceIds2.date_text)).getText().toString());
        assertEquals(MenuTest.texts(calendar), "1", ((TextView) calendar.findViewById(R.id.calendar_count_text)).getText().toString());
        int[] figures = new StatsProvider().getStats(main);
        assertEquals(1, figures[2]); // streak days
        assertEquals(12, figures[3]); // minutes, counted once

        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStart));
        layout(main);
        idle();
        DailyGoalGraphFragment achievements = (DailyGoalGraphFragment) main.getSupportFragmentManager().findFragmentByTag("AchievementsInfoFragment");
        assertNotNull(achievements);
        assertEquals(2, achievements.selectedIndex4); // time: 10 minutes reached, 15 not
        assertEquals(0, achievements.selectedIndex3); // streak: 1 day, the first level needs 3
    }

    /** Study time rules: one booking counts at most an hour; time levels switch to hours after 45 minutes. */
    @Test
    public void studyTimeAndTimeLevels() {
        MainActivity main = start();
        int course = AppUtils.getLanguageId(main);
        DurationManager durations = new DurationManager();
        AchievementManager achievements = new AchievementManager();
        assertEquals(0, achievements.getTimeLevel(main, course).level);
        durations.addDuration(main, course, 4 * 60_000L);
        assertEquals(0, achievements.getTimeLevel(main, course).level); // the first level needs 5 minutes
        durations.addDuration(main, course, 2 * 60 * 60_000L); // a 2-hour booking counts 1 hour
        assertEquals(64 * 60_000L, durations.getDurationForDay(main, course, AppUtils.getTrueTimeMillis()));
        assertEquals(64 * 60, durations.getTotalDays(main, course));
        assertEquals(7, achievements.getTimeLevel(main, course).level); // 1 hour
        assertEquals(1, durations.getStreak(main, course)[1]); // two sessions on one day: still 1
    }

    /** Streak rules: a session the day after the last one extends it, a gap restarts it at 1. */
    @Test
    public void streakContinuesOrRestarts() {
        MainActivity main = start();
        int course = AppUtils.getLanguageId(main);
        int today = (int) AppUtils.getTodayDayIndex();
        DurationManager durations = new DurationManager();
        durations.saveStreakValues(main, course, new int[]{4, 4, today - 1, 600}, 0); // as the sync writes it
        assertEquals(4, durations.getStreak(main, course)[1]);
        durations.addDuration(main, course, 60_000L);
        assertArrayEquals(new int[]{5, 5, today, 660}, durations.getStreak(main, course));

        durations.saveStreakValues(main, course + 1, new int[]{6, 6, today - 2, 0}, 0);
        assertEquals(0, durations.getStreak(main, course + 1)[1]); // missed yesterday
        durations.addStreak(main, course + 1, 60);
        assertArrayEquals(new int[]{6, 1, today, 60}, durations.getStreak(main, course + 1));
    }

    /** The challenge promo card downloads today's word and offers the challenge. */
    @Test
    public void challengePromoDownloadsTheChallenge() {
        MainActivity main = start();
        assertTrue(AppUtils.hasChallengeAlphabet(main));
        assertNull(AppPreferences.getChallengeWord(main));
        PromoFragment promo = youPage(main, 0, PromoFragment.class);
        tap(promo.getView().findViewById(ResourceIds2.stepTopDivider));
        for (int i = 0; i < 15 && main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1") == null; i++) idle(); // the word is picked on a worker thread
        assertNotNull(AppPreferences.getChallengeWord(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1") instanceof ChallengeDialog);
    }
}
