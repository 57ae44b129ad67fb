/*
 * Robolectric tests that drive MainActivity's store, promo-code and restore screens against
 * BillingClient's in-memory product store, and check that no purchase ends up unlocking anything.
 * clearStore runs before and after each test to empty that static store, drop the BillingManager
 * and PurchaseDataStore singletons and sign out, so no test inherits products, cached billing
 * state or an account. Products are seeded as Play-style JSON wrapped in n_2, taps go through
 * Finger followed by a main-looper idle, and assertions read the texts collected from view trees
 * and shown dialogs. Some tests seed data and sign in through OffersTest and SyncTest helpers, and
 * the package-visible static helpers here can be used the same way.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.family.HintShopFragment;
import app.referral.RestorePurchaseFragment;
import java.time.Duration;
import l5.n_2;

/** The store, purchases on the unpaid billing stand-in, promo codes. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
public class StoreTest {

    /**
     * The application context, so AppPreferences reads and writes the same preferences the
     * activities under test use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void clearStore() {
        BillingClient.resetStore();
        BillingManager.instance = null;
        data.PurchaseDataStore.instance = null;
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }

    /** The store lists this one-time product (a hint pack, a lifetime) at this price, as Play sends it. */
    static void storeKnowsPack(String id, String price, long micros) throws Exception {
        // The JSON is built by concatenation, so id and price must contain no quote or backslash;
        // micros are millionths of the currency unit, e.g. storeKnowsPack(id, "1,99 €", 1990000)
        // gives priceAmountMicros 1990000 for 1.99 EUR.
        BillingClient.putProductDetails(new n_2("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + id
                + "\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price
                + "\",\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"EUR\"}}"));
    }

    private MainActivity startMain() {
        // Has to come before the activity is built so that the first-start preference is already
        // off while setup() runs.
        AppPreferences.disableFirstApplicationStartUp(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A finger tap at the laid-out size: the app's buttons answer touches (AlphaTouchListener), not clicks. */
    static void tap(View view) {
        Finger.tap(view);
        // Idling after the tap lets work the touch listener posted to the main looper finish
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The texts shown under the view, each followed by "|". */
    static String texts(View view) {
        // Every TextView, including buttons and EditTexts, adds its text and a "|" even when
        // empty, visibility is not checked, and children follow their parent depth-first.
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    /** The texts of the dialogs on screen. */
    private static String dialogTexts() {
        StringBuilder b = new StringBuilder();
        // The isShowing filter drops dialogs that were shown earlier and have since been
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(texts(d.getWindow().getDecorView()));
        return b.toString();
    }

    private static View find(View view, String text) {
        // A parent is tested before its children, so the first match in depth-first order wins;
        // null means no TextView contains the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void storeTabShowsPackPricesAndBuyingEndsUnpaid() throws Exception {
        storeKnowsPack("com.fel.all.gamepackage1", "1,99 €", 1990000);
        storeKnowsPack("com.fel.all.gamepackage2", "4,99 €", 4990000);
        MainActivity main = startMain();
        main.bottomNavigation.setSelectedItemId(R.id.dash_menu_store);
        ShadowLooper.idleMainLooper();
        // Bottom-navigation fragments are looked up by "dash_bottom_fragment_" plus the menu
        // item's id.
        Fragment store = main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_store);
        assertNotNull(store);
        // Page 0, family sharing: no family plan in force (billing unpaid), so nothing to manage.
        Fragment family = store.getChildFragmentManager().findFragmentByTag("f0");
        assertTrue(family instanceof app.family.FamilyMembersFragment);
        assertNull(((RecyclerView) family.getView().findViewById(R.id.membersList)).getAdapter());
        assertNull(shadowOf((View) family.getView().findViewById(R.id.sendInvite)).getOnTouchListener());  // no invite offered
        ViewPager2 pager = store.getView().findViewById(R.id.fragment_dashboard_hand_viewpager);
        // false switches pages without the smooth-scroll animation; the idle that follows lets the
        // adapter attach page 1's fragment.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        HintShopFragment shop = null;
        // The shop is found by type among the child fragments rather than by tag; if several
        // matched, the last one would be kept.
        for (Fragment child : store.getChildFragmentManager().getFragments()) {
            if (child instanceof HintShopFragment) shop = (HintShopFragment) child;
        }
        assertNotNull(shop);
        View root = shop.getView();
        Finger.layout(root.getRootView());
        // Either decimal separator is accepted, so the check holds whichever way the shop formats
        // the price.
        assertTrue(texts(root).contains("1.99") || texts(root).contains("1,99"));

        // Buying the pack: the stand-in ends the flow unpaid, no hints are granted.
        int[] before = AppPreferences.getPurchaseHintInform(context);
        // Looks for the dot form first and falls back to the comma form; the loop below then
        // climbs from the price text to the first clickable ancestor, the pack's row.
        View pack = find(root, "1.99") != null ? find(root, "1.99") : find(root, "1,99");
        while (!pack.isClickable() && pack.getParent() instanceof View) pack = (View) pack.getParent();
        pack.performClick();
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.tv_go_premium));
        // Only element 0 of the hint-purchase array is compared: the value from before the click
        // must be unchanged.
        assertEquals(before[0], AppPreferences.getPurchaseHintInform(context)[0]);
        assertFalse(BillingManager.getInstance(context).isPremium());
    }

    /** The More tab's promo-code row opens the dialog. */
    private Dialog openPromoCode(MainActivity main) {
        main.findViewById(R.id.dash_menu_more).performClick();
        // Idling for 500 ms of virtual time also runs work posted with delays, such as fragment
        // transactions, not only tasks already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment more = main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_more);
        RecyclerView list = more.getChildFragmentManager().findFragmentByTag("menu_screen_0").getView().findViewById(R.id.account_list);
        // The row's own click (the generated layout gives the list one row's height: no tap reaches row 2).
        app.lessons.ItemAdapter rows = (app.lessons.ItemAdapter) list.getAdapter();
        for (menu.MenuItem2 item : rows.arrayList) {
            // Titles are compared with the localized string, and the adapter's listener is called
            // directly with the row's id; every row with a matching title fires.
            if (item.getTitle().equals(context.getString(R.string.menu_promo_code))) rows.clickListener.onItemClick(list, item.getId());
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The latest dialog is the promo-code dialog only if the row opened one; otherwise it is
        // an older dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    /** After the empty code's message is closed by its OK, the same dialog's submit sends a typed code. */
    @Test
    public void promoCodeEmptyRefusedAndCodeRefusedByServer() {
        MainActivity main = startMain();
        Dialog dialog = openPromoCode(main);
        // The keyboard's Done submits the code, as the button does.
        ((EditText) dialog.findViewById(R.id.codeInput)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertTrue(dialogTexts(), dialogTexts().contains(context.getString(R.string.d_promocode_emptyfield)));
        // The empty-field message is a second dialog above the promo-code dialog; its OK is the
        // ll_permission_setting view.
        Dialog message = ShadowDialog.getLatestDialog();
        tap(message.findViewById(R.id.ll_permission_setting));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(message.isShowing());
        // Closing the message leaves the promo-code dialog open, so the same dialog can be
        // submitted again.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.codeInput)).setText("SPRING2024");
        tap(dialog.findViewById(R.id.submitButton));
        assertTrue(dialogTexts(), dialogTexts().contains(context.getString(R.string.d_promocode_anotherreq)));
        assertFalse(BillingManager.getInstance(context).isPremium());
    }

    /** A base plan (offer null) or offer of a subscription, with one pricing phase, as Play lists it. */
    static String phase(String basePlan, String offer, String period, String price, long micros) {
        // With offer null the offerId key is left out, and string concatenation gives a token such
        // as "t-p12mnull"; one pricing phase with recurrenceMode 1 and billingCycleCount 0, e.g.
        // phase("p12m", null, "P1Y", "59,99 €", 59990000) for a yearly 59.99 EUR plan.
        return "{\"basePlanId\":\"" + basePlan + "\"," + (offer == null ? "" : "\"offerId\":\"" + offer + "\",")
                + "\"offerIdToken\":\"t-" + basePlan + offer + "\",\"offerTags\":[],\"pricingPhases\":[{\"formattedPrice\":\""
                + price + "\",\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"EUR\",\"billingPeriod\":\""
                + period + "\",\"billingCycleCount\":0,\"recurrenceMode\":1}]}";
    }

    @Test
    public void subscriptionOfferFromNotificationShowsPriceBuyingLeavesContentLocked() throws Exception {
        storeKnowsPack("com.fel.one.premium.lifetime", "99,99 €", 99990000);
        // Two base plans, monthly and yearly; the offer's buy button is expected to show the
        // yearly price.
        BillingClient.putProductDetails(new n_2("{\"productId\":\"com.fel.one.subscription\",\"type\":\"subs\",\"title\":\"Premium\","
                + "\"subscriptionOfferDetails\":[" + phase("p1m", null, "P1M", "9,99 €", 9990000) + ","
                + phase("p12m", null, "P1Y", "59,99 €", 59990000) + "]}"));
        AppPreferences.disableFirstApplicationStartUp(context);
        // The reverse-trial notification's tap (AlarmReceiver's action) opens the subscription offer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).setAction("open_reverse_trial_offer")).setup().get();
        // Two seconds of virtual time let the intent's action be handled and the offer fragment be
        // added.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment offer = main.getSupportFragmentManager().findFragmentByTag("AdGift3DaysExpiredFragment");
        assertNotNull(offer);
        TextView buy = offer.getView().findViewById(R.id.tv_txt_buy_button);
        // The button's actual text is passed as the failure message.
        assertTrue(buy.getText().toString(), buy.getText().toString().contains("59,99 €"));

        // Buy: the stand-in ends the flow unpaid; nothing is unlocked, the offer stays.
        tap(buy);
        assertFalse(BillingManager.getInstance(context).isPremium());
        assertFalse(BillingManager.getInstance(context).isPurchased(AppUtils.getLanguageId(main)));
        // The offer fragment is still attached after the purchase flow ends unpaid.
        assertTrue(offer.isAdded());
    }

    /** The More router's restore screen (screen 29: no menu row of the app opens it). */
    private static RestorePurchaseFragment openRestore(MainActivity main) {
        // Searches the children of every attached top-level fragment for the restore screen; the
        // result is null when none is found.
        main.openMenu(29, -1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment menu : main.getSupportFragmentManager().getFragments()) {
            if (!menu.isAdded()) continue;
            for (Fragment screen : menu.getChildFragmentManager().getFragments()) {
                if (screen instanceof RestorePurchaseFragment) return (RestorePurchaseFragment) screen;
            }
        }
        return null;
    }

    private void submitOrder(RestorePurchaseFragment restore) {
        restore.orderInput.setText("GPA.1234-5678-9012-34567");
        // Submits through the keyboard's Done action rather than a button.
        restore.orderInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // One second of virtual time lets the submission's posted work and any dialog it opens
        // settle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void restoreByOrderIdWithoutAccountSaysUnavailable() {
        MainActivity main = startMain();
        RestorePurchaseFragment restore = openRestore(main);
        assertNotNull(restore);
        // A new user has no account to restore to: the order id is refused and the screen says so.
        submitOrder(restore);
        assertNotNull(ShadowDialog.getLatestDialog());
        // The unavailable message must be in a dialog that is still showing.
        assertTrue(dialogTexts(), dialogTexts().contains(context.getString(R.string.restore_unavailable_message)));
        assertFalse(BillingManager.getInstance(context).isPremium());
        assertFalse(BillingManager.getInstance(context).isPurchased(AppUtils.getLanguageId(context)));
    }

    /**
     * Signing in restores purchases (the queryPurchases chain, mode 2): the store's history shows a
     * subscription that has ended, so it is remembered as history only and nothing is unlocked;
     * the order-id restore goes to the server, whose refusal the screen closes silently, as coded.
     */
    @Test
    public void signedInRestoreFindsNothingInForce() throws Exception {
        OffersTest.storeKnowsLifetimes();      // the chain queries lifetimes, then subscriptions and their history
        OffersTest.storeKnowsSubscription();
        OffersTest.storeHistoryHoldsEndedSubscription();
        // Creating the account signs it in, so it is signed out again; SyncTest.signIn then goes
        // through the app's sign-in, which starts the purchase restore.
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword("restore@mail.com", "secret15");
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        MainActivity main = SyncTest.signIn("restore@mail.com", "secret15");
        assertTrue(main.isSignedIn());
        // The ended subscription's SKU is recorded among purchased SKUs while the user's purchases
        // stay null or empty.
        assertTrue(AppPreferences.getPurchasedSkus(main).contains("com.fel.all.subscription"));
        assertTrue(AppPreferences.getUserPurchases(main) == null || AppPreferences.getUserPurchases(main).isEmpty());   // nothing in force
        assertFalse(BillingManager.getInstance(main).isPurchased(AppUtils.getLanguageId(main)));

        // main is reassigned, so the restore screen and the checks below use the new activity.
        main = startMain();    // back in the app (signing in rebuilt the dashboard)
        submitOrder(openRestore(main));
        assertFalse(dialogTexts(), dialogTexts().contains(context.getString(R.string.restore_unavailable_message)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the loading dialog closed on the refusal
        assertFalse(BillingManager.getInstance(main).isPurchased(AppUtils.getLanguageId(main)));
    }
}
