package com.norvotix;

import static org.junit.Assert.*;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.resources.ResourceIds2;
import menu.MenuFragment;
import menu.MenuItemSelectedEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    static MenuFragment openMore(MainActivity main) {
        main.findViewById(ResourceIds2.dash_menu_more).performClick();
        DashboardTest.idle(500);
        return (MenuFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_more);
    }

    static Fragment screen(MenuFragment menu, int id) {
        return menu.getChildFragmentManager().findFragmentByTag("menu_screen_" + id);
    }

    /** The More tab shows the menu; each entry's event opens its screen in the router. */
    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity main = DashboardTest.startDashboard(null);
        MenuFragment menu = openMore(main);
        assertNotNull(menu);
        assertTrue(screen(menu, 0) instanceof app.referral.MoreMenuFragment);
        int[] ids = {7, 15, 27, 48, 16};
        Class<?>[] classes = {app.referral.AboutFragment.class, app.referral.SingleChoiceFragment.class,
                app.referral.AppearanceFragment.class, app.referral.ProgressFragment.class,
                app.referral.InviteFragment.class};
        for (int i = 0; i < ids.length; i++) {
            EventBus.getDefault().post(new MenuItemSelectedEvent(menu.session, ids[i], 1));
            DashboardTest.idle(500);
            Fragment f = screen(menu, ids[i]);
            assertTrue(ids[i] + ": " + f, classes[i].isInstance(f));
            // Back from the screen: the router goes back to the menu.
            EventBus.getDefault().post(new MenuItemSelectedEvent(menu.session, 0, 1));
            DashboardTest.idle(500);
            assertTrue(screen(menu, 0) instanceof app.referral.MoreMenuFragment);
        }
    }
}
