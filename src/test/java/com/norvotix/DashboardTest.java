package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import app.dailygoal.YouFragment;
import dashboard.PremiumIntroFragment;

import android.view.View;

import app.resources.ResourceIds2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /** A user past onboarding: Splash forwards to the launch class, which is started here. */
    static MainActivity startDashboard(String action) {
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        next.setAction(action);
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(2000);
        return main;
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void dump(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f.getClass().getName() + " tag=" + f.getTag() + " id=" + f.getId());
        }
    }

    static Fragment tab(MainActivity main, int item) {
        return main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + item);
    }

    static void clickTab(MainActivity main, int item) {
        main.findViewById(item).performClick();
        idle(500);
    }

    /** Each bottom tab opens its screen on click; home comes back in front. */
    @Test
    public void bottomTabsOpenOnClick() {
        MainActivity main = startDashboard(null);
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
        assertFalse(tab(main, ResourceIds2.dash_menu_home).isHidden());
    }

    /** The open_store action (a notification tap) selects the store tab after the delay. */
    @Test
    public void openStoreActionShowsStore() {
        MainActivity main = startDashboard("open_store");
        assertEquals(ResourceIds2.dash_menu_store, main.currentTab);
        assertTrue(tab(main, ResourceIds2.dash_menu_store) instanceof app.family.DashboardFragment);
    }

    /** The chose_levels action opens the levels list of the selected course. */
    @Test
    public void choseLevelsOpensLevelList() {
        MainActivity main = startDashboard("chose_levels");
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        assertTrue(String.valueOf(f), f instanceof app.screens.CourseListFragment);
    }

    /** The flag button opens the courses overlay. */
    @Test
    public void flagButtonOpensCourses() {
        MainActivity main = startDashboard(null);
        main.findViewById(ResourceIds2.dashFlagButton).performClick();
        idle(600);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        assertTrue(String.valueOf(f), f instanceof app.screens.MainCoursesFragment);
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
