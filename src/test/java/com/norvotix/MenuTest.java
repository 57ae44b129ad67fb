/*
 * Walks the More tab of MainActivity: the menu and the screens its entries open, back navigation,
 * a text size kept across a restart, account deletion, timer reset, guest invites, the NPS survey,
 * and support, share and rate. Screens live in MenuFragment's child fragment manager, tagged by
 * their id. They are reached either by a real tap on a list row found by its text or by posting a
 * MenuItemSelectedEvent on the EventBus. Dialog texts are gathered from the view tree so
 * assertions can match labels. Each test starts signed out with the link address on a closed port;
 * serve swaps in a local HTTP server that the teardown stops.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.NPSActivity;
import com.norvotix.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Collections;

import app.resources.ResourceIds2;
import app.resources.StringIds;
import menu.MenuFragment;
import menu.MenuItemSelectedEvent;

/** The More tab's screens, from the dashboard of a user past onboarding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    HttpServer server; // the deep-link server can't be had: a loopback stand-in answers

    @Before
    public void noUser() {
        // Every test starts signed out; tests that need a user sign in through YouTest.signedIn
        // before starting.
        FirebaseAuth.getInstance().signOut();
        System.setProperty("deeplink.url", "http://127.0.0.1:1"); // nothing listens: the request fails
    }

    @After
    public void stopServer() {
        // server is null unless the test called serve; stop(0) waits for no open exchange.
        if (server != null) server.stop(0);
        new YouTest().closeAll();
    }

    void serve(String answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request, whatever its path, gets status 200 with the fixed body, and the exchange
        // is closed after writing.
        server.createContext("/", x -> { x.sendResponseHeaders(200, answer.length()); x.getResponseBody().write(answer.getBytes()); x.close(); });
        server.start();
        // deeplink.url now names this server's port, replacing the closed one set before the test.
        System.setProperty("deeplink.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The texts shown in the dialog in front. */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // An empty string marks no dialog or a dismissed one, so callers' contains checks fail
        // with a message instead of throwing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static String texts(View view) {
        // Texts are joined depth first, each followed by " | ": a title "A" above a button "B"
        // gives "A | B | ". Only TextView and its subclasses, buttons included, add text.
        String s = view instanceof TextView ? ((TextView) view).getText() + " | " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) s += texts(((ViewGroup) view).getChildAt(i));
        return s;
    }

    static MenuFragment openMore(MainActivity main) {
        // The bottom bar item is clicked and the looper run; the page is then found by the tag
        // "dash_bottom_fragment_" plus that item's id.
        main.findViewById(ResourceIds2.dash_menu_more).performClick();
        YouTest.idle();
        return (MenuFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_more);
    }

    static Fragment screen(MenuFragment menu, int id) {
        // Screen 0 is the menu list itself; the result is null when the screen with this id was
        // never opened.
        return menu.getChildFragmentManager().findFragmentByTag("menu_screen_" + id);
    }

    static Fragment open(MenuFragment menu, int id) {
        // Opening by event skips the tap: the event carries the menu's session and the screen id,
        // and the looper runs so the screen is in place before the lookup.
        EventBus.getDefault().post(new MenuItemSelectedEvent(menu.session, id, 1));
        YouTest.idle();
        return screen(menu, id);
    }

    /** The list row (a RecyclerView child) showing this text. */
    static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view;
        }
        View found = null;
        // Children are searched depth first, and the search stops at the first match; the result
        // is null when no view shows the text.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = row(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** The More tab shows the menu; each entry opens its screen under its header; back returns. */
    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity main = YouTest.start();
        MenuFragment menu = openMore(main);
        assertTrue(screen(menu, 0) instanceof app.referral.MoreMenuFragment);
        // a real tap on the menu's "appearance" row
        Finger.layout(main.getWindow().getDecorView()); YouTest.idle();
        // The row is tapped after the layout pass above, so the tap lands on a view with a real
        // size. Its label is menu_change_language, yet it opens appearance screen 27.
        Finger.tap(row(screen(menu, 0).getView(), main.getString(StringIds.menu_change_language)));
        assertTrue(String.valueOf(screen(menu, 27)), screen(menu, 27) instanceof app.referral.AppearanceFragment);
        // ids and classes pair by index, so both arrays must keep the same length and order.
        int[] ids = {7, 15, 48, 16, 24};
        Class<?>[] classes = {app.referral.AboutFragment.class, app.referral.SingleChoiceFragment.class,
                app.referral.ProgressFragment.class, app.referral.InviteFragment.class, app.referral.DeleteAccountFragment.class};
        for (int i = 0; i < ids.length; i++) {
            Fragment f = open(menu, ids[i]);
            assertTrue(ids[i] + ": " + f, classes[i].isInstance(f));
            View header = f.getView().findViewById(ResourceIds2.labelLayout);
            assertEquals(ids[i] + " header", View.VISIBLE, header.getVisibility());
            assertTrue(ids[i] + " title", ((TextView) header.findViewById(ResourceIds2.labelText)).length() > 0);
            // Going back to screen 0 after each entry makes every open start from the menu.
            assertTrue(open(menu, 0) instanceof app.referral.MoreMenuFragment);
        }
    }

    /** Rows 4 and 18 open the lists of their children; 4's child (games to practise) opens, and back leads up to the menu. */
    @Test
    public void subMenusOpenTheirChildren() throws Exception {
        MainActivity main = YouTest.start();
        MenuFragment menu = openMore(main);
        Finger.layout(main.getWindow().getDecorView());
        Finger.tap(row(screen(menu, 0).getView(), main.getString(StringIds.menu_terms)));
        // The row labelled menu_terms opens screen 4, a list of child entries.
        Fragment four = screen(menu, 4);
        assertTrue(String.valueOf(four), four instanceof app.referral.SubMenuFragment);
        Finger.layout(main.getWindow().getDecorView());
        Finger.tap(row(four.getView(), main.getString(R.string.labelForAction48)));
        Fragment games = screen(menu, 48);
        assertTrue(String.valueOf(games), games instanceof app.referral.ProgressFragment);
        // The header's labelButton acts as back. currentScreen shows where it leads: 48 goes back
        // to 4, then 4 goes back to 0.
        Finger.tap(games.getView().findViewById(ResourceIds2.labelButton));   // back to 4
        assertEquals(4, menu.currentScreen);
        Finger.tap(screen(menu, 4).getView().findViewById(ResourceIds2.labelButton));   // back to the menu
        assertEquals(0, menu.currentScreen);

        Finger.layout(main.getWindow().getDecorView());
        Finger.tap(row(screen(menu, 0).getView(), main.getString(StringIds.menu_feedback)));
        Fragment eighteen = screen(menu, 18);
        assertTrue(String.valueOf(eighteen), eighteen instanceof app.referral.SubMenuFragment);
        Finger.layout(main.getWindow().getDecorView());
        // Screen 18 is checked only for its two child rows.
        assertNotNull(row(eighteen.getView(), main.getString(R.string.labelForAction31)));
        assertNotNull(row(eighteen.getView(), main.getString(R.string.labelForAction32)));
        StartProgram.show(main, "target/submenu18.png");
    }

    /** Appearance -> text size -> large: saved, and read back by the screen after a restart. */
    @Test
    public void textSizeChoiceKeptAfterRestart() {
        MainActivity main = YouTest.start();
        Fragment sizes = open(openMore(main), 15);
        Finger.layout(main.getWindow().getDecorView()); YouTest.idle();
        Finger.tap(row(sizes.getView(), main.getString(StringIds.text_size_large)));
        assertEquals(2, AppPreferences.getTextFontDimension(main));
        new YouTest().closeAll(); // the app closes; started again below

        main = YouTest.start();
        sizes = open(openMore(main), 15);
        Finger.layout(main.getWindow().getDecorView()); YouTest.idle();
        // After the restart the large row's radio is checked and the normal row's is not, so the
        // screen reads the stored size.
        assertTrue(((RadioButton) row(sizes.getView(), main.getString(StringIds.text_size_large)).findViewById(R.id.choice_radio)).isChecked());
        assertFalse(((RadioButton) row(sizes.getView(), main.getString(StringIds.text_size_normal)).findViewById(R.id.choice_radio)).isChecked());
    }

    /** Delete account, buttons by their labels: "no" leaves it; "yes" removes the user's cloud data and signs out, on a page that shows. */
    @Test
    public void deleteAccountRemovesDataAndSignsOut() throws Exception {
        String uid = YouTest.signedIn("del@mail.com");
        // Data is seeded under the user's uid in two places so the deletion has something to
        // remove; each place is read back after the "no" and after the "yes".
        FirebaseFirestore.f().c("app").K("c_v1").k("u").K(uid).D(Collections.singletonMap("profile", (Object) "x"));
        hi.g_2.b().f("v1").w("users").w(uid).w("st").E(Collections.singletonMap("d", (Object) 3));
        MainActivity main = YouTest.start();
        assertTrue(main.isSignedIn());
        Fragment f = open(openMore(main), 24);
        Finger.tap(f.getView().findViewById(ResourceIds2.delete_account_button));
        // The dialog button is tapped by its label; "no" must leave both the sign-in and the
        // seeded data.
        Finger.tap(main.getString(StringIds.delete_account_no));
        assertTrue(main.isSignedIn());
        assertTrue(FirebaseFirestore.f().c("app").K("c_v1").k("u").K(uid).get().getResult().exists());

        Finger.tap(f.getView().findViewById(ResourceIds2.delete_account_button));
        Finger.tap(main.getString(StringIds.delete_account_yes));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(main.isSignedIn());
        assertFalse(FirebaseFirestore.f().c("app").K("c_v1").k("u").K(uid).get().getResult().exists());
        // The "unread" marker tells a callback that never ran apart from one that read null, so
        // only a real empty read passes.
        final Object[] left = {"unread"};
        hi.g_2.b().f("v1").w("users").w(uid).b(new hi.q_2() {
            public void a(hi.b_2 error) { }
            public void b(hi.a_2 snapshot) { left[0] = snapshot.g(); }
        });
        YouTest.idle();
        assertNull(left[0]); // the synced progress tree is gone
        assertFalse(f.isAdded());
        // main is stale after the recreation, so the last activity recorded in YouTest.started is
        // taken instead.
        MainActivity now = YouTest.started.get(YouTest.started.size() - 1).get();   // the sign-out recreates the dashboard
        // The visible page is looked up by the tag for the recreated activity's current tab.
        Fragment page = now.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + now.currentTab);
        assertTrue(String.valueOf(page), page != null && page.isVisible() && page.getView().isShown());
    }

    /** More -> reset timer, buttons by their labels: "no" changes nothing; "yes" resets the hands-free flags and says so. */
    @Test
    public void resetTimerByItsLabels() {
        MainActivity main = YouTest.start();
        // The flag is set first so the reset has something to clear.
        AppPreferences.setHandsFreeViewed(main, true);
        MenuFragment menu = openMore(main);
        Finger.layout(main.getWindow().getDecorView());
        Finger.tap(row(screen(menu, 0).getView(), main.getString(StringIds.menu_reset_timer)));
        Finger.tap(main.getString(StringIds.reset_timer_no));
        assertTrue(AppPreferences.isHandsFreeViewed(main));
        Finger.tap(row(screen(menu, 0).getView(), main.getString(StringIds.menu_reset_timer)));
        Finger.tap(main.getString(StringIds.reset_timer_yes));
        assertFalse(AppPreferences.isHandsFreeViewed(main));
        // The collected dialog text is the failure message, so a wrong dialog shows what it held.
        assertTrue(dialogText(), dialogText().contains(main.getString(StringIds.reset_timer_done_title)));
    }

    /** Guest invites: refused at the limit and without the link server; else shared for result 888. */
    @Test
    public void inviteSharesLinkForResult() throws Exception {
        YouTest.signedIn("inv@mail.com");
        MainActivity main = YouTest.start();
        // Screen 36 is the invite screen; its button is kept and tapped three times below.
        View invite = open(openMore(main), 36).getView().findViewById(ResourceIds2.invite_button);
        // A guest count of 5 is refused with the guest_limit_title dialog, which is dismissed
        // before the next try.
        AppPreferences.setGuestCount(main, 5);
        Finger.tap(invite);
        assertTrue(dialogText(), dialogText().contains(main.getString(StringIds.guest_limit_title)));
        ShadowDialog.getLatestDialog().dismiss();
        AppPreferences.setGuestCount(main, 0);
        Finger.tap(invite); // nothing listens at the link server's address
        YouTest.idle();
        // With no server answering, no start for request 888 is made.
        assertNull(shared(main));

        // The server answers with code 1 and a link, and that link must reach the shared text.
        serve("{\"code\":1,\"url\":\"https://invite.example/abc\"}");
        Finger.tap(invite);
        YouTest.idle();
        IntentForResult sent = shared(main);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, where the text with the link
        // is found.
        Intent share = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://invite.example/abc"));
        // the chooser's result: the invite offer is saved and the store opens
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, null);
        YouTest.idle();
        assertEquals(ResourceIds2.dash_menu_store, main.currentTab);
        assertEquals(30, AppPreferences.getOfferValue(main, "offer"));
    }

    /** The activity started for result 888 (the invite share), null when none. */
    static IntentForResult shared(MainActivity main) {
        // The queue of starts for result is consumed as it goes, so starts before the share are
        // dropped and a second call sees only later ones.
        for (IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode == 888) return r;
        }
        return null;
    }

    /** The NPS survey opens after the 5th game; no score sends nothing; a score is stored. */
    @Test
    public void npsSurveyAfterGames() {
        MainActivity main = YouTest.start();
        // Four results with request code 1 and RESULT_OK count as four games back, so no survey
        // yet; the fifth below starts NPSActivity.
        for (int i = 0; i < 4; i++) main.onActivityResult(1, Activity.RESULT_OK, null); // back from a game
        YouTest.idle();
        assertNull(survey(main));
        main.onActivityResult(1, Activity.RESULT_OK, null);
        YouTest.idle();
        Intent survey = survey(main);
        assertNotNull(survey);

        // The survey activity is built from the very intent the app started.
        NPSActivity nps = Robolectric.buildActivity(NPSActivity.class, survey).setup().get();
        YouTest.idle();
        db.NpsSurveyFragment f = (db.NpsSurveyFragment) nps.getSupportFragmentManager().findFragmentByTag("NPS");
        // Submitting with no score chosen keeps the survey open and stores nothing; -1 is the
        // default read back while nps_score is absent.
        f.submit("");
        assertFalse(nps.isFinishing());
        assertEquals(-1, AppPreferences.getInt(nps, "nps_score", -1));
        // The score view at index 9 leads to score 9 being stored once nps_send is tapped, and the
        // survey then finishes.
        f.scoreViews[9].performClick();
        Finger.tap(f.getView().findViewById(R.id.nps_send));
        assertEquals(9, AppPreferences.getInt(nps, "nps_score", -1));
        assertTrue(nps.isFinishing());

        // not again within 90 days
        for (int i = 0; i < 6; i++) main.onActivityResult(1, Activity.RESULT_OK, null);
        YouTest.idle();
        // Six more games pass the five-game mark again, yet the survey is not started a second
        // time.
        assertNull(survey(main));
    }

    static Intent survey(MainActivity main) {
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Intents such as the chooser have no component, so that case is skipped before the
            // class names are compared; other starts are dropped.
            if (next.getComponent() != null && NPSActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** Support opens the help centre stand-in; share the app opens the chooser; rate opens the review. */
    @Test
    public void supportAndShare() {
        MainActivity main = YouTest.start();
        Fragment more = screen(openMore(main), 0);
        Finger.layout(main.getWindow().getDecorView()); YouTest.idle();
        Finger.tap(row(more.getView(), main.getString(StringIds.menu_support)));
        // The support row leads to a help screen recorded by the name "help_center".
        assertTrue(zendesk.support.Support.INSTANCE.getShownScreens().contains("help_center"));
        Finger.tap(row(more.getView(), main.getString(StringIds.menu_share_app)));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // rate: "yes" asks Play's in-app review; without a Play Store here the store page opens instead
        Finger.tap(row(more.getView(), main.getString(StringIds.menu_rate_us)));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_permission_setting));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(AppPreferences.isRateAppState(main)); // not rated: the item stays
    }
}
