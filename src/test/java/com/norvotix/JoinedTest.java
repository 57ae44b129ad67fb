/*
 * Runs three app flows end to end under Robolectric with native graphics: a reminder that needs
 * exact-alarm permission, a won daily challenge whose result dialog closes and later shares, and a
 * favourite list reordered by drag. The tests define no helpers of their own. They chain the
 * starters, taps, layout passes and looper runs of YouTest, DashboardTest, ChallengeTest,
 * GamesTest, SearchTest and Finger. State those helpers leave behind is released after every test
 * through the teardown of the same classes.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import app.challenge.ChallengeFragment;
import app.dailygoal.PromoFragment;
import app.favorite.ui.FavoriteFragment;
import app.favorites.FavoriteRepository;
import app.resources.ResourceIds2;
import favorites.FavoritesFragment;
import model.FavoriteData;

/** First-commit classes joined where their callers were missing, each reached from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinedTest {

    @After
    public void close() {
        // Teardown runs on fresh instances of ChallengeTest and YouTest, because these tests start
        // their activities and sessions through those classes' helpers.
        new ChallengeTest().close();
        new YouTest().closeAll();
    }

    /** A reminder set while exact alarms are not allowed (Robolectric's default): the start shows ExactAlarmDialog, whose button opens that setting. */
    @Test
    public void reminderWithoutExactAlarmsShowsTheDialog() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Both reminder values are stored before the start, so the main activity finds an active
        // reminder set for 9:30 when it comes up.
        AppPreferences.getSettings(ctx).setReminderState(ctx, 1);   // as the onboarding's reminder step leaves it
        AppPreferences.getSettings(ctx).setReminderTime(ctx, new int[]{9, 30});
        MainActivity main = YouTest.start();
        // Of every dialog shown so far, the one holding a settings_button is taken; get() throws
        // when none was shown, which fails the test.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.settings_button) != null).findFirst().get();
        Finger.tap(dialog.findViewById(R.id.settings_button));
        Intent next;
        // Started intents are drained until the exact-alarm settings request. Earlier ones are
        // dropped, and the loop ends on null when none matches, which assertNotNull then catches.
        while ((next = shadowOf(main).getNextStartedActivity()) != null && !Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM.equals(next.getAction())) { }
        assertNotNull(next);
        // The data must be the URI built as "package:" plus the app's package name, so the setting
        // opened is this app's own.
        assertEquals("package:" + main.getPackageName(), String.valueOf(next.getData()));
    }

    /** A finished daily challenge: back on the dashboard its ResultDialog shows; close closes it, share opens the share card. */
    @Test
    public void finishedChallengeShowsItsResult() {
        YouTest.signedIn("joined@mail.com");
        MainActivity main = DashboardTest.startDashboard(null);
        PromoFragment promo = YouTest.youPage(main, 0, PromoFragment.class);
        YouTest.tap(promo.getView().findViewById(ResourceIds2.stepTopDivider));
        // Up to 15 looper rounds wait for the challenge dialog's fragment; if it never appears,
        // the next line fails with a NullPointerException.
        for (int i = 0; i < 15 && main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1") == null; i++) YouTest.idle();
        Finger.tap(main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1").getView().findViewWithTag("challenge_dialog_start"));
        // The start button launches the game for a result, and its request code is kept so the
        // result can be handed back below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        wpActivity a = ChallengeTest.open(started.intent);
        ChallengeFragment game = (ChallengeFragment) GamesTest.shown(a);
        GamesTest.tap(game.getView());
        // Typing the answer word itself as the first row wins at once.
        ChallengeTest.typeRow(game, game.word);   // won in one row
        GamesTest.idle();
        Finger.tap(GamesTest.shown(a).getView().findViewWithTag("challenge_close"));
        assertTrue(a.isFinishing());

        // The finished game's result code is passed by hand with the original request code,
        // because Robolectric does not deliver it to the caller on its own.
        main.onActivityResult(started.requestCode, shadowOf(a).getResultCode(), null);
        Dialog result = main.popupManager.ratingDialog.dialog;
        assertTrue(result.isShowing());
        YouTest.idle();   // drawn
        Finger.tap(result.findViewById(R.id.secondaryButton));
        // Closing with the secondary button clears the ratingDialog field, so null here shows the
        // dialog is gone.
        assertNull(main.popupManager.ratingDialog);   // closed

        while (shadowOf(main).getNextStartedActivityForResult() != null) { }   // earlier starts (the splash's) are listed too
        ChallengeTest.challengeCard(main);   // the finished challenge opened again from the week's card, and left
        // peek leaves the start queued so the next line can still take its request code; up to 10
        // rounds wait for it to appear.
        for (int i = 0; i < 10 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) YouTest.idle();
        // Result code 0 is Activity.RESULT_CANCELED, yet the dashboard still shows the finished
        // challenge's result dialog afterwards.
        main.onActivityResult(shadowOf(main).getNextStartedActivityForResult().requestCode, 0, null);
        YouTest.idle();
        // Plain starts are drained so the chooser checked at the end is the only start left.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        Finger.tap(main.popupManager.ratingDialog.dialog.findViewById(R.id.primaryButton));
        for (int i = 0; i < 3; i++) { YouTest.layout(main); YouTest.idle(); }   // the share card is drawn and shared
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** An opened favourite list: a long press and a drag of its first row below the second stores the new order (ReorderTouchCallback). */
    @Test
    public void favouriteRowsReorderedByDrag() throws Exception {
        SearchTest search = new SearchTest();
        search.start();
        search.account();
        MainActivity main = search.main;
        // Favourites are added directly under the app's current language id; the opened list below
        // counts both rows, so the screens read the same data.
        FavoriteRepository repository = new FavoriteRepository(main, AppUtils.getLanguageId(main));
        repository.addFavorite(2, 1);   // two words starred in search
        repository.addFavorite(2, 2);
        // Tools page 2 of search holds the favourite lists; tapping its first list opens it as the
        // fragment tagged fav_fragment_1.
        FavoritesFragment lists = SearchTest.child(search.toolsPage(2), FavoritesFragment.class);
        RecyclerView top = lists.getView().findViewById(R.id.favorites_recycleview);
        Finger.layout(top.getRootView());
        Finger.tap(top.findViewHolderForAdapterPosition(0).itemView);
        SearchTest.idle();
        FavoriteFragment opened = (FavoriteFragment) main.getSupportFragmentManager().findFragmentByTag("fav_fragment_1");
        assertEquals(2, opened.adapter.getItemCount());

        View root = opened.recyclerView.getRootView();
        Finger.layout(root);
        View first = opened.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        int[] at = new int[2];
        first.getLocationInWindow(at);
        // Touches go to the root view, which takes window coordinates, so the row's window
        // location plus half its size gives its centre.
        float x = at[0] + first.getWidth() / 2f, y = at[1] + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // held: the long press picks the row up
        for (int step = 1; step <= 6; step++) {
            // Six moves each go a quarter row lower: with a 100 px row the finger passes 25, 50
            // and on to 150 px below the centre. A layout after each move lets the list shift the
            // dragged row.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + step * 50, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 4f, 0));
            Finger.layout(root);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The finger lifts 1.5 rows below its start, 1400 ms after the down and 100 ms after the
        // last move at 1300 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, x, y + 1.5f * first.getHeight(), 0));
        SearchTest.idle();

        // The order is read back from the repository rather than the adapter, so the assertions
        // check what was stored: ids 2 then 1.
        ArrayList<FavoriteData> rows = repository.loadItems(opened.favoriteData.getTable(), FavoriteRepository.ROOT_ID);
        assertEquals(2, rows.get(0).getId());
        assertEquals(1, rows.get(1).getId());
        assertNull(shadowOf(main).getNextStartedActivity());   // the long press dragged and started no practice
        search.controller.pause().stop().destroy();   // its dashboard leaves the event bus for the next test
    }
}
