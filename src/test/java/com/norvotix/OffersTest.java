/*
 * Exercises the paywall, the offers and the web checkout against a BillingClient whose products,
 * history, owned purchases and launch answer are all set statically by the helpers here. Most
 * tests reach the paywall by opening a rule from the alphabet map and tapping its speak prompt,
 * then find dialogs in ShadowDialog's shown list by a view id. clearStore runs both before and
 * after each test. It resets the billing store, the BillingManager and PurchaseDataStore
 * singletons, the HTTP server, the sign-in and the country.url property, so no state carries over
 * from one test to the next. The checkout test answers the country lookup from a local HttpServer,
 * and its hit counter tells when the lookup has been answered.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.*;
import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.*;
import com.norvotix.utils.*;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.offer.OfferManager;
import app.resources.IdRes;
import app.rules.LearnWordsRulesFragment;
import l5.n_2;

/** The paywall on locked content, offers, and the web checkout when Play Billing is unavailable. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersTest {

    HttpServer server;                 // the country lookup can't be had: a loopback stand-in answers
    /**
     * An int array lets the handler lambda count requests; JUnit makes a new instance per test, so
     * the count starts at 0 each time.
     */
    private final int[] hits = {0};   // requests it got
    /**
     * The buy-now holder's id; dialogWith(BUY) finds the paywall dialog by it.
     */
    static final int BUY = R.id.ll_expiredbox_buy_now_holder;

    @Before
    @After
    public void clearStore() {
        DashboardTest.closeDashboard();
        BillingClient.resetStore();
        // Both singletons are cleared, so no instance built over the previous store's content
        // stays in use.
        BillingManager.instance = null; data.PurchaseDataStore.instance = null;
        // server is set only by countryServer; stop(0) closes it without waiting for exchanges to
        // finish.
        if (server != null) server.stop(0);
        FirebaseAuth.getInstance().signOut();
        // Removing the property means a later test does not reach a server that has already been
        // stopped.
        System.clearProperty("country.url");
    }

    /** The all-languages subscription: monthly 9,99 €, yearly 59,99 € (30 % off: 41,99 €). */
    static void storeKnowsSubscription() throws Exception {
        // Prices are in micros, so 9990000 is 9,99 €. The yearly "30off" phase is 59,99 less 30 %:
        // 59,99 × 0.7 = 41,99 €.
        BillingClient.putProductDetails(new n_2("{\"productId\":\"com.fel.all.subscription\",\"type\":\"subs\",\"title\":\"Premium\","
                + "\"subscriptionOfferDetails\":[" + StoreTest.phase("p1m", null, "P1M", "9,99 €", 9990000) + ","
                + StoreTest.phase("p12m", null, "P1Y", "59,99 €", 59990000) + ","
                + StoreTest.phase("p12m", "30off", "P1Y", "41,99 €", 41990000) + "]}"));
    }

    /** The store's purchase history holds a subscription that has ended (bought in 2017). */
    static void storeHistoryHoldsEndedSubscription() throws Exception {
        // The record is added to the "subs" history with token "old1" but not to the owned
        // purchases.
        BillingClient.addHistoryRecord("subs", new PurchaseHistoryRecord(
                "{\"productId\":\"com.fel.all.subscription\",\"purchaseToken\":\"old1\",\"purchaseTime\":1500000000000}", ""));
    }

    /** The lifetimes (the purchase query asks for them before the subscriptions). */
    static void storeKnowsLifetimes() throws Exception {
        // The two lifetime packs, priced in micros: 149990000 and 99990000.
        StoreTest.storeKnowsPack("com.fel.premium.lifetime", "149,99 €", 149990000);
        StoreTest.storeKnowsPack("com.fel.one.premium.lifetime", "99,99 €", 99990000);
    }

    /** A rule from the alphabet map, with its speak prompt tapped. */
    static RulesActivity tapSpeakOnRulePage() throws Exception {
        MainActivity main = AlphabetTest.startOnAlphabet();
        AlphabetTest.tapSubtopic(main, AlphabetTest.courseMap(main, 1), "rule_view");
        // For a priority language the first session is AbcActivity, and RulesActivity is then
        // started from it; otherwise RulesActivity starts directly.
        Activity first = AppUtils.isPriorityLanguage(main)
                ? AlphabetTest.startedSession(main, AbcActivity.class) : AlphabetTest.startedSession(main, RulesActivity.class);
        RulesActivity rules = first instanceof RulesActivity ? (RulesActivity) first : AlphabetTest.startedSession(first, RulesActivity.class);
        tapSpeak(rules);
        return rules;
    }

    /** The latest showing dialog that has the view id, or null; the texts of the dialogs on screen. */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        // found is overwritten on each match, so the last showing match in the shown list wins;
        // dismissed dialogs are passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found = d;
        return found;
    }
    private static String shownTexts() {
        String texts = "";
        // The texts of all showing dialogs are joined into one string for substring checks.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts += StoreTest.texts(d.getWindow().getDecorView());
        return texts;
    }

    /** Taps the speak prompt of the rule page in front (a premium feature: the paywall opens). */
    private static void tapSpeak(RulesActivity rules) {
        // The fragment for page 0 is fetched through the pager's adapter to reach its speak
        // layout.
        DashboardTest.tap(((LearnWordsRulesFragment) rules.adapter.instantiateItem(rules.pager, 0)).getView().findViewById(IdRes.showSpeakLayout));
        DashboardTest.idle(1000);
    }

    /** Unpaid, the paywall shows the store's plans (yearly 59,99 €, 50 % off monthly); buying ends cancelled, content stays locked. */
    @Test
    public void lockedRuleFeatureShowsPlansAndBuyingEndsUnpaid() throws Exception {
        storeKnowsSubscription();
        RulesActivity rules = tapSpeakOnRulePage();
        Dialog offer = dialogWith(BUY);
        String shown = StoreTest.texts(offer.getWindow().getDecorView());
        // "50%" is the yearly price against twelve monthly ones: 59,99 / (12 × 9,99 = 119,88) is
        // about 0.50.
        assertTrue(shown, shown.contains("59,99 €") && shown.contains("50%"));
        View buy = offer.findViewById(BUY);
        // The test starts signed out, so the non-null user checked after the tap shows that the
        // purchase signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        DashboardTest.tap(buy);
        DashboardTest.idle(2000);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());        // the purchase signed in to start
        assertFalse(BillingManager.getInstance(rules).purchaseInProgress);  // the cancelled flow ended
        assertEquals(1f, buy.getAlpha(), 0f);                              // onBillingError gave the button back
        assertFalse(BillingManager.getInstance(rules).isPurchased(AppUtils.getLanguageId(rules)));

        tapSpeak(rules);                                                    // still locked: offered again
        assertNotNull(dialogWith(BUY));
        // The second paywall must be a new dialog and not the first one shown again.
        assertNotSame(offer, dialogWith(BUY));
    }

    private static void buy() {
        DashboardTest.tap(dialogWith(BUY).findViewById(BUY));
    }

    private void countryServer(String country) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back for the property
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request adds a hit and gets status 200 with a body {"country": code} of exactly
        // body.length bytes.
        server.createContext("/", ex -> {
            hits[0]++;
            byte[] body = ("{\"country\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("country.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static Intent waitForStarted(Activity a, int[] hits, int wantHits) throws Exception {
        // Runs at most 50 rounds of a 200 ms idle and a 100 ms sleep, and returns the first
        // started activity. Once the server has had wantHits requests and i is past 10 (the 12th
        // round), it returns null, so a blocked country does not wait through all 50 rounds.
        for (int i = 0; i < 50; i++) {
            DashboardTest.idle(200);
            Intent started = shadowOf(a).getNextStartedActivity();
            if (started != null) return started;
            if (hits[0] >= wantHits && i > 10) return null;
            Thread.sleep(100);
        }
        return null;
    }

    /** Billing unavailable (3): the country check opens the web checkout, or for a blocked country nothing. */
    @Test
    public void billingUnavailableGoesToCountryCheckedWebCheckout() throws Exception {
        storeKnowsSubscription();
        // Every launch of the billing flow now answers BILLING_UNAVAILABLE, which sends the
        // purchase to the country check.
        BillingClient.setLaunchAnswer(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        countryServer("DE");
        RulesActivity rules = tapSpeakOnRulePage();
        buy();
        Intent checkout = waitForStarted(rules, hits, 1);
        // Exactly one lookup was made for the first buy.
        assertEquals(1, hits[0]);
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        String url = checkout.getData().toString();
        // The checkout URL carries the currency EUR, the yearly price in micros and the
        // all_12month period, so the yearly base plan was the one bought.
        assertTrue(url, url.startsWith("https://checkout.example/purchase-paddle/0/") && url.contains("/EUR/59990000/0/all_12month/"));
        // The config blocks the country: no checkout, the purchase ends (a new one may start).
        AppPreferences.setRemoteConfigJson(rules, "blocked_countries", "[\"DE\"]");
        tapSpeak(rules);
        buy();
        // The second buy makes a second lookup but starts no activity; the purchase is no longer
        // in progress and nothing is owned.
        assertNull(waitForStarted(rules, hits, 2));
        assertEquals(2, hits[0]);
        assertFalse(BillingManager.getInstance(rules).purchaseInProgress);
        assertFalse(BillingManager.getInstance(rules).isPurchased(AppUtils.getLanguageId(rules)));
    }

    /** A signed-in family-plan owner (the test's own purchase) invites: a bad address is refused, the server can't be reached. */
    @Test
    public void familyOwnerInviteRefusedThenServerUnreachable() throws Exception {
        // The owner account is created before the dashboard starts, so the store tab sees a
        // signed-in user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner@mail.com", "secret1");
        storeKnowsLifetimes();
        BillingClient.putProductDetails(new n_2("{\"productId\":\"com.fel.one.family\",\"type\":\"subs\",\"title\":\"Family\","
                + "\"subscriptionOfferDetails\":[" + StoreTest.phase("p12m", null, "P1Y", "89,99 €", 89990000) + "]}"));
        // An owned, acknowledged family subscription in "subs" makes the signed-in user the plan's
        // owner.
        BillingClient.addOwnedPurchase("subs", new Purchase("{\"productId\":\"com.fel.one.family\",\"orderId\":\"GPA.3333-4444-5555-66666\","
                + "\"purchaseState\":0,\"purchaseToken\":\"f1\",\"acknowledged\":true}", ""));
        MainActivity main = DashboardTest.startDashboard(null);
        main.bottomNavigation.setSelectedItemId(R.id.dash_menu_store);
        DashboardTest.idle(1000);
        // The store tab's child fragment tagged "f0" is checked by its title to be family sharing.
        Fragment family = DashboardTest.tab(main, R.id.dash_menu_store).getChildFragmentManager().findFragmentByTag("f0");
        assertEquals(main.getString(R.string.family_sharing), ((TextView) family.getView().findViewById(R.id.title)).getText().toString());
        DashboardTest.tap(family.getView().findViewById(R.id.sendInvite));
        Dialog invite = dialogWith(R.id.family_email_input);
        ((EditText) invite.findViewById(R.id.family_email_input)).setText("friend@mail");
        // An address without a domain ending is refused: the dialog stays open and shows the
        // invalid-email text.
        DashboardTest.tap(invite.findViewById(R.id.family_send_button));
        assertNotNull(dialogWith(R.id.family_email_input));
        assertTrue(shownTexts().contains(main.getString(R.string.family_invite_invalid_email)));
        ((EditText) invite.findViewById(R.id.family_email_input)).setText("friend@mail.com");
        // A well-formed address is sent, and the request then ends with the request-error text.
        DashboardTest.tap(invite.findViewById(R.id.family_send_button));
        String error = main.getString(R.string.request_error_title);
        // At most 40 rounds of a 100 ms sleep and a 200 ms idle, about 12 s, stopping as soon as
        // the error text shows.
        for (int i = 0; i < 40 && !shownTexts().contains(error); i++) {
            Thread.sleep(100);
            DashboardTest.idle(200);
        }
        assertTrue(shownTexts().contains(error));
        // When the error is shown, the invite dialog has been closed.
        assertFalse(invite.isShowing());
    }

    /** The invite's share result (888) turns the 30 % offer on; its notification shows it; buying ends unpaid. */
    @Test
    public void inviteOfferShownFromItsNotificationBuyingEndsUnpaid() throws Exception {
        storeKnowsLifetimes(); storeKnowsSubscription();
        MainActivity main = DashboardTest.startDashboard(null);
        View banner = main.findViewById(R.id.dashStoreOfferLayout);
        // Before the share result, the offer banner is not visible.
        assertNotEquals(View.VISIBLE, banner.getVisibility());
        // onActivityResult is called directly with request code 888 and RESULT_OK; the next
        // assertion shows that it switches to the store tab.
        main.onActivityResult(888, Activity.RESULT_OK, null);
        DashboardTest.idle(1000);
        assertEquals(R.id.dash_menu_store, main.currentTab);
        // A new intent carrying the notification id 111 is delivered to the running activity, as a
        // tap on that notification would.
        DashboardTest.mainController.newIntent(new Intent(main, MainActivity.class).putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 111));
        DashboardTest.idle(1000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner text is the discount string formatted with 30.
        assertEquals(main.getString(R.string.utils3_offer_discount, 30), ((TextView) main.findViewById(R.id.dashStoreOfferDescription)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        DashboardTest.tap(main.findViewById(R.id.dashStoreOfferMainArea));
        DashboardTest.idle(2000);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());   // the purchase signed in to start
        // Here the activity's own purchaseInProgress flag is checked, not BillingManager's.
        assertFalse(main.purchaseInProgress);                              // and ended on the cancelled flow
        assertFalse(BillingManager.getInstance(main).isPurchased(AppUtils.getLanguageId(main)));
    }

    /** One offer at a time; a store history withdraws the trial; unlisted discounts aren't shown; family = yearly plan. */
    @Test
    public void offerEligibility() throws Exception {
        storeKnowsLifetimes();
        // Only a yearly base plan and a yearly "freetrial" phase are listed; there is no monthly
        // or six-month plan.
        BillingClient.putProductDetails(new n_2("{\"productId\":\"com.fel.all.subscription\",\"type\":\"subs\",\"title\":\"Premium\","
                + "\"subscriptionOfferDetails\":[" + StoreTest.phase("p12m", null, "P1Y", "59,99 €", 59990000) + ","
                + StoreTest.phase("p12m", "freetrial", "P1Y", "59,99 €", 59990000) + "]}"));
        MainActivity main = DashboardTest.startDashboard(null);
        OfferManager offers = new OfferManager(main);
        // With no offer activated, the offer type is 0.
        assertEquals(0, offers.getOfferType());

        offers.activateTrial();
        // Activating the trial sets type 4, and its purchase uses the "freetrial" phase.
        assertEquals(4, offers.getOfferType());
        assertEquals("freetrial", offers.getOfferPurchase().getOfferType());
        storeHistoryHoldsEndedSubscription();     // the purchase query reads it: the trial is withdrawn
        // The purchase query run with 1 reads the history added above; after idling, the trial is
        // off and there is no offer purchase.
        BillingManager.getInstance(main).queryPurchases(1);
        DashboardTest.idle(2000);
        assertFalse(offers.isTrialOfferActive());
        assertNull(offers.getOfferPurchase());
        offers.activateSixMonthOffer();               // m6d50: no six-month plan listed
        // The type becomes 6 even so, but no offer code is shown, because no plan matches.
        assertEquals(6, offers.getOfferType());
        assertFalse(offers.isOfferCodeVisible());
        offers.activateLifetimeOffer(30);             // com.fel.premium.lifetime.30off: not listed
        assertFalse(offers.isSixMonthOfferActive());
        // Activating the lifetime offer turns the six-month offer off and sets type 5; hasAnyOffer
        // stays false, since nothing listed matches.
        assertEquals(5, offers.getOfferType());
        assertFalse(offers.hasAnyOffer());
        offers.activateFamilyOffer();
        assertEquals(7, offers.getOfferType());
        // The family offer sets type 7, and its purchase is the yearly p12m period.
        assertEquals("p12m", offers.getOfferPurchase().getPeriod());
    }

    /** A placement level above the free one waits for access: unpaid no level-up offer; with a purchase (the test's own) it is offered once. */
    @Test
    public void levelUpOfferOnlyWithAccess() throws Exception {
        storeKnowsLifetimes(); storeKnowsSubscription();
        // Level 3 is recorded before the dashboard starts, so the first resume already sees it.
        AppPreferences.setPlacementLevelReady(org.robolectric.RuntimeEnvironment.getApplication(), 3);   // as PlacementTrialFragment records it
        MainActivity main = DashboardTest.startDashboard(null);
        // The pause and resume run the resume-time check for offers.
        DashboardTest.mainController.pause().resume();
        DashboardTest.idle(1000);
        // Without a purchase no level dialog shows, and the recorded level stays at 3.
        assertNull(dialogWith(R.id.stats_level_text));
        assertEquals(3, AppPreferences.getPlacementLevelReady(main));
        BillingClient.addOwnedPurchase("inapp", new Purchase("{\"productId\":\"com.fel.premium.lifetime\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        // After the owned lifetime is added, refresh re-reads the purchases; the next resume shows
        // the level dialog once and resets the level to -1.
        BillingManager.getInstance(main).refresh();
        DashboardTest.idle(2000);
        DashboardTest.mainController.pause().resume();
        DashboardTest.idle(1000);
        assertNotNull(dialogWith(R.id.stats_level_text));
        assertEquals(-1, AppPreferences.getPlacementLevelReady(main));
    }

    /** The trial popup: the first open is kept at the first start; a start a day later shows the offer, and closing it ends it. */
    @Test
    public void trialPopupADayAfterFirstOpenThenEnded() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        DashboardTest.startDashboard(null);
        DashboardTest.mainController.pause().resume();
        DashboardTest.idle(500);
        long first = AppPreferences.getFirstOpenAppTimestamp(ctx);
        // The first start must have stored a positive first-open timestamp.
        assertTrue(first > 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || d.findViewById(R.id.linear_postpone_rate) == null);   // the same day: no offer
        // The first activity is destroyed so that the next startDashboard builds a fresh one.
        DashboardTest.mainController.pause().stop().destroy();
        // Writes the key directly, two days earlier: 2 × 86400000 ms = 172800000 ms.
        AppPreferences.getPreferences(ctx).edit().putLong("first_open_app_timestamp", first - 2 * 86400000L).commit();   // two days on
        DashboardTest.startDashboard(null);
        DashboardTest.mainController.pause().resume();   // back to the app: the resume asks for popups
        DashboardTest.idle(500);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(R.id.linear_postpone_rate) != null);
        // Cancelling the popup ends the offer; the timestamp is then -1.
        d.cancel();
        DashboardTest.idle(500);
        assertEquals(-1, AppPreferences.getFirstOpenAppTimestamp(ctx));   // not offered again
    }
}
