/*
 * Drives the app's dashboard under Robolectric as a returning user would. startDashboard lets the
 * splash screen choose the next activity and builds MainActivity from that intent, optionally with
 * an action. The tests then tap tabs, rows and dialogs, and check which fragment sits under each
 * tag and what the preferences and course repository hold. Taps go through Finger, so they land
 * where the 480x800 layout puts the view, and idle moves the main looper's clock forward so posted
 * and delayed work runs. The static mainController is shared with GamesTest, and clearPurchases
 * closes it and drops the billing singletons around every test.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadow.api.Shadow;

import app.courses.CourseListAdapter;
import app.dailygoal.YouFragment;
import app.dashboard4.CourseRepository;
import app.resources.ResourceIds2;
import app.resources.ViewIds;
import app.screens.MainCoursesFragment;
import dashboard.PremiumIntroFragment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * Controller of the dashboard that the last startDashboard built, and null once closeDashboard
     * has run. It is static so GamesTest can pause, resume and destroy the same dashboard, and so
     * the Before/After hook can reach it.
     */
    static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    /** A user past onboarding: Splash forwards to the launch class, which is started here. */
    static MainActivity startDashboard(String action) {
        // Skips the first-start path, so the splash screen forwards as it does for a user past
        // onboarding.
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's startActivity is only recorded by the shadow and not run. Its intent
        // is read back here and reused as MainActivity's launch intent, so whatever the splash
        // screen put in it reaches the dashboard.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // A null action gives the plain launch. The other actions used here (open_store,
        // open_share, chose_levels) each bring up a tab or screen once the dashboard is running.
        next.setAction(action);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Two seconds of looper time let work delayed during setup run, such as the action's tab
        // selection, which the tests check right after this returns.
        idle(2000);
        return mainController.get();
    }

    /**
     * Billing singletons keep the context (and entitlement) of the test that made them. The test's
     * dashboard is closed first: its pages would stay on the (static) event bus, rebuild on the next
     * test's events with this test's files and close the course database under that test's build.
     */
    @Before
    @After
    public void clearPurchases() {
        // Before and After both land here. On the Before run mainController is normally already
        // null, so the close does nothing.
        closeDashboard();
        // Drops the recorded purchases and both singletons, so the next getInstance builds them
        // against this test's application context and an empty store.
        BillingClient.resetStore();
        BillingManager.instance = null;
        data.PurchaseDataStore.instance = null;
    }

    /** Takes the test's dashboard off the (static) event bus, where its pages would answer the next test's events. */
    static void closeDashboard() {
        // A step can throw when the activity is already past that state, as after a test that
        // destroyed its dashboard itself. The exception is swallowed so the reference is still
        // cleared below.
        if (mainController != null) try { mainController.pause().stop().destroy(); } catch (RuntimeException alreadyClosed) { }
        mainController = null;
    }

    static void idle(long ms) {
        // First runs the main looper forward by ms of clock time, then drains the tasks that
        // became due, including tasks posted by the ones just run.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap at the laid-out size (the app's AlphaTouchListener buttons). */
    static void tap(View v) {
        Finger.tap(v);
        // Finger already idles one second. The extra second lets animations and delayed work
        // started by the tap finish before the test checks state.
        idle(1000);
    }

    /**
     * A finger pulling the view down from its top (down, a long move down, up), then the screen's frames: the host
     * draws none, so the window is drawn at the clock's time, as a display does, while the animations the pull
     * started (the refresh spinner's, whose end starts the refresh) run their course.
     */
    static void pullDown(View v) throws Exception {
        View root = v.getRootView();
        // The whole window is laid out at 480x800 first, so the position read below matches the
        // phone screen and not the host's default window size.
        Finger.layout(root);
        assertTrue("not shown: " + v, v.isShown());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The pull starts 20 px below the view's top edge, centred horizontally.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + 20;
        ShadowView.setUseRealViewAnimations(true);   // run by the frames, not by the host's stepper (which never ends them on the view)
        try {
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves 20 ms apart, each 40 px further down: the last is at 200 ms and 400 px
            // below the start, and the up at 220 ms stays at that 400 px.
            for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 400, 0));
            // setDrawingTime is private in the shadow, so it is reached by reflection. It sets the
            // time the draw pass reports to running animations.
            Method frameTime = ShadowView.class.getDeclaredMethod("setDrawingTime", long.class);
            frameTime.setAccessible(true);
            // An offscreen bitmap of the screen's size serves as the display surface; only the
            // draw calls on it matter.
            Canvas screen = new Canvas(Bitmap.createBitmap(Finger.WIDTH, Finger.HEIGHT, Bitmap.Config.ARGB_8888));
            // Twenty frames 50 ms apart give the pull's animations about one second of drawn
            // frames (20 x 50 ms).
            for (int frame = 0; frame < 20; frame++) {
                frameTime.invoke(Shadow.extract(root), SystemClock.uptimeMillis());
                root.draw(screen);
                idle(50);
            }
        } finally {
            // Restored even when a step throws, because the flag is global to the shadow and other
            // tests rely on the default stepping.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    static void layout(Activity a) {
        layout(a.getWindow().getDecorView());
    }

    static void layout(View root) {
        // The exact 480x800 size here is the same one Finger.layout uses, so both helpers agree on
        // where views sit.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Views under root with the id (and the tag, when given), in tree order. */
    static List<View> find(View root, int id, String tag) {
        List<View> out = new ArrayList<>();
        // An id of 0 matches any id, so find(root, 0, tag) searches by tag alone, and a null tag
        // matches any tag. The root itself is checked before its children.
        if ((id == 0 || root.getId() == id) && (tag == null || tag.equals(root.getTag()))) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), id, tag));
        return out;
    }

    static Fragment tab(MainActivity main, int item) {
        // Each bottom page is looked up under this prefix plus its menu item id. The result is
        // null when no fragment holds that tag.
        return main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + item);
    }

    static void clickTab(MainActivity main, int item) {
        // performClick on the bottom menu item bypasses touch, so no layout pass is needed. The
        // 500 ms lets the fragment transaction commit.
        main.findViewById(item).performClick();
        idle(500);
    }

    /** Each bottom tab opens its screen on click; home comes back in front. */
    @Test
    public void bottomTabsOpenOnClick() {
        MainActivity main = startDashboard(null);
        // Home is the page that a plain launch shows.
        assertTrue(tab(main, ResourceIds2.dash_menu_home) instanceof home.HomeFragment);
        clickTab(main, ResourceIds2.dash_menu_you);
        assertEquals(ResourceIds2.dash_menu_you, main.currentTab);
        assertTrue(tab(main, ResourceIds2.dash_menu_you) instanceof YouFragment);
        clickTab(main, ResourceIds2.dash_menu_tools);
        Fragment tools = tab(main, ResourceIds2.dash_menu_tools);
        // Unpaid (billing stand-in): the tools tab shows the premium intro, not the tools.
        assertTrue(String.valueOf(tools), tools instanceof PremiumIntroFragment);
        clickTab(main, ResourceIds2.dash_menu_store);
        assertTrue(tab(main, ResourceIds2.dash_menu_store) instanceof app.family.DashboardFragment);
        clickTab(main, ResourceIds2.dash_menu_home);
        assertEquals(ResourceIds2.dash_menu_home, main.currentTab);
        // Home has to be shown again, not just set as currentTab.
        assertFalse(tab(main, ResourceIds2.dash_menu_home).isHidden());
    }

    /** The open_store action (a notification tap) selects the store tab after the delay. */
    @Test
    public void openStoreActionShowsStore() {
        MainActivity main = startDashboard("open_store");
        // startDashboard's two seconds of idle already cover the action's delay, so the tab is
        // checked at once.
        assertEquals(ResourceIds2.dash_menu_store, main.currentTab);
        assertTrue(tab(main, ResourceIds2.dash_menu_store) instanceof app.family.DashboardFragment);
    }

    /** The open_review action (flag 13) selects the tools tab; unpaid, it shows the premium intro. */
    @Test
    public void openReviewActionShowsTools() {
        MainActivity main = startDashboard("open_review");
        assertEquals(ResourceIds2.dash_menu_tools, main.currentTab);
        assertTrue(tab(main, ResourceIds2.dash_menu_tools) instanceof PremiumIntroFragment);
    }

    /** The open_share action (a notification tap) opens the share screen of the menu (MenuID 16) over the tabs. */
    @Test
    public void openShareActionOpensShareMenu() {
        MainActivity main = startDashboard("open_share");
        // One more second is idled here before the share menu is looked up by its tag.
        idle(1000);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("menu_without_menu");
        assertTrue(String.valueOf(f), f instanceof menu.MenuFragment);
        // The menu fragment reads which screen to show from its MenuID argument.
        assertEquals(16, f.getArguments().getInt("MenuID"));
    }

    /** A words topic on the course map: tapping a subtopic starts its session (wpActivity, request 777). */
    @Test
    public void courseMapTapStartsSession() throws Exception {
        MainActivity main = startDashboard(null);
        AlphabetTest.tapSubtopic(main, AlphabetTest.courseMap(main, 2), "wp_view");
        // The subtopic tap uses startActivityForResult, so the shadow records it with its request
        // code and does not start wpActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(777, started.requestCode);
        assertEquals(wpActivity.class.getName(), started.intent.getComponent().getClassName());
        // These are the same extras that GamesTest.startSession builds by hand: flag 8 and app id
        // 2.
        assertEquals(8, started.intent.getIntExtra("gameTypeFlag", -1));
        assertEquals(2, started.intent.getIntExtra("reviewAppID", -1));
    }

    /** Choose levels: a bought course lets a second words level be chosen; the course map then reads both. */
    @Test
    public void choseLevelsWithPurchaseAddsLevel() throws Exception {
        // The owned purchase is added before the dashboard starts, so the billing store already
        // holds it when it is queried.
        BillingClient.addOwnedPurchase("inapp", new Purchase("{\"productId\":\"com.fel.premium.lifetime\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        MainActivity main = startDashboard("chose_levels");
        // The purchase query for app 2 is made here so that the entitlement is in place before the
        // level rows are read.
        BillingManager.getInstance(main).queryInAppPurchases(2);
        idle(500);
        // The chosen levels of app 2 are kept as comma-separated text. Before any choice it is
        // just "1".
        assertEquals("1", AppUtils.getScoreText(main, 2));
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        assertTrue(String.valueOf(f), f instanceof app.screens.CourseListFragment);
        List<View> boxes = find(f.getView(), R.id.level_row_check, null);
        // Two level rows: the free first level and the second level, which the purchase unlocks.
        assertEquals(2, boxes.size());
        // Clicking the second box adds its level, so "1" becomes "1,2".
        boxes.get(1).performClick();
        idle(500);
        assertEquals("1,2", AppUtils.getScoreText(main, 2));
        boxes.get(0).performClick();                         // the default level stays chosen
        idle(500);
        assertEquals("1,2", AppUtils.getScoreText(main, 2));
    }

    /** Unpaid (billing stand-in), levels past the free one stay locked and cannot be chosen. */
    @Test
    public void unpaidLevelStaysLocked() throws Exception {
        // No purchase is added here, so the course has only its unpaid access.
        MainActivity main = startDashboard("chose_levels");
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        List<View> boxes = find(f.getView(), R.id.level_row_check, null);
        // The second row's box is disabled and its lock is visible. The click below therefore
        // leaves the text at "1".
        assertFalse(boxes.get(1).isEnabled());
        assertEquals(View.VISIBLE, find(f.getView(), R.id.level_row_lock, null).get(1).getVisibility());
        boxes.get(1).performClick();
        idle(500);
        assertEquals("1", AppUtils.getScoreText(main, 2));
    }

    /**
     * Add a course (a French speaker can add English): flag -> courses -> add -> confirm; the new
     * course is selected and the placement overlay offers its test, whose Play starts the session.
     */
    @Test
    public void addCourseOffersPlacement() throws Exception {
        // Native language 21 and course 24 are set before start-up, so the dashboard opens with
        // that one course.
        AppPreferences.setNativeLanguageCode(RuntimeEnvironment.getApplication(), 21);
        new CourseRepository(RuntimeEnvironment.getApplication()).selectCourse(24);   // as onboarding chose it
        MainActivity main = startDashboard(null);
        // The flag button on the dashboard opens the courses screen.
        main.findViewById(ResourceIds2.dashFlagButton).performClick();
        idle(600);
        Fragment courses = main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        tap(courses.getView().findViewById(ViewIds.add_course_layout));
        Fragment all = main.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        assertTrue(String.valueOf(all), all instanceof app.screens.CoursesAllListFragment);
        List<View> rows = find(all.getView(), ResourceIds2.resH1, null);
        assertEquals(1, rows.size());                        // English: the one course not yet taken
        tap(rows.get(0));
        // Confirms the add dialog with its second button, found among the views of the latest
        // dialog's own window.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ResourceIds2.second_button, null).get(0));
        // The added course, 16, becomes the current language, and the learning list grows from one
        // course to two.
        assertEquals(16, AppUtils.getLanguageId(main));
        assertEquals(2, AppUtils.getLearningLanguages(main).size());
        Fragment placement = main.getSupportFragmentManager().findFragmentByTag("placement_main_fragment_tag");
        assertTrue(String.valueOf(placement), placement instanceof app.fragment.PlacementIntroFragment);
        tap(placement.getView().findViewById(ResourceIds2.placementPlay));
        // Play starts wpActivity without a result request, so the intent is read through
        // getNextStartedActivity. Flag 11 is the one the placement session uses.
        Intent test = shadowOf(main).getNextStartedActivity();
        assertEquals(wpActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(11, test.getIntExtra("gameTypeFlag", -1));
    }

    /** A French speaker learning German and English (as the add-course list leaves them); the courses screen open. */
    static MainCoursesFragment coursesScreen() {
        // Both courses are set up before the dashboard starts, so the courses screen lists two
        // cards. The fragment is returned so tests can reach its adapter and list.
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences.setNativeLanguageCode(ctx, 21);
        new CourseRepository(ctx).selectCourse(16);
        new CourseRepository(ctx).selectCourse(24);
        MainActivity main = startDashboard(null);
        main.findViewById(ResourceIds2.dashFlagButton).performClick();
        idle(600);
        MainCoursesFragment f = (MainCoursesFragment) main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        return f;
    }

    /** Remove a course: edit mode, the card's remove control, confirm; the course leaves the list. */
    @Test
    public void removeCourseFromCoursesScreen() {
        MainCoursesFragment f = coursesScreen();
        // This button switches the adapter into edit mode, which the isExpanded check confirms.
        tap(f.getView().findViewById(ViewIds.next_course_button));
        idle(500);
        assertTrue(f.adapter.isExpanded());
        // Position 1 is the second card, course 16. In edit mode its play layout acts as the
        // remove control.
        CourseListAdapter.CardViewHolder card = (CourseListAdapter.CardViewHolder) f.recyclerView.findViewHolderForAdapterPosition(1);
        tap(card.playLayout);
        // Finger.tap(String) finds the confirm button by its label in the latest dialog.
        Finger.tap(f.getString(R.string.removeCourseConfirm));
        // After removal only course 24 is left, the adapter holds one card, and 24 is the current
        // language.
        assertEquals(java.util.Arrays.asList(24), new CourseRepository(f.getContext()).getAllCourses());
        assertEquals(1, f.adapter.getItemCount());
        assertEquals(24, AppUtils.getLanguageId(f.getContext()));
    }

    /** Phrases map: the "more levels" row opens the level list, where a bought course chooses a second phrases level. */
    @Test
    public void levelsChosenFromTheMap() throws Exception {
        BillingClient.addOwnedPurchase("inapp", new Purchase("{\"productId\":\"com.fel.premium.lifetime\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        AppPreferences.setLastApp(RuntimeEnvironment.getApplication(), 3);   // the phrases page in front
        MainActivity main = startDashboard(null);
        // Queries purchases explicitly, as choseLevelsWithPurchaseAddsLevel does. Here the phrases
        // app is the page in front.
        BillingManager.getInstance(main).queryInAppPurchases(2);
        idle(500);
        app.dashboard2.DashboardFragment map = AlphabetTest.courseMap(main, 3);
        // The more-levels row exists only when the first card is expanded. The card is tapped only
        // if the row is missing, so a card that is already expanded is not collapsed again.
        if (find(map.contentLayout, 0, "more_view").isEmpty()) tap(map.contentLayout.getChildAt(0).findViewById(app.resources.Ids.cardRelativeMain));
        // The see-more button is searched for only inside the more_view row.
        tap(find(find(map.contentLayout, 0, "more_view").get(0), app.resources.Ids.seeMoreBtn, null).get(0));
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        assertTrue(String.valueOf(f), f instanceof app.screens.CourseListFragment);
        assertEquals("1", AppUtils.getScoreText(main, 3));
        // Index 1 is the second level's box, which the purchase enables.
        View box = find(f.getView(), R.id.level_row_check, null).get(1);
        assertTrue(box.isEnabled());
        tap(box);
        // Tapping it adds level 2 to the phrases app's chosen levels, changing "1" to "1,2".
        assertEquals("1,2", AppUtils.getScoreText(main, 3));
    }
}
