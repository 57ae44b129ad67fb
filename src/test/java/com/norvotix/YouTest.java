/*
 * Checks the You tab and the screens it leads to under Robolectric at a 480x800 phone size: the
 * stats list, achievements, study-time and streak rules, the challenge promo, rating, and editing
 * the profile's name and photo. Each test starts signed out, may create an account through
 * signedIn or AuthTest.signedUp, and then calls start, which runs the splash and builds the
 * dashboard it forwards to. Every dashboard goes into started so that closeAll destroys it after
 * the test. youPage switches the bottom tab, pages the ViewPager2 and lays the window out so
 * RecyclerViews bind the rows that asserts read by adapter position. Network, Glide and loaders
 * run on real threads, so idle mixes looper time with sleeps, and several tests poll until a view
 * or fragment appears.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.challenge.ChallengeDialog;
import app.dailygoal.DailyGoalGraphFragment;
import app.dailygoal.PromoFragment;
import app.dailygoal.YouStatsFragment;
import app.dashboard4.DurationManager;
import app.integrity.AchievementManager;
import app.resources.ResourceIds2;
import stats.StatsProvider;

/** The You tab of a signed-in user past onboarding. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YouTest {

    /**
     * Signs out before each test, so only a test that creates an account sees a user.
     */
    @Before
    public void noUser() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Dashboards started by a test, closed after it so they leave the event bus. */
    static final java.util.List<ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    @After
    public void closeAll() {
        // Each controller is driven through pause, stop and destroy so its activity's teardown
        // runs. A controller the test already tore down throws, which is ignored so the others
        // still close.
        for (ActivityController<MainActivity> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        // Cleared because the list is static and shared by every test in the class.
        started.clear();
    }

    /** A user past onboarding: the launcher forwards to the dashboard, which is started here. */
    static MainActivity start() {
        // Onboarding is marked done so the splash forwards to the dashboard rather than to the
        // first start.
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the splash's next activity but does not launch it, so the intent is
        // taken and built here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Added to started before any idling, so the dashboard is closed even if a later step
        // fails.
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Runs the main looper while background threads (Volley, stand-ins, loaders) answer. */
    static void idle() {
        // Six rounds, each moving the looper clock 500 ms and sleeping 100 ms of real time. One
        // call gives about 3 s of looper time and 600 ms of wall time.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
        // A last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap at the laid-out size (the menu's rows and buttons answer touches, AlphaTouchListener). */
    static void tap(View view) {
        Finger.tap(view);
        // Every tap is followed by a full idle, so screens it opens are in place when the next
        // line looks.
        idle();
    }

    /** Lays the window out on a phone-sized screen so the lists bind their rows. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Laying out the decor view gives the lists a height. With no height, RecyclerView lays
        // out no rows and findViewHolderForAdapterPosition returns null.
        Finger.layout(root);
        idle();
    }

    /** A user who signed in earlier: the account stand-in has them, the app saved their uid. */
    static String signedIn(String email) {
        // Creating the account also signs it in, and getCurrentUser reads that user after the
        // idle.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The uid is also saved to preferences, as the app holds it for a returning user.
        AppPreferences.setCurrentUserId(RuntimeEnvironment.getApplication(), uid);
        return uid;
    }

    /** Opens the You tab on the page at this index (0 challenge promo, 1 profile, 2 stats). */
    static <T extends Fragment> T youPage(MainActivity main, int page, Class<T> type) {
        // Selecting the item runs the bottom navigation's listener, which shows the tab fragment
        // found by tag below.
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
        idle();
        // The tab fragment's tag is the fixed prefix followed by the menu item id.
        Fragment you = main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you);
        // Pages without smooth scrolling, so the page becomes current at once.
        find(you.getView(), ViewPager2.class).setCurrentItem(page, false);
        idle();
        // Two layout passes with idles between them: content that arrives after the first pass
        // gets its size and rows in the second.
        layout(main);
        idle();
        layout(main);
        // Looks only among the tab's child fragments and returns null when none is of the type.
        for (Fragment f : you.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Depth-first search: returns the view itself if it is of the type, otherwise the first match
     * in child order, or null if there is none.
     */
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
        // Signed in before start, so the dashboard opens with the user present.
        signedIn("you@mail.com");
        MainActivity main = start();
        // The course id that the row and the booking below are stored under.
        int course = AppUtils.getLanguageId(main);
        // what a played session leaves: a practised word (progress row) and 12 minutes booked
        android.content.ContentValues word = new android.content.ContentValues();
        // One practised-word row in the current course, marked changed like a row not yet synced.
        word.put("p_WP_ID", 1);
        word.put("languageID", course);
        word.put("gamesPlayedStatus", 1);
        word.put("changed", 1);
        database.DatabaseProvider2.getInstance(main).insert("progressWords", null, word);
        // 12 minutes in milliseconds, booked through DurationManager as the game screen books it.
        new DurationManager().addDuration(main, course, 12 * 60_000L);

        YouStatsFragment stats = youPage(main, 2, YouStatsFragment.class);
        // the sections: 0 achievements, 1 progress rings, 2 week goal, 3 streak calendar
        RecyclerView list = stats.getView().findViewById(R.id.you_stats_list);
        // Rows are read by adapter position, and they exist only because youPage laid the list
        // out.
        View goal = list.findViewHolderForAdapterPosition(2).itemView;
        View calendar = list.findViewHolderForAdapterPosition(3).itemView;
        // MenuTest.texts is only the failure message. The date text must read exactly
        // today_minutes_text 12.
        assertEquals(MenuTest.texts(goal), "today_minutes_text 12", ((TextView) goal.findViewById(ResourceIds2.date_text)).getText().toString());
        assertEquals(MenuTest.texts(calendar), "1", ((TextView) calendar.findViewById(R.id.calendar_count_text)).getText().toString());
        // getStats returns the figures as an int array, and indexes 2 and 3 are checked against
        // the single booking.
        int[] figures = new StatsProvider().getStats(main);
        assertEquals(1, figures[2]); // streak days
        assertEquals(12, figures[3]); // minutes, counted once

        // The start button in the achievements row opens the achievements screen, found by its tag
        // below.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStart));
        layout(main);
        idle();
        DailyGoalGraphFragment achievements = (DailyGoalGraphFragment) main.getSupportFragmentManager().findFragmentByTag("AchievementsInfoFragment");
        assertNotNull(achievements);
        assertEquals(2, achievements.selectedIndex4); // time: 10 minutes reached, 15 not
        assertEquals(0, achievements.selectedIndex3); // streak: 1 day, the first level needs 3
        // isShown is true only when the view and all its parents are visible in an attached
        // window, so the screen really is on top.
        assertTrue(achievements.getView().isShown());
    }

    /** Achievements screen: its four sections each show a row of their levels; the words toggle opens its section on all levels and closes it. */
    @Test
    public void achievementSectionsShowAndToggle() {
        // Nothing is booked, so every section shows its starting levels.
        signedIn("ada@mail.com");
        MainActivity main = start();
        RecyclerView stats = youPage(main, 2, YouStatsFragment.class).getView().findViewById(R.id.you_stats_list);
        tap(stats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStart));
        DailyGoalGraphFragment achievements = (DailyGoalGraphFragment) main.getSupportFragmentManager().findFragmentByTag("AchievementsInfoFragment");
        View screen = achievements.getView();
        // Kept to compare its height before and after the toggle.
        RecyclerView words = screen.findViewById(R.id.words_list);
        for (int i = 0; i < 15 && ((RecyclerView) screen.findViewById(R.id.time_list)).getAdapter() == null; i++) idle(); // the sections load on a worker thread
        layout(main);
        // Each of the four sections must show exactly three rows and have a height: its folded
        // view.
        for (int id : new int[]{R.id.words_list, R.id.sentences_list, R.id.streak_list, R.id.time_list}) {
            RecyclerView section = screen.findViewById(id);
            assertEquals(3, section.getChildCount());
            assertTrue(section.getChildAt(0).isShown() && section.getHeight() > 0);
        }
        // Height of the folded words section, the baseline both toggles are checked against.
        int row = words.getHeight();
        tap(screen.findViewById(R.id.words_toggle));
        layout(main);
        // Open: the adapter holds every level in itemsSection1, and the list grows past its folded
        // height.
        assertEquals(achievements.itemsSection1.size(), words.getAdapter().getItemCount());
        assertTrue(words.getHeight() > row);
        tap(screen.findViewById(R.id.words_toggle));
        layout(main);
        // Closed: back to three rows and exactly the folded height.
        assertEquals(3, words.getAdapter().getItemCount());
        assertEquals(row, words.getHeight());
    }

    /**
     * Stats, the weekly panel's more-info: the router opens menu id 9's screen (the promo-code entry, as the More
     * tab's item 9); closed by its control, then by back, it leaves no router over the tabs, the bar and the panel show.
     */
    @Test
    public void weeklyPanelMoreInfoOpensItsScreenAndLeavesNothing() {
        signedIn("week@mail.com");
        MainActivity main = start();
        RecyclerView list = youPage(main, 2, YouStatsFragment.class).getView().findViewById(R.id.you_stats_list);
        // The same bound row is reused in both rounds, so the second round also checks that it
        // outlives the first.
        View goal = list.findViewHolderForAdapterPosition(2).itemView;
        // Round 0 closes the dialog with its cancel button and round 1 with back. Both must leave
        // the same state.
        for (int close = 0; close < 2; close++) {
            tap(goal.findViewById(ResourceIds2.more_info_button));
            // The dialog is taken as the latest one Robolectric saw shown.
            android.app.Dialog detail = ShadowDialog.getLatestDialog();
            assertTrue(detail.isShowing());
            assertTrue(detail.findViewById(R.id.codeInput).isShown());
            if (close == 0) tap(detail.findViewById(R.id.cancelButton));
            else { detail.onBackPressed(); idle(); }
            assertFalse(detail.isShowing());
            // A MenuFragment opened with openFrom 3 is the router, and none may remain once the
            // dialog has closed.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) assertFalse("no router left", f instanceof menu.MenuFragment && f.getArguments().getInt("openFrom") == 3);
            layout(main);
            assertTrue(goal.isShown());
            // A translation of 0 means the bottom bar sits in place rather than slid away.
            assertEquals(0f, main.bottomNavigation.getTranslationY(), 0);
        }
    }

    /** Study time rules: one booking counts at most an hour; time levels switch to hours after 45 minutes. */
    @Test
    public void studyTimeAndTimeLevels() {
        // No account here: durations are booked with no user signed in.
        MainActivity main = start();
        int course = AppUtils.getLanguageId(main);
        DurationManager durations = new DurationManager();
        AchievementManager achievements = new AchievementManager();
        // Nothing is booked yet, so the level is 0.
        assertEquals(0, achievements.getTimeLevel(main, course).level);
        durations.addDuration(main, course, 4 * 60_000L);
        assertEquals(0, achievements.getTimeLevel(main, course).level); // the first level needs 5 minutes
        durations.addDuration(main, course, 2 * 60 * 60_000L); // a 2-hour booking counts 1 hour
        // 4 minutes plus the 60-minute cap makes 64 minutes, in milliseconds, for today.
        assertEquals(64 * 60_000L, durations.getDurationForDay(main, course, AppUtils.getTrueTimeMillis()));
        // Expects 64 × 60 = 3840 for the same 64 booked minutes.
        assertEquals(64 * 60, durations.getTotalDays(main, course));
        assertEquals(7, achievements.getTimeLevel(main, course).level); // 1 hour
        assertEquals(1, durations.getStreak(main, course)[1]); // two sessions on one day: still 1
    }

    /** Streak rules: a session the day after the last one extends it, a gap restarts it at 1. */
    @Test
    public void streakContinuesOrRestarts() {
        MainActivity main = start();
        int course = AppUtils.getLanguageId(main);
        // Today's day index. Yesterday is today - 1 and the day before is today - 2.
        int today = (int) AppUtils.getTodayDayIndex();
        DurationManager durations = new DurationManager();
        // Adding one minute the day after the last session turns {4, 4, today - 1, 600} into {5,
        // 5, today, 660}. Both counts rise by one, the day becomes today and 60 is added to the
        // last figure.
        durations.saveStreakValues(main, course, new int[]{4, 4, today - 1, 600}, 0); // as the sync writes it
        assertEquals(4, durations.getStreak(main, course)[1]);
        durations.addDuration(main, course, 60_000L);
        assertArrayEquals(new int[]{5, 5, today, 660}, durations.getStreak(main, course));

        // course + 1 is booked separately, so its streak does not mix with the one above.
        durations.saveStreakValues(main, course + 1, new int[]{6, 6, today - 2, 0}, 0);
        // A two-day gap reads as a streak of 0 even before any new session.
        assertEquals(0, durations.getStreak(main, course + 1)[1]); // missed yesterday
        // After the gap, addStreak with 60 gives {6, 1, today, 60}. Index 1 restarts at 1, index 0
        // keeps 6 and the last figure starts again from 60.
        durations.addStreak(main, course + 1, 60);
        assertArrayEquals(new int[]{6, 1, today, 60}, durations.getStreak(main, course + 1));
    }

    /** The challenge promo card downloads today's word and offers the challenge. */
    @Test
    public void challengePromoDownloadsTheChallenge() {
        MainActivity main = start();
        // The course has a challenge alphabet and no word picked yet, so the tap below must pick
        // one.
        assertTrue(AppUtils.hasChallengeAlphabet(main));
        assertNull(AppPreferences.getChallengeWord(main));
        PromoFragment promo = youPage(main, 0, PromoFragment.class);
        // Tapping the step's top divider starts the challenge.
        tap(promo.getView().findViewById(ResourceIds2.stepTopDivider));
        for (int i = 0; i < 15 && main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1") == null; i++) idle(); // the word is picked on a worker thread
        assertNotNull(AppPreferences.getChallengeWord(main));
        // The dialog is looked up under the tag it is expected to carry and must be a
        // ChallengeDialog.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1") instanceof ChallengeDialog);
    }

    /** Tasks: today's challenge won, its step starts folded; the step's opener shows its details (text, numbers) and folds them again. */
    @Test
    public void wonStepOpensItsDetails() throws Exception {
        MainActivity main = start();
        new app.challenge.ChallengeRepository().saveDay(main, AppUtils.getLanguageId(main), 1, null, null, 2);   // what a game won in two rows leaves
        View step = youPage(main, 0, PromoFragment.class).getView();
        View card = step.findViewById(ResourceIds2.stepCard), details = step.findViewById(ResourceIds2.subtitleText);
        // A folded card is 1 px high. The message names the expected state on failure.
        assertEquals("folded", 1, card.getHeight());
        // StartProgram.show is given the window and a file under target, and nothing here asserts
        // on what it does.
        StartProgram.show(main, "target/tasks_folded.png");
        tap(step.findViewById(ResourceIds2.stepTopDivider));
        layout(main);
        StartProgram.show(main, "target/tasks_open.png");
        // Open: the card is taller than the details text it holds and is fully opaque.
        assertTrue(card.getHeight() > details.getHeight());
        assertEquals(1f, card.getAlpha(), 0.01f);
        assertTrue(details.isShown() && details.getHeight() > 0);
        // The details must show exactly the promo challenge text.
        assertEquals(main.getString(app.resources.StringIds.promo_challenge_text), ((TextView) details).getText().toString());
        tap(step.findViewById(ResourceIds2.stepTopDivider));
        layout(main);
        assertEquals("folded again", 1, card.getHeight());
    }

    /** More, rate the app: "no" closes the choice and opens no store; "yes" opens the store page (no Play Store here for the in-app review). */
    @Test
    public void ratingReachesTheStoreIntent() {
        MainActivity main = start();
        // Opens the More tab through its bottom navigation item.
        tap(main.findViewById(ResourceIds2.dash_menu_more));
        View more = MenuTest.screen((menu.MenuFragment) main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_more), 0).getView();
        // Earlier starts are cleared, so the null check below sees only what the rating row
        // starts.
        shadowOf(main).clearNextStartedActivities();
        tap(MenuTest.row(more, main.getString(app.resources.StringIds.menu_rate_us)));
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        // The deny button answers no.
        tap(choice.findViewById(R.id.ll_permission_deny));
        assertFalse(choice.isShowing());
        // Answering no started no store activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().cancel();   // "no" asks for feedback next (PromoCodeDialog): closed
        tap(MenuTest.row(more, main.getString(app.resources.StringIds.menu_rate_us)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_permission_setting));
        // Yes starts a market URI for this package, which Robolectric only records.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The profile-edit screen of a signed-up user, opened from the You tab. */
    static View profileEdit(MainActivity main) {
        tap(main.findViewById(ResourceIds2.dash_menu_you));
        // From the You tab, the profile's edit button opens the edit screen, whose root view is
        // returned.
        tap(AuthTest.shown(main, app.auth2.ProfileFragment.class).getView().findViewById(R.id.profileEditButton));
        return AuthTest.shown(main, app.auth2.ProfileEditFragment.class).getView();
    }

    /** Name "Lena Berg" and username "lena_berg" edited: the profile shows the name and "@" before the username. */
    @Test
    public void editedNameAndUsernameShown() throws Exception {
        AuthTest.signedUp("lena@mail.com", "secret4");
        // A local server answers the username save. It is stopped in finally so a failed assert
        // does not leave it running.
        AuthTest server = new AuthTest();
        server.serve("{\"success\":true}"); // the username is saved on the server's answer
        try {
            MainActivity main = start();
            View edit = profileEdit(main);
            // The big photo button opens the name dialog and the plain photo button opens the
            // username one, as the asserts below show.
            tap(edit.findViewById(R.id.profile_item_big_photo_button));
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameInput)).setText("Lena Berg");
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.submitButton));
            tap(edit.findViewById(R.id.profile_item_photo_button));
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameInput)).setText("lena_berg");
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.submitButton));
            // Back returns to the profile, which must show both values.
            tap(edit.findViewById(R.id.back));
            View profile = AuthTest.shown(main, app.auth2.ProfileFragment.class).getView();
            TextView name = profile.findViewById(R.id.profileName), username = profile.findViewById(R.id.profileUsername);
            assertTrue(name.isShown() && username.isShown());
            assertEquals("Lena Berg", name.getText().toString());
            // The username is shown with a leading @.
            assertEquals("@lena_berg", username.getText().toString());
        } finally {
            server.stopServer();
        }
    }

    /** Name edit: an empty name and one with digits are refused with the error shown; a name of letters is saved to the profile. */
    @Test
    public void nameEditRefusesThenSaves() {
        AuthTest.signedUp("eve@mail.com", "secret4");
        MainActivity main = start();
        tap(profileEdit(main).findViewById(R.id.profile_item_big_photo_button));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Both views come from the same dialog, which stays open while a name is refused.
        TextView input = d.findViewById(R.id.nameInput), error = d.findViewById(R.id.errorText);
        input.setText("");
        tap(d.findViewById(R.id.submitButton));
        assertTrue(error.isShown());
        // An empty name shows the invalid-name string.
        assertEquals(main.getString(R.string.invalidNameError), error.getText().toString());
        // A name with a digit is refused in the same way.
        input.setText("Eve 2");
        tap(d.findViewById(R.id.submitButton));
        assertTrue(error.isShown());
        input.setText("Eve Adams");
        tap(d.findViewById(R.id.submitButton));
        // A letters-only name with a space is saved both in preferences and as the account's
        // display name.
        assertEquals("Eve Adams", AppPreferences.getUserNickName(main));
        assertEquals("Eve Adams", main.getCurrentUser().getDisplayName());
    }

    /** Profile photo: a 300x300 gallery photo shows on the photo and edit screens, Done saves it in both sizes
     * (the picture, not grey), which reach the Storage stand-in, and returns to the profile edit screen showing it. */
    @Test
    public void pickedPhotoEditedAndSaved() throws Exception {
        AuthTest.signedUp("pia@mail.com", "secret4");
        MainActivity main = start();
        // The delete button opens the photo options dialog.
        tap(profileEdit(main).findViewById(R.id.delete_btn));
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        assertFalse(options.findViewById(R.id.removeButton).isShown()); // no photo saved yet
        tap(options.findViewById(R.id.galleryButton));
        // Robolectric records the gallery pick as an activity started for a result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        int red = android.graphics.Color.rgb(200, 40, 40);
        // A 300x300 solid-colour image, written as PNG to the cache, is the file the pick returns.
        android.graphics.Bitmap picked = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        picked.eraseColor(red);
        java.io.File photo = new java.io.File(main.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picked.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the result as a gallery would, carrying the file's URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        idle();
        View shown = AuthTest.shown(main, app.auth2.ProfilePhotoFragment.class).getView();
        android.widget.ImageView avatar = shown.findViewById(R.id.avatarImage);
        for (int i = 0; i < 10 && avatar.getDrawable() == null; i++) idle(); // Glide decodes on its own threads
        // The middle pixel of the shown photo must be close to the chosen red.
        assertTrue(near(red, center(avatar)));
        tap(shown.findViewById(R.id.editButton));
        View edit = AuthTest.shown(main, app.auth2.AvatarEditFragment.class).getView();
        assertTrue(near(red, center(edit.findViewById(R.id.editPhoto))));
        assertEquals(edit.findViewById(R.id.editPhoto).getWidth(), edit.findViewById(R.id.editPhoto).getHeight()); // the square that is saved
        // Done saves the edited square.
        tap(edit.findViewById(R.id.btn_done_photo));
        idle();
        // Done closes both the edit and the photo screens.
        assertNull(AuthTest.shown(main, app.auth2.AvatarEditFragment.class));
        assertNull(AuthTest.shown(main, app.auth2.ProfilePhotoFragment.class));
        // big.png is read back from the files folder. getPixel(256, 256) throws unless the image
        // is at least 257 px each way, and the pixel must still be red.
        android.graphics.Bitmap big = android.graphics.BitmapFactory.decodeFile(new java.io.File(main.getFilesDir(), "big.png").getPath());
        assertTrue(near(red, big.getPixel(256, 256)));
        assertTrue(new java.io.File(main.getFilesDir(), "normal.png").exists());
        String db = AppPreferences.getCurrentUserDb(main); // both sizes reached the Storage stand-in
        // Both sizes, 1 and 2, must be flagged uploaded under the current user's database name.
        assertTrue(AppPreferences.isProfileImagesUploaded(main, db, 1) && AppPreferences.isProfileImagesUploaded(main, db, 2));
        View profile = AuthTest.shown(main, app.auth2.ProfileEditFragment.class).getView();
        android.widget.ImageView bigPhoto = profile.findViewById(R.id.profile_item_big_photo);
        assertTrue(bigPhoto.isShown());
        // The edit screen now shows the same red in its big photo.
        assertTrue(near(red, center(bigPhoto)));
    }

    /** Camera from the photo dialog: with no camera here its screen still covers the profile edit screen, and its labelled back button leads back there. */
    @Test
    public void cameraScreenShowsAndLeadsBack() {
        AuthTest.signedUp("cam@mail.com", "secret4");
        MainActivity main = start();
        tap(profileEdit(main).findViewById(R.id.delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cameraButton));
        View camera = AuthTest.shown(main, app.auth2.CameraFragment.class).getView();
        assertTrue(camera.isShown());
        // An opaque background means the camera screen hides the edit screen below it.
        assertEquals(android.graphics.PixelFormat.OPAQUE, camera.getBackground().getOpacity());
        View back = camera.findViewById(R.id.backButton);
        // The back button's texts must read the back label followed by " | ".
        assertEquals(main.getString(R.string.backButton) + " | ", MenuTest.texts(back));
        tap(back);
        // After back, no camera screen is added and the edit screen is shown.
        assertNull(AuthTest.shown(main, app.auth2.CameraFragment.class));
        assertTrue(AuthTest.shown(main, app.auth2.ProfileEditFragment.class).getView().isShown());
    }

    /** Take photo: with camera permission given, capture shows the plain camera's picture on the photo screen, Done saves
     * it as the avatar, and the profile shows it at avatar size. */
    @Test
    public void takenPhotoSavedAsAvatar() throws Exception {
        AuthTest.signedUp("tom@mail.com", "secret4");
        // Permission is granted before start, so the camera screen finds it already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = start();
        View profileEdit = profileEdit(main);
        tap(profileEdit.findViewById(R.id.delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cameraButton));
        tap(AuthTest.shown(main, app.auth2.CameraFragment.class).getView().findViewById(R.id.captureButton));
        assertNull(AuthTest.shown(main, app.auth2.CameraFragment.class));
        // ProcessCameraProvider.FRAME_COLOR is the colour the captured picture is expected to
        // show.
        int seen = androidx.camera.lifecycle.ProcessCameraProvider.FRAME_COLOR;
        View shown = AuthTest.shown(main, app.auth2.ProfilePhotoFragment.class).getView();
        android.widget.ImageView photo = shown.findViewById(R.id.avatarImage);
        for (int i = 0; i < 10 && photo.getDrawable() == null; i++) idle(); // Glide decodes on its own threads
        assertTrue(near(seen, center(photo)));
        tap(shown.findViewById(R.id.editButton));
        tap(AuthTest.shown(main, app.auth2.AvatarEditFragment.class).getView().findViewById(R.id.btn_done_photo));
        // Done puts the picture straight into the edit screen's big photo.
        assertTrue(near(seen, center(profileEdit.findViewById(R.id.profile_item_big_photo))));
        tap(profileEdit.findViewById(R.id.back));
        layout(main);
        View profile = AuthTest.shown(main, app.auth2.ProfileFragment.class).getView();
        android.widget.ImageView avatar = profile.findViewById(R.id.profileAvatar);
        assertTrue(near(seen, center(avatar)));
        // The avatar is 96 dp wide, which is 96 times the density in pixels, within 1 px.
        assertEquals(main.getResources().getDisplayMetrics().density * 96, avatar.getWidth(), 1);
    }

    /** The middle pixel of what the image view shows. */
    static int center(android.widget.ImageView view) {
        // Reads the pixel at half the width and height of the drawable's bitmap, so a 300x300
        // bitmap is read at (150,150). assertNotNull fails on an empty view, and the cast fails if
        // the drawable is not a BitmapDrawable.
        android.graphics.drawable.Drawable d = view.getDrawable();
        assertNotNull(d);
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Colours equal but for JPEG's small shifts. */
    static boolean near(int a, int b) {
        // Each channel must differ by less than 12. rgb(200,40,40) against rgb(195,44,38) passes,
        // while against rgb(212,40,40) it fails on red.
        return Math.abs(android.graphics.Color.red(a) - android.graphics.Color.red(b)) < 12
                && Math.abs(android.graphics.Color.green(a) - android.graphics.Color.green(b)) < 12
                && Math.abs(android.graphics.Color.blue(a) - android.graphics.Color.blue(b)) < 12;
    }
}
