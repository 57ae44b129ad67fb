/*
 * Robolectric tests of sign-up, sign-in, provider sign-ins, sign-out, password reset and username
 * editing, each started from the dashboard's You tab after the splash. Every test begins signed
 * out, with the functions URLs pointed at a loopback port where nothing listens. Server calls
 * therefore fail until serve starts a local HttpServer that answers every path with a fixed body.
 * Screens are driven through taps, and idle runs the main looper between steps. Refusals are
 * checked through the text of the latest dialog, and fragments are found by walking child fragment
 * managers.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.*;

import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.auth2.*;
import app.resources.ResourceIds4;

/** The account jobs from the You tab of a user past onboarding. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthTest {

    HttpServer server; // the auth-functions server can't be had: a loopback stand-in answers "100"

    @Before
    public void noUser() {
        // Signing out before each test means no account carries over; tests that need one create
        // it with signedUp.
        FirebaseAuth.getInstance().signOut();
        System.setProperty("auth.functions.url", "http://127.0.0.1:1"); // nothing listens: the request fails
        System.setProperty("functions.url", "http://127.0.0.1:1");
    }

    @After
    public void stopServer() { if (server != null) server.stop(0); }

    void serve(String answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress before the
        // properties are set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 and the fixed body. The declared length is answer.length(),
        // which matches the byte count only for ASCII bodies such as the ones these tests pass.
        server.createContext("/", x -> { x.sendResponseHeaders(200, answer.length()); x.getResponseBody().write(answer.getBytes()); x.close(); });
        server.start();
        System.setProperty("auth.functions.url", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("functions.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    org.robolectric.android.controller.ActivityController<MainActivity> dash; // get(): the activity now (a sign-in recreates it)

    /** Starts the app and opens the You tab (its profile page). */
    MainActivity startYouTab() {
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dashboard is built from the intent the splash started, so it gets the same extras it
        // would get in the app.
        dash = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        // Selecting the You item of the bottom navigation opens the profile page, and idle lets
        // its fragments attach.
        dash.get().bottomNavigation.setSelectedItemId(R.id.dash_menu_you);
        idle();
        return dash.get();
    }

    /** Runs the main looper while background threads (Volley, stand-ins) answer. */
    static void idle() {
        // Six rounds of 500 ms looper time with 100 ms of real sleep give background threads time
        // to post their answers, and the final idle runs whatever they posted last. Each call adds
        // up to 3 s of looper time and about 0.6 s of real time.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap at the laid-out size: the account screens' buttons answer touches (AlphaTouchListener). */
    static void tap(View view) {
        Finger.tap(view);
        idle();
    }

    static String texts(View view) {
        // Collects the text of every TextView in the tree depth first, each followed by " | ";
        // views that are neither a TextView nor a ViewGroup add nothing.
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " | " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Taps the button: the refusal message shows (then it is closed). */
    static void refused(View button, String message) {
        tap(button);
        assertTrue(message + " / " + dialogText(), dialogText().contains(message));
        // Dismissing the dialog makes dialogText return empty until a new dialog shows, so the
        // next refusal can't pass on this message.
        ShadowDialog.getLatestDialog().dismiss();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog has been shown yet or the latest one is closed.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** The added fragment of that type, child fragments included (ProfileFragment sits in YouProfileFragment). */
    static <T extends Fragment> T shown(Object host, Class<T> type) {
        FragmentManager fm = host instanceof FragmentActivity ? ((FragmentActivity) host).getSupportFragmentManager() : ((Fragment) host).getChildFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // Fragments that are not added are skipped. Otherwise a fragment of the type is
            // returned, or its children are searched, and the first match in manager order wins.
            T found = !f.isAdded() ? null : type.isInstance(f) ? type.cast(f) : shown(f, type);
            if (found != null) return found;
        }
        return null;
    }

    static void signedUp(String email, String password) { // an account from an earlier session, signed in
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
    }

    /** You tab -> register -> terms -> email: empty/malformed email and short password refused, then signed up. */
    @Test
    public void signUp() throws Exception {
        serve("100");
        MainActivity main = startYouTab();
        tap(main.findViewById(R.id.item_you_profile_login_AppCompatTextViewRegisterButton));
        tap(shown(main, TermsFragment.class).getView().findViewById(R.id.emailCard));
        RegisterFragment reg = shown(main, RegisterFragment.class);
        // Each row holds the email, the password and the expected message: an empty email, an
        // address without a top-level domain, an empty password, and a 3-character password.
        String[][] refused = {{"", "secret1", main.getString(ResourceIds4.performance_email_warning_title)},
                {"ann@mail", "secret1", main.getString(ResourceIds4.enter_valid_email_title)},
                {"ann@mail.com", "", main.getString(ResourceIds4.performance_password_warning_title)},
                {"ann@mail.com", "abc", main.getString(ResourceIds4.weak_password_title)}};
        for (String[] r : refused) {
            reg.emailField.setText(r[0]);
            reg.passwordField.setText(r[1]);
            refused(reg.getView().findViewById(R.id.submitCard), r[2]);
            // No refused attempt may sign in.
            assertFalse(main.isSignedIn());
        }
        reg.emailField.setText("ann@mail.com");
        reg.passwordField.setText("secret1");
        tap(reg.getView().findViewById(R.id.submitCard));
        assertTrue(main.isSignedIn());
        assertEquals("ann@mail.com", main.getCurrentUser().getEmail());
        // the verify mail went to the server stand-in; its "100" shows the merge message and recreates the dashboard
        assertTrue(dialogText(), dialogText().contains(main.getString(ResourceIds4.merge_email_success_title)));
        assertNotNull(shown(dash.get(), ProfileFragment.class)); // the You tab, recreated, shows the account
    }

    /** You tab -> log in -> email: a wrong password is refused (a reset is offered), the right one signs in. */
    @Test
    public void signInAgain() {
        signedUp("bob@mail.com", "secret2");
        // Signing out leaves the account in place but no session, so the sign-in screen starts
        // signed out.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = startYouTab();
        assertFalse(main.isSignedIn());
        SignInFragment signIn = openSignIn(main);
        signIn.emailField.setText("bob@mail.com");
        signIn.passwordField.setText("wrong22");
        // A wrong password for an existing account is refused with the message that offers a
        // reset.
        refused(signIn.getView().findViewById(R.id.sign_in_submit), main.getString(ResourceIds4.reset_password_message));
        assertFalse(main.isSignedIn());
        signIn.emailField.setText("bob@mail");
        refused(signIn.getView().findViewById(R.id.sign_in_submit), main.getString(ResourceIds4.enter_valid_email_title));
        signIn.emailField.setText("bob@mail.com");
        signIn.passwordField.setText("secret2");
        tap(signIn.getView().findViewById(R.id.sign_in_submit));
        assertTrue(main.isSignedIn());
        assertEquals("bob@mail.com", main.getCurrentUser().getEmail());
        assertNull(shown(dash.get(), SignInFragment.class)); // the sign-in job's end recreates the You tab with the account
        assertNotNull(shown(dash.get(), ProfileFragment.class));
    }

    /** You tab -> log in -> more options: Google (555), Play Games (666), Facebook, Microsoft, Yahoo, Apple run to
     * the stand-ins' answer (cancelled: no account here): still signed out, no error shown, no spinner left. */
    @Test
    public void providerSignIns() {
        MainActivity main = startYouTab();
        tap(main.findViewById(R.id.item_you_profile_login_AppCompatTextViewLoginButton));
        tap(shown(main, SignInOptionsFragment.class).getView().findViewById(R.id.signUpCard));
        View menu = shown(main, AuthMenuFragment.class).getView();
        java.util.Set<Integer> requests = new java.util.HashSet<>();
        // Empties the queue of started activities so the loop below only sees what each card
        // starts.
        while (shadowOf(main).getNextStartedActivityForResult() != null) { } // the splash's start of the dashboard
        for (int card : new int[]{R.id.googleCard, R.id.googleCredentialCard, R.id.facebookCard, R.id.microsoftCard, R.id.yahooCard, R.id.appleCard}) {
            tap(menu.findViewById(card));
            // A card that starts an activity for result gets its request code recorded and is
            // answered with RESULT_CANCELED, as a cancelled provider screen would be.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null) {
                requests.add(started.requestCode);
                shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
                idle();
            }
            assertFalse(main.isSignedIn());
            // No dialog may remain showing after any card, whether an error or a spinner.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(texts(d.getWindow().getDecorView()), d.isShowing());
        }
        // Only two of the six cards start an activity for result, with codes 555 and 666; the rest
        // start none.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(555, 666)), requests);
    }

    SignInFragment openSignIn(MainActivity main) {
        tap(main.findViewById(R.id.item_you_profile_login_AppCompatTextViewLoginButton));
        // secondaryCard leads to the email sign-in form.
        tap(shown(main, SignInOptionsFragment.class).getView().findViewById(R.id.secondaryCard));
        return shown(main, SignInFragment.class);
    }

    /** Signed-in user: You tab -> profile -> sign out (the dialog's sign-out button) clears the account. */
    @Test
    public void signOut() {
        signedUp("cy@mail.com", "secret3");
        MainActivity main = startYouTab();
        assertTrue(main.isSignedIn());
        tap(shown(main, ProfileFragment.class).getView().findViewById(R.id.profileSignOutButton));
        // After the dialog's button is tapped, both the auth user and the stored mail must be
        // empty.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.first_button));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", AppPreferences.getUserMail(main));
    }

    /** Forgot password from the sign-in screen: bad addresses refused; the reset request's answer is shown. */
    @Test
    public void passwordReset() throws Exception {
        MainActivity main = startYouTab();
        SignInFragment signIn = openSignIn(main);
        signIn.emailField.setText("dee@mail.com");
        tap(signIn.getView().findViewById(R.id.sign_in_forgot_password));
        NameEditFragment reset = shown(main, NameEditFragment.class);
        // The address typed on the sign-in screen is carried into the reset form.
        assertEquals("dee@mail.com", reset.nameInput.getText().toString());
        String[][] refused = {{"", main.getString(ResourceIds4.performance_email_warning_title)},
                {"dee@mail", main.getString(ResourceIds4.enter_valid_email_title)},
                {"dee@mail.com", main.getString(ResourceIds4.connection_time_out)}}; // no server
        // The last row fails only because nothing listens yet, which brings up the time-out
        // message; after serve the same address goes through.
        for (String[] r : refused) {
            reset.nameInput.setText(r[0]);
            refused(reset.getView().findViewById(R.id.button_done), r[1]);
        }
        serve("100");
        tap(reset.getView().findViewById(R.id.button_done));
        assertTrue(dialogText(), dialogText().contains(main.getString(ResourceIds4.password_reset_message)));
    }

    /** Signed-in user: profile -> edit: a username too short refused, one of lower case letters saved on the server's answer
     * (the display name and the photo: YouTest). */
    @Test
    public void editProfile() throws Exception {
        signedUp("eve@mail.com", "secret4");
        MainActivity main = startYouTab();
        tap(shown(main, ProfileFragment.class).getView().findViewById(R.id.profileEditButton));
        View edit = shown(main, ProfileEditFragment.class).getView();
        tap(edit.findViewById(R.id.profile_item_photo_button)); // the username: lower case, 3+ characters
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.nameInput)).setText("Ev");
        tap(d.findViewById(R.id.submitButton));
        // "Ev" is refused before any server is started, which shows as the error text becoming
        // visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.errorText).getVisibility());
        // A JSON body with success set to true is served for the second try.
        serve("{\"success\":true}");
        ((TextView) d.findViewById(R.id.nameInput)).setText("eve_a");
        tap(d.findViewById(R.id.submitButton));
        assertEquals("eve_a", AppPreferences.getUserNormalName(main)); // saved on the server stand-in's answer
    }
}
