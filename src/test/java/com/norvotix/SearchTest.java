package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.resources.ResourceIds2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class SearchTest {

    MainActivity main;

    @Before
    public void start() {
        BillingClient.resetStore();
        data.PurchaseDataStore.instance = null;
        BillingManager.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.disableFirstApplicationStartUp(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            try { Thread.sleep(200); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment find(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Fragment child(Fragment parent, Class<?> type) {
        for (Fragment c : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(c)) return c;
        }
        return null;
    }

    /** Without a purchase, search shows the stats page instead of its search pages and the tools tab the premium intro. */
    @Test
    public void lockedWithoutAccess() {
        assertFalse(BillingManager.getInstance(main).hasFullAccess(24));
        new com.norvotix.activities.SearchButtonClick(main).accept(null);
        idle();
        Fragment search = find("fav_search_frag");
        assertTrue(search instanceof app.dashboard.SearchMainFragment);
        assertNotNull(child(search, app.dashboard.HomeStatsFragment.class));
        assertNull(child(search, app.dashboard.SearchFragment.class));
        main.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_tools);
        idle();
        assertTrue(find("dash_bottom_fragment_" + ResourceIds2.dash_menu_tools) instanceof dashboard.PremiumIntroFragment);
    }
}
