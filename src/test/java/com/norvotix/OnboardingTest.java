/*
 * Drives SplashActivity's onboarding under Robolectric and checks two things after each tap or
 * jump: which fragment fills the step container, and what the step left in AppPreferences,
 * CourseRepository, FirebaseAuth and BillingManager. The helpers start the activity and idle the
 * main looper, read the current step from the fragment manager, jump by step number with
 * navigateTo, and tap through Finger on laid-out views. Tests share process-wide state: the
 * billing store, the FirebaseAuth instance, stored preferences and system properties. So tests
 * sign out or set preferences before start(), and the store is emptied after every test. Some
 * tests run under a German locale qualifier, where the step order differs. Two tests answer e-mail
 * registration's verify call from a local HTTP server.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.android.billingclient.api.BillingClient;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import l5.n_2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import java.net.InetSocketAddress;
import java.time.Duration;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;
import java.time.Year;
import app.dashboard4.CourseRepository;
import onboarding.*;

/**
 * First start: a new user walks the onboarding steps SplashActivity hosts (numbering of
 * AppUtils.getSettingValue() == 1, SplashActivity.STEPS_NATIVE_FIRST, as on an English device; the nonEnglish tests
 * run on a German device, SplashActivity.STEPS_COURSE_FIRST).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

    /**
     * Products and purchases put into the billing client by one test (storeKnowsPlans, for
     * example) would otherwise show prices or ownership in the next test.
     */
    @After public void clearStore() { BillingClient.resetStore(); }

    /** The main thread's animation clock outlives a test: read now, it starts from this test's clock, not a long earlier test's. */
    @Before public void animationClock() { android.view.animation.AnimationUtils.currentAnimationTimeMillis(); }

    private static SplashActivity start() {
        // setup() takes the activity through create, start and resume, so the first step's
        // fragment can be committed before the looper is idled.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Work the activity posted during setup runs here, so callers can read step(a) at once
        // instead of finding the container still empty.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static Fragment step(SplashActivity a) {
        // Returns whichever fragment currently fills the step container, or null if none. Callers
        // cast it to the step they expect, so landing on the wrong step fails with a
        // ClassCastException or an instanceof assertion.
        return a.getSupportFragmentManager().findFragmentById(R.id.onboarding_step_container);
    }

    /**
     * Jumps straight to step number n and idles so the replacing transaction has committed. The
     * tests show 3 as the slideshow, 8 as the age step, 11 as the notification step and 23 as
     * placement.
     */
    private static void go(SplashActivity a, int n) { a.navigateTo(n); ShadowLooper.idleMainLooper(); }

    /**
     * Every step shares the activity's bottom button as its "next", so this is the usual way to
     * leave a step.
     */
    private static void button(SplashActivity a) { tap(a.buttonView); }

    /**
     * All taps in this class go through Finger rather than performClick, so touch handling on the
     * laid-out view takes part.
     */
    private static void tap(View view) { Finger.tap(view); }

    /** Taps the list's row shown at that place; its adapter position. */
    private static int clickRow(RecyclerView list, int shown) {
        // The tree is laid out first, so the recycler has created the row views that getChildAt
        // reads.
        Finger.layout(list.getRootView());
        View row = list.getChildAt(shown);
        // getChildAt counts the rows on screen, not adapter positions. For example,
        // clickRow(lang.recycler, 1) taps the second visible row and returns its adapter position,
        // which the caller uses to index lang.adapter.codes.
        int position = list.getChildAdapterPosition(row);
        tap(row);
        return position;
    }

    private static boolean dialogShows(String text) {
        // Only the most recent dialog is examined; a dialog still open beneath it is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        // True only when that dialog is showing and some TextView in its window has exactly this
        // text.
        return d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
    }

    private static boolean contains(View v, String text) {
        // contentEquals compares the whole text, so a TextView that merely contains the string
        // does not match.
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        // Depth-first over the children; the !found condition stops the walk at the first match.
        for (int i = 0; v instanceof ViewGroup && !found && i < ((ViewGroup) v).getChildCount(); i++) found = contains(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    /** The consent step (16), reached from the notification step (11) as the walk goes, after its privacy page is skipped: the consent switches. */
    private static View consent(SplashActivity a) {
        // Jumping to the notification step and tapping its enable text moves on. With no family
        // offer id stored, the family step is passed and the consent step follows, as
        // ageGoalReminderAndNotification asserts.
        go(a, 11);
        tap(step(a).getView().findViewById(R.id.new_fren_notification_enable_description));
        // The consent step shows its pages as child fragments in dialog_container. The first
        // page's skip button replaces it with the switches page.
        tap(((ConsentStepFragment) step(a)).getChildFragmentManager().findFragmentById(R.id.dialog_container).getView().findViewById(R.id.btn_skip));
        // The child fragment is looked up again after the tap, so the returned view belongs to the
        // switches page, not the skipped privacy page.
        return ((ConsentStepFragment) step(a)).getChildFragmentManager().findFragmentById(R.id.dialog_container).getView();
    }

    @Test
    public void introAndSlideshow() {
        SplashActivity a = start();
        // The English order starts with the intro, and its button leads to the native-language
        // step.
        assertTrue(step(a) instanceof InfoIntroFragment);
        button(a);
        assertTrue(step(a) instanceof NativeLanguageFragment);

        go(a, 3);
        SlideshowFragment slides = (SlideshowFragment) step(a);
        ViewPager2 pager = slides.getView().findViewById(R.id.slides_pager);
        assertEquals(0, pager.getCurrentItem());
        // Ten seconds of looper time lets the slideshow's timed page turns run. Only a move away
        // from page 0 is asserted, not the interval.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("the slides turn by themselves", pager.getCurrentItem() > 0);
        // The step reached by go(a, 3) is stored as the last visited one, so the number in
        // preferences matches the navigateTo index.
        assertEquals(3, AppPreferences.getLastVisitedOnboarding(a));
        // Leaving the slideshow with the bottom button leads to the offer step.
        button(a);
        assertTrue(step(a) instanceof OfferStepFragment);
    }

    @Test
    public void nativeLanguageAndCourseAreSaved() {
        SplashActivity a = start();
        button(a);
        NativeLanguageFragment lang = (NativeLanguageFragment) step(a);
        // The language is stored as soon as the row is tapped, before Next; the stored code is
        // compared with the tapped row's entry in the adapter's codes.
        int row = clickRow(lang.recycler, 1);
        int nativeCode = lang.adapter.codes.get(row);
        assertEquals(nativeCode, AppPreferences.getNativeLanguageCodeOrDefault(a));
        button(a);

        CourseSelectFragment courses = (CourseSelectFragment) step(a);
        // The course step has no preselection, so the shared button stays disabled until a course
        // row is tapped.
        assertFalse("no course chosen: Next is off", a.buttonView.isEnabled());
        button(a);
        // assertSame (not just the type) proves the tap on a disabled Next did not replace the
        // step with a fresh instance.
        assertSame("refused without a course", courses, step(a));
        // The course list leaves out the language just chosen as native.
        assertFalse(courses.courseAdapter.ids.contains(nativeCode));

        clickRow(courses.getView().findViewById(R.id.course_list_view), 0);
        // The first shown row sits at adapter position 0 because the list has not scrolled, so
        // ids.get(0) is the course that was tapped.
        int courseId = courses.courseAdapter.ids.get(0);
        assertTrue(a.buttonView.isEnabled());
        button(a);
        assertTrue(step(a) instanceof SlideshowFragment);
        // The chosen course is saved through CourseRepository when Next is pressed, not in
        // AppPreferences.
        assertEquals(courseId, new CourseRepository(a).getLastCourseId());
    }

    @Test
    public void ageGoalReminderAndNotification() {
        SplashActivity a = start();
        go(a, 8);
        AgeSelectFragment age = (AgeSelectFragment) step(a);
        // The age is the current year minus the picked year, read from the real clock so the test
        // holds in any year. Picking this year gives age 0; picking year - 30 gives 30.
        int year = Year.now().getValue();
        age.onAgeSelected(age.agePicker, year, 100);
        assertFalse("age 0 is refused", a.buttonView.isEnabled());
        // With Next disabled, the tap leaves the same age step in place, as the next line asserts.
        button(a);
        assertSame(age, step(a));
        age.onAgeSelected(age.agePicker, year - 30, 70);
        button(a);
        assertEquals(30, AppPreferences.getUserAge(a));

        GoalStepFragment goal = (GoalStepFragment) step(a);
        clickRow(goal.getView().findViewById(R.id.listview), 0);
        // The first goal row stores goal value 4.
        assertEquals(4, AppPreferences.getSettings(a).getSelectedGoal());
        button(a);

        ReminderFragment reminder = (ReminderFragment) step(a);
        TimePicker picker = reminder.getView().findViewById(R.id.timePickerOnboarding);
        // The picker is set directly; the reminder step reads hour and minute from it when Next is
        // pressed and also switches the reminder state to 1.
        picker.setHour(7);
        picker.setMinute(30);
        button(a);
        assertArrayEquals(new int[]{7, 30}, AppPreferences.getSettings(a).getReminderTime());
        assertEquals(1, AppPreferences.getSettings(a).getReminderState());

        assertTrue(step(a) instanceof NotificationFragment);
        // Tapping the notification step's enable text is what moves it on; no system permission
        // prompt is answered here.
        tap(step(a).getView().findViewById(R.id.new_fren_notification_enable_description));
        // With no family offer id stored, the family step is passed over.
        assertTrue("no family plan bought: the family step passes", step(a) instanceof ConsentStepFragment);
    }

    /** Declined, all off; then a category's card, tapped by its label, opens its switch and turns its arrow, and a second tap closes it. */
    @Test
    public void consentSwitchesAreSaved() throws Exception {
        SplashActivity a = start();
        // Declining everything switches off all four consent categories, 1 to 4, and still
        // advances.
        tap(consent(a).findViewById(R.id.btn_decline_all));
        for (int i = 1; i <= 4; i++) assertFalse(AppPreferences.isConsentSettingsEnabled(a, i));
        assertTrue("declining goes on too", step(a) instanceof PlacementFragment);

        // A second visit to the consent step starts again from step 11 through the consent helper.
        View v = consent(a);
        ImageView arrow = v.findViewById(R.id.cv_title_2);
        // Drawables can't be compared by identity, so the arrow's solid colour is matched against
        // a freshly loaded ic_arrowup. A collapsed card shows the up colour.
        assertEquals(arrowColour(a, R.drawable.ic_arrowup), arrowColour(arrow));
        // The card must be at least 48dp tall; density turns dp into pixels, so at density 2.0 the
        // bound is 96 pixels.
        assertTrue(v.findViewById(R.id.cv_2).getHeight() >= 48 * a.getResources().getDisplayMetrics().density);
        // The card is opened by tapping its label text, found through GamesTest.findText, and the
        // arrow turns to the down colour.
        tap(GamesTest.findText(v, a.getString(R.string.cv_2)));
        assertEquals(arrowColour(a, R.drawable.ic_arrowdown), arrowColour(arrow));
        // The switch is only reachable while the card is open, so it is turned on between the two
        // label taps.
        tap(v.findViewById(R.id.ew_ll_child_2_switch));
        StartProgram.show(a, "target/consent.png");
        // A second tap on the same label closes the card: the arrow returns to the up colour and
        // the body collapses to height 0.
        tap(GamesTest.findText(v, a.getString(R.string.cv_2)));
        assertEquals(arrowColour(a, R.drawable.ic_arrowup), arrowColour(arrow));
        assertEquals(0, v.findViewById(R.id.ew_ll_2).getHeight());
        // Continue saves only the switch that was turned on: category 2 becomes true and category
        // 1 stays false.
        tap(v.findViewById(R.id.btn_continue));
        assertTrue(AppPreferences.isConsentSettingsEnabled(a, 2));
        assertFalse(AppPreferences.isConsentSettingsEnabled(a, 1));
        assertTrue(step(a) instanceof PlacementFragment);
    }

    private static int arrowColour(ImageView arrow) {
        // The arrow's drawable must be a GradientDrawable; getColor gives its solid-fill
        // ColorStateList, whose default colour is the compared value.
        return ((android.graphics.drawable.GradientDrawable) arrow.getDrawable()).getColor().getDefaultColor();
    }

    private static int arrowColour(SplashActivity a, int picture) {
        // Loads the resource as a new drawable to get the reference colour for the up or down
        // arrow.
        return ((android.graphics.drawable.GradientDrawable) a.getDrawable(picture)).getColor().getDefaultColor();
    }

    @Test
    public void signInRefusesEmptyAndBadEmail() {
        SplashActivity a = start();
        // The intro's mail link opens an account chooser, and its login button opens the e-mail
        // sign-in step.
        tap(step(a).getView().findViewById(R.id.fel_enter_mailhelper));
        assertTrue(step(a) instanceof SignInFragment);
        tap(step(a).getView().findViewById(R.id.new_fren_onboarding_login_login));
        View v = step(a).getView();
        // Submitting with both fields empty raises the warning dialog and no sign-in is tried.
        tap(v.findViewById(R.id.auth_buttons).findViewById(R.id.button));
        assertTrue(dialogShows(a.getString(R.string.performance_sign_warning_title)));
        ((EditText) v.findViewById(R.id.auth_email_edittext)).setText("not-an-email");
        ((EditText) v.findViewById(R.id.auth_password_edittext)).setText("secret1");
        // A password alone does not help: a malformed address raises the valid-email dialog, and
        // the step stays where it is.
        tap(v.findViewById(R.id.auth_buttons).findViewById(R.id.button));
        assertTrue(dialogShows(a.getString(R.string.enter_valid_email_title)));
        assertTrue("stays on the sign-in step", step(a) instanceof SignInStepFragment);

        // The account is created and then signed out, so the sign-in below has to go through the
        // form and not a session left over.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@mail.com", "secret2");
        FirebaseAuth.getInstance().signOut();
        ((EditText) v.findViewById(R.id.auth_email_edittext)).setText("bob@mail.com");
        ((EditText) v.findViewById(R.id.auth_password_edittext)).setText("secret2");
        tap(v.findViewById(R.id.auth_buttons).findViewById(R.id.button));
        // Sign-in completes asynchronously; AuthTest.idle lets it finish before isSignedIn is
        // read.
        AuthTest.idle();
        assertTrue(a.isSignedIn());
        // A successful sign-in skips ahead to the profile step.
        assertTrue("signed in: the profile step", step(a) instanceof ProfileOnboardingFragment);
    }

    /** Intro's link -> create account -> by e-mail: a new address is offered an account; made, it goes on to the profile step. */
    @Test
    public void registerByEmailNewAccountGoesOn() throws Exception {
        // The server is started first because it also sets the property that points the app at it;
        // the finally block stops it even when an assertion fails.
        HttpServer server = verifyMailServer();
        try {
            // FirebaseAuth keeps its user between tests, so the walk starts signed out.
            FirebaseAuth.getInstance().signOut();
            SplashActivity a = start();
            tap(step(a).getView().findViewById(R.id.fel_enter_mailhelper));
            tap(step(a).getView().findViewById(R.id.new_fren_onboarding_login_create_account));
            assertTrue(step(a) instanceof RegisterOnboardingFragment);
            tap(step(a).getView().findViewById(R.id._register_emailButton));
            View v = step(a).getView();
            ((EditText) v.findViewById(R.id.auth_email_edittext)).setText("new@mail.com");
            ((EditText) v.findViewById(R.id.auth_password_edittext)).setText("secret1");
            tap(v.findViewById(R.id.auth_buttons).findViewById(R.id.button));
            // For an address with no account, the dialog titled wrong_password_title appears; its
            // first button creates the account.
            assertTrue(dialogShows(a.getString(R.string.wrong_password_title)));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.first_button));
            // Account creation and the verify call finish asynchronously and are waited for before
            // the user is checked.
            AuthTest.idle();
            assertTrue(a.isSignedIn());
            assertEquals("new@mail.com", a.getCurrentUser().getEmail());
            assertTrue("the new account goes on", step(a) instanceof ProfileOnboardingFragment);
        } finally {
            server.stop(0);
        }
    }

    /** The verify mail's server on this machine, answering "100"; the setting points the app at it. */
    private static HttpServer verifyMailServer() throws java.io.IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with a declared length of 3, matching the three bytes written;
        // close ends the exchange.
        server.createContext("/", x -> { x.sendResponseHeaders(200, 3); x.getResponseBody().write("100".getBytes()); x.close(); });
        server.start();
        // The property uses the port actually bound, read back from the server.
        System.setProperty("auth.functions.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Consent: its details, all declined; the notification step's next; then placement skipped to the dashboard. */
    private static void declineConsentToDashboard(SplashActivity a) {
        // Precondition: the current step is consent, still on its privacy page.
        ConsentStepFragment consent = (ConsentStepFragment) step(a);
        tap(consent.getChildFragmentManager().findFragmentById(R.id.dialog_container).getView().findViewById(R.id.btn_skip));
        // Skip moves to the switches page, and decline-all leaves the step.
        tap(consent.getChildFragmentManager().findFragmentById(R.id.dialog_container).getView().findViewById(R.id.btn_decline_all));
        // In the course-first order, consent comes before the notification step, the reverse of
        // the English walk.
        assertTrue(step(a) instanceof NotificationFragment);
        tap(step(a).getView().findViewById(R.id.new_fren_notification_enable_description));
        skipPlacementToDashboard(a);
    }

    /** Placement skipped, the last step's button: the dashboard opens. */
    private static void skipPlacementToDashboard(SplashActivity a) {
        assertTrue(step(a) instanceof PlacementFragment);
        // Skipping placement goes straight to the closing step without starting the test activity.
        tap(step(a).getView().findViewById(R.id.skip_text));
        assertTrue(step(a) instanceof FinalFragment);
        button(a);
        // The closing step's button ends first start, so later launches skip onboarding.
        assertFalse(AppPreferences.isFirstApplicationStartUp(a));
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be read only once.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A German device (STEPS_COURSE_FIRST): every step by taps (the reminder's set-it stores the picked time), no account, notification -> placement -> the dashboard. */
    @Test
    @Config(qualifiers = "de-rDE-w480dp-h800dp")
    public void nonEnglishDeviceFinishesWithoutAccount() {
        SplashActivity a = start();
        // Setting value 2 is the course-first order this locale gets.
        assertEquals(2, AppUtils.getSettingValue(a));
        assertTrue(step(a) instanceof InfoIntroFragment);
        button(a);
        // In this order the course list comes straight after the intro, before the native
        // language.
        CourseSelectFragment courses = (CourseSelectFragment) step(a);
        clickRow(courses.getView().findViewById(R.id.course_list_view), 0);
        button(a);
        clickRow(((NativeLanguageFragment) step(a)).recycler, 1);
        button(a);
        AgeSelectFragment age = (AgeSelectFragment) step(a);
        // The picked value and its wheel index are passed together, as the wheel would report
        // them.
        age.onAgeSelected(age.agePicker, age.agePicker.getData().get(70), 70); // the wheel settled on the age of 30
        button(a);
        // After age, this order shows the achievements and almost-done steps before the goal list.
        assertTrue(step(a) instanceof AchievementsFragment);
        button(a);
        assertTrue(step(a) instanceof AlmostDoneFragment);
        button(a);
        clickRow(step(a).getView().findViewById(R.id.listview), 0);
        button(a);
        assertTrue(step(a) instanceof ReminderFragment);
        TimePicker picker = step(a).getView().findViewById(R.id.timePickerOnboarding);
        picker.setHour(7);
        picker.setMinute(45);
        // reminder_setIt both stores the picked time and advances, without the shared button.
        tap(step(a).getView().findViewById(R.id.reminder_setIt));
        assertArrayEquals("set-it stores the picked time", new int[]{7, 45}, AppPreferences.getSettings(a).getReminderTime());
        // The slideshow and the offer come after the reminder in this order, rather than early as
        // in the English walk.
        assertTrue(step(a) instanceof SlideshowFragment);
        button(a);
        assertTrue(step(a) instanceof OfferStepFragment);
        // Skipping the offer leaves nothing bought and moves on to consent.
        tap(a.skipView);
        declineConsentToDashboard(a);
    }

    /** A German device: intro's link -> create account -> register's next goes on without an account, to placement. */
    @Test
    @Config(qualifiers = "de-rDE-w480dp-h800dp")
    public void nonEnglishRegisterNextGoesOnWithoutAccount() {
        SplashActivity a = start();
        tap(step(a).getView().findViewById(R.id.fel_enter_mailhelper));
        tap(step(a).getView().findViewById(R.id.new_fren_onboarding_login_create_account));
        assertTrue(step(a) instanceof RegisterOnboardingFragment);
        // The register step's own next button moves on without creating an account.
        tap(step(a).getView().findViewById(R.id.btnNext));
        assertFalse(a.isSignedIn());
        // From register without an account, the walk lands directly on placement.
        skipPlacementToDashboard(a);
    }

    /**
     * A German device: intro's link -> create account -> by e-mail; the new account's profile -> the family step of a
     * bought family plan -> (EU) consent -> notification -> placement -> the dashboard, without coming back to the family step.
     */
    @Test
    @Config(qualifiers = "de-rDE-w480dp-h800dp")
    public void nonEnglishRegisterByEmailReachesDashboard() throws Exception {
        // Same local verify server as registerByEmailNewAccountGoesOn, stopped in finally.
        HttpServer server = verifyMailServer();
        try {
            FirebaseAuth.getInstance().signOut();
            // The offer id PlansFragment2 keeps when a family plan is bought (the stand-in sells none).
            AppPreferences.setFamilySubscriptionOfferId(RuntimeEnvironment.getApplication(), "p12m");
            // The family offer id was stored before start, so the family step appears after the
            // profile.
            SplashActivity a = start();
            // The locale is in the EU, so consent follows the family step.
            assertTrue(AppUtils.isEuCountry(a));
            tap(step(a).getView().findViewById(R.id.fel_enter_mailhelper));
            tap(step(a).getView().findViewById(R.id.new_fren_onboarding_login_create_account));
            tap(step(a).getView().findViewById(R.id._register_emailButton));
            View v = step(a).getView();
            ((EditText) v.findViewById(R.id.auth_email_edittext)).setText("neu@mail.de");
            ((EditText) v.findViewById(R.id.auth_password_edittext)).setText("secret1");
            tap(v.findViewById(R.id.auth_buttons).findViewById(R.id.button));
            // The first button of the no-account dialog creates the account.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.first_button));
            AuthTest.idle();
            assertEquals("neu@mail.de", a.getCurrentUser().getEmail());
            assertTrue(step(a) instanceof ProfileOnboardingFragment);
            button(a);
            // FamilyAdjustFragment hosts its members page in family_container as a child fragment.
            Fragment members = ((FamilyAdjustFragment) step(a)).getChildFragmentManager().findFragmentById(R.id.family_container);
            // Tapping the members page's header leaves the family step; the rest of the walk must
            // not return to it.
            tap(members.getView().findViewById(R.id.headerText));
            declineConsentToDashboard(a);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void placementResultAndSkip() {
        SplashActivity a = start();
        go(a, 23);
        // The placement button starts the test activity; its TopicID extra is checked for 666.
        tap(step(a).getView().findViewById(R.id.placement_button));
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(666, test.getIntExtra("TopicID", 0));
        // Result code 0 (Activity.RESULT_CANCELED) leaves the placement step in place.
        a.onActivityResult(777, 0, null);
        assertTrue("no result: stays", step(a) instanceof PlacementFragment);
        // With result code 999 the activity moves to PlacementEndFragment once the looper is
        // idled.
        a.onActivityResult(777, 999, null);
        ShadowLooper.idleMainLooper();
        assertTrue(step(a) instanceof PlacementEndFragment);

        // A second jump to placement checks the skip path separately from the result path.
        go(a, 23);
        tap(step(a).getView().findViewById(R.id.skip_text));
        assertTrue(step(a) instanceof FinalFragment);
    }

    /**
     * The placement test played to its result (ChallengeTest's walk) -> the trial step's button: the levels list over
     * the closing step, closed -> its button: the dashboard, placed; after the game session a restart opens it too.
     */
    @Test
    public void placementTakenReachesTheDashboard() {
        // Purchases left by another test could change where the trial step's button goes, so they
        // are cleared first.
        new DashboardTest().clearPurchases();   // no store offer left by an earlier test: the trial step's button goes on
        // The instance exists so its close() in finally tears down what the placement walk opened.
        ChallengeTest walk = new ChallengeTest();
        try {
            ChallengeTest.playPlacementTest();
            // The first entry in ChallengeTest's sessions is the SplashActivity that launched the
            // walk.
            SplashActivity a = (SplashActivity) ChallengeTest.sessions.get(0).get();   // the walk's launcher
            button(a);
            assertTrue(step(a) instanceof TrialPlacementFragment);
            // GamesTest.idle lets the levels list that opens with the closing step finish showing.
            button(a);
            GamesTest.idle();
            assertTrue(step(a) instanceof FinalFragment);
            // The levels list is a separate fragment, found by tag, laid over the closing step.
            View list = a.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment").getView();
            assertTrue("the levels list shows over the closing step", list.isShown());
            // The list must be closed before the closing step's button is used.
            tap(list.findViewById(R.id.course_levels_close));
            button(a);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // A fresh SplashActivity now forwards to MainActivity at once, because first start has
            // ended.
            assertEquals(MainActivity.class.getName(), shadowOf(start()).getNextStartedActivity().getComponent().getClassName());
            // MainActivity is built from the forwarded intent and kept in DashboardTest's shared
            // controller so DashboardTest.idle can drive it.
            DashboardTest.mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
            DashboardTest.idle(2000);
            assertTrue(AppUtils.isPlacementDone(a));
            // Once placement is done, the dashboard does not add the placement fragment.
            assertNull("placed: no placement test offered", DashboardTest.mainController.get().getSupportFragmentManager().findFragmentByTag("placement_main_fragment_tag"));
        } finally {
            walk.close();
        }
    }

    @Test
    public void familySetUpAfterAFamilyPlan() {
        // The offer id PlansFragment2 keeps when a family plan is bought (the stand-in sells none).
        AppPreferences.setFamilySubscriptionOfferId(RuntimeEnvironment.getApplication(), "p12m");
        SplashActivity a = start();
        // With a family offer id stored, step 11's enable tap leads to the family step rather than
        // to consent.
        go(a, 11);
        tap(step(a).getView().findViewById(R.id.new_fren_notification_enable_description));
        Fragment members = ((FamilyAdjustFragment) step(a)).getChildFragmentManager().findFragmentById(R.id.family_container);
        View add = members.getView().findViewById(R.id.headerText);
        // The add-member header must be visible before it is tapped.
        assertEquals(View.VISIBLE, add.getVisibility());
        tap(add);
        // After the family step, EU devices go to consent and others to placement.
        assertTrue((AppUtils.isEuCountry(a) ? ConsentStepFragment.class : PlacementFragment.class).isInstance(step(a)));
    }

    static void storeKnowsPlans() throws Exception {
        // Registers the main subscription with monthly and yearly base offers plus a yearly offer
        // tagged 30off. The last number of each offer is the price in micros: 41990000 stands for
        // 41,99 €.
        BillingClient.putProductDetails(new n_2("{\"productId\":\"com.fel.one.subscription\",\"type\":\"subs\",\"title\":\"Premium\","
                + "\"subscriptionOfferDetails\":[" + StoreTest.phase("p1m", null, "P1M", "9,99 €", 9990000) + ","
                + StoreTest.phase("p12m", null, "P1Y", "59,99 €", 59990000) + "," + StoreTest.phase("p12m", "30off", "P1Y", "41,99 €", 41990000) + "]}"));
        // The family product has one yearly offer at 89,99 €; resetStore after the test removes
        // both products.
        BillingClient.putProductDetails(new n_2("{\"productId\":\"com.fel.one.family\",\"type\":\"subs\",\"title\":\"Family\","
                + "\"subscriptionOfferDetails\":[" + StoreTest.phase("p12m", null, "P1Y", "89,99 €", 89990000) + "]}"));
    }

    static String texts(View view) {
        // Each shown TextView adds its text followed by " | ". TextViews that are not shown are
        // left out, and so is everything under a hidden parent, since isShown checks ancestors.
        StringBuilder sb = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + " | " : "");
        // Depth-first, so the text follows the tree order of the screen.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Slideshow -> its button: the offer screen; buying ends unpaid on the stand-in and stays there; skip goes on. */
    @Test
    public void offerStepShowsStorePricesBuyingStaysUnpaid() throws Exception {
        storeKnowsPlans();
        SplashActivity a = start();
        go(a, 3);
        button(a);
        View v = step(a).getView();
        // The left value shows the discounted 30off yearly price, not the 59,99 € base.
        assertEquals("41,99 €", ((TextView) v.findViewById(R.id.leftBottomValue)).getText().toString());
        // The right value shows the discount itself, -30%.
        assertEquals("-30%", ((TextView) v.findViewById(R.id.rightBottomValue)).getText().toString());

        // In these tests the purchase flow ends without payment, so the offer step stays and
        // nothing is owned.
        tap(v.findViewById(R.id.offer_button));
        assertTrue("the stand-in ends the purchase unpaid", step(a) instanceof OfferStepFragment);
        assertFalse(BillingManager.getInstance(a).isPurchased(AppUtils.getLanguageId(a)));
        // The activity's skip view leaves the offer and goes on to achievements.
        tap(a.skipView);
        assertTrue(step(a) instanceof AchievementsFragment);
    }

    /** The setting "of" puts another offer screen in the offer step: each shows its plans; buying ends unpaid. */
    @Test
    public void offerScreensPickedBySettingShowPlansBuyingStaysUnpaid() throws Exception {
        storeKnowsPlans();
        // screens, buy and plans are indexed by of - 1; the sixth value has no entry because it is
        // handled on its own below.
        Class<?>[] screens = {PlansFragment.class, PlansFragment2.class, OfferFragment.class, SubscriptionOfferFragment.class, SubscriptionOfferFragment2.class};
        int[] buy = {R.id.onboarding_offer_join_title, R.id.bottom_survey, R.id.onboarding_offer_join, R.id.offerContainer, R.id.planOfferRootView};
        // The prices match storeKnowsPlans: €89.99 is the family plan, €59.99 the yearly base
        // offer and €9.99 the monthly one.
        String[] plans = {"onb_plans_plan_text", "€89.99", "€59.99", "€9.99", "€89.99"};
        for (int of = 1; of <= 6; of++) {
            // The setting is stored globally and overwritten on each pass, so every loop starts a
            // fresh activity that reads it.
            AppPreferences.setGlobalSettingValue(RuntimeEnvironment.getApplication(), "of", of);
            SplashActivity a = start();
            go(a, 3);
            button(a);
            // Lets the offer screen finish loading store prices before its text is read.
            AuthTest.idle();
            Fragment offer = step(a);
            if (of == 6) { // PremiumOfferFragment: no plans of its own, its button goes on unpaid
                assertTrue(offer instanceof PremiumOfferFragment);
                tap(offer.getView().findViewById(R.id.planOfferButtonSeePlans));
                assertTrue(step(a) instanceof AlmostDoneFragment);
            } else {
                assertTrue(offer.getClass().getName(), screens[of - 1].isInstance(offer));
                // The screen is laid out first so views created at layout time are present when
                // texts walks the tree.
                Finger.layout(offer.getView().getRootView());
                // The full text dump serves as the failure message, so a missing price shows what
                // the screen did show.
                assertTrue(texts(offer.getView()), texts(offer.getView()).contains(plans[of - 1]));
                tap(offer.getView().findViewById(buy[of - 1]));
                AuthTest.idle();
                // The offer screen stays the same instance after the purchase ends unpaid.
                assertSame("the stand-in ends the purchase unpaid", offer, step(a));
            }
            assertFalse(BillingManager.getInstance(a).isPurchased(AppUtils.getLanguageId(a)));
        }
    }

    @Test
    public void closingStepsOpenTheDashboard() {
        SplashActivity a = start();
        // Next from step 5 leads to the almost-done step.
        go(a, 5);
        button(a);
        assertTrue(step(a) instanceof AlmostDoneFragment);
        go(a, 27);
        // The first-start flag stays set until the closing step's button is pressed.
        assertTrue(AppPreferences.isFirstApplicationStartUp(a));
        button(a);
        assertFalse(AppPreferences.isFirstApplicationStartUp(a));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        SplashActivity again = start();
        // The second launch never shows a step: SplashActivity forwards to MainActivity at once.
        assertEquals("a finished user goes straight on", MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
