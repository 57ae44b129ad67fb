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
public class YouTest {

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

    @Test
    public void youTabShowsRecordedStudy() throws Exception {
        app.dashboard4.DurationManager durations = new app.dashboard4.DurationManager();
        durations.addDuration(main, 24, 5 * 60 * 1000L);
        durations.addStreak(main, 24, 300);
        idle();
        System.out.println("streak=" + java.util.Arrays.toString(durations.getStreak(main, 24))
                + " today=" + durations.getDurationForDay(main, 24, System.currentTimeMillis())
                + " stats=" + java.util.Arrays.toString(new stats.StatsProvider().getStats(main)));
        int[] stats = new stats.StatsProvider().getStats(main);
        assertEquals(300000L, durations.getDurationForDay(main, 24, System.currentTimeMillis()));
        assertEquals(1, stats[2]);
        assertTrue(stats[3] >= 5);
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you) instanceof app.dailygoal.YouFragment);
    }
}
