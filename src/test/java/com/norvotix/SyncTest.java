/*
 * Drives the app under Robolectric through three areas: a content download against an empty
 * Storage folder, lesson progress that uploads for a signed-in user and comes back after the
 * device is wiped, and the integrity check and purchase-signature rules. Helpers build the scenes
 * each test needs. placementStart and openDownloadScreen commit the download screen, signIn walks
 * the You tab to the email form, playLetter plays one lesson and freshInstall wipes local state.
 * Background work runs on real threads, so idle alternates main-looper time with short sleeps
 * while EventBus gathers download states into Events. restore runs after each test to sign out and
 * put back the Storage folder property read when the instance was made.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.firebase.auth.FirebaseAuth;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import app.auth2.SignInFragment;
import app.auth2.SignInOptionsFragment;
import app.download.DownloadProgressFragment;
import app.integrity.IntegrityChecker;
import app.integrity.SignatureVerifier;
import app.status.DownloadStatusEvent;
import database.DatabaseProvider2;
import database.SqlDatabase;

/** Content download from Storage, progress sync through sign-in, the integrity check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {

    /** Download states the downloader posted (key:status), progress left out. */
    public static class Events {
        final ArrayList<String> seen = new ArrayList<>();
        /**
         * Every status except 3 is kept as key:status, so a job adds one entry per other state
         * however many progress events it posts. The failed download is expected to leave exactly
         * [favourite_progress:2].
         */
        @Subscribe public void on(DownloadStatusEvent e) { if (e.getStatus() != 3) seen.add(e.getKey() + ":" + e.getStatus()); }
    }

    /**
     * Read when the test instance is built, before any test changes it, so restore can put back
     * the starting value or clear the property when it was unset.
     */
    final String storageDir = System.getProperty("firebase.storage.dir");

    @After
    public void restore() { // other test classes keep their Storage folder and start signed out
        // Signing out here means a later test class never inherits the account a sign-in test left
        // behind.
        FirebaseAuth.getInstance().signOut();
        if (storageDir == null) System.clearProperty("firebase.storage.dir"); else System.setProperty("firebase.storage.dir", storageDir);
    }

    /** Runs the main looper while worker threads (FileDownloader, AsyncTasks, Volley) answer. */
    static void idle(int rounds) {
        // Each round moves the main looper's clock by 500 ms, running posted and delayed messages,
        // then sleeps 150 ms of real time so worker threads can post results. idle(3) gives about
        // 1.5 s of looper time and 450 ms of wall time.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(150); } catch (InterruptedException e) { }
        }
        // A last idle runs whatever the final sleep let worker threads post, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap: to the view's touch listener (AlphaTouchListener buttons), else through the laid-out window. */
    static void tap(View v) {
        // A view with its own touch listener gets the events straight from it. Any other view
        // needs a measured window so that dispatchTouchEvent reaches it with real bounds.
        View.OnTouchListener touch = shadowOf(v).getOnTouchListener();
        View target = touch != null ? v : v.getRootView();
        // Measuring and laying out at 480x800 gives the view a size. Without this, getWidth would
        // be 0 and the tap would land on the corner.
        target.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        target.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        // Aims at the centre but never below 1 px, so a view still 0 wide is hit at (1,1). A
        // 200x48 button is tapped at (100,24).
        float x = Math.max(1, v.getWidth() / 2f), y = Math.max(1, v.getHeight() / 2f);
        // A down and an up at the same point 50 ms apart read as a click, not a long press.
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0)}) {
            if (touch != null) touch.onTouch(v, e); else v.dispatchTouchEvent(e);
        }
        // Three idle rounds let the click handler and the work it starts finish before the caller
        // looks.
        idle(3);
    }

    /** An empty Storage folder (bucket "default"). */
    static void emptyStorage() throws Exception {
        // The folder is made as <temp>/default/content and the property is set to <temp>, two
        // levels up. The bucket named default is then found with an empty content folder, so every
        // download fails.
        File content = new File(Files.createTempDirectory("storage").toFile(), "default/content");
        content.mkdirs();
        System.setProperty("firebase.storage.dir", content.getParentFile().getParent());
    }

    /** A new install past onboarding at the placement start (PlacementFragment's extras). */
    static wpActivity placementStart() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the first start as done, as an install past onboarding has it.
        AppPreferences.disableFirstApplicationStartUp(app);
        // These are the extras PlacementFragment passes, and their values are used as they stand.
        Intent intent = new Intent(app, wpActivity.class).putExtra("reviewAppID", 2).putExtra("gameTypeFlag", 11)
                .putExtra("reviewType", 77).putExtra("TopicID", 666);
        wpActivity a = Robolectric.buildActivity(wpActivity.class, intent).setup().get();
        idle(2);
        return a;
    }

    /** The download screen as wpActivity's word-list branch commits it (CoursesTest reaches the placement's from the courses screen). */
    static DownloadProgressFragment openDownloadScreen(wpActivity a, int mode) {
        Bundle args = new Bundle();
        int[] values = {2, 201, 1, mode, 24}; // app, target screen, direction, mode, language
        // Keys run from resource_arg_1 to resource_arg_5, so the 2 goes under resource_arg_1 and
        // mode under resource_arg_4.
        for (int i = 0; i < values.length; i++) args.putInt("resource_arg_" + (i + 1), values[i]);
        DownloadProgressFragment screen = new DownloadProgressFragment();
        // The list is set before the commit, so it is already in place when the fragment's
        // lifecycle runs.
        screen.setItemList(new ArrayList<>());
        // Commits through wpActivity's own method, the one its word-list branch uses, rather than
        // through a bare transaction.
        a.commitGameFragment(0, a.getSupportFragmentManager().beginTransaction(), screen, args, 0, Boolean.FALSE);
        idle(1);
        Finger.tap(a.getString(R.string.downloadDialogConfirm)); // mobile data: the screen asks first
        return screen;
    }

    /** Runs FileDownloader's service when it is asked for (Robolectric only records the start) until the job ends. */
    static void awaitDownload(Events events, int ends) {
        // Loops until events.seen has ends entries or 60 rounds pass. At about 650 ms of wall time
        // a round, that is up to roughly 39 s, after which the caller's asserts report whatever
        // did arrive.
        for (int i = 0; i < 60 && events.seen.size() < ends; i++) {
            Intent start;
            // Robolectric records startService calls without running them. Each recorded intent
            // therefore builds the service and delivers onStartCommand with startId 1, and the
            // inner loop drains every start made since the last round, including a retry's.
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
            }
            idle(1);
        }
    }

    /** Storage without the files: the download fails and the screen shows the retry text; a tap tries again. */
    @Test
    public void failedDownloadShowsRetry() throws Exception {
        // Storage must be empty before the screen opens, because the download starts as soon as
        // the screen is confirmed.
        emptyStorage();
        Events events = new Events();
        // Registered before the screen opens so the first state is not missed. It is unregistered
        // before the last asserts.
        EventBus.getDefault().register(events);
        DownloadProgressFragment screen = openDownloadScreen(placementStart(), 1);
        awaitDownload(events, 1);
        assertEquals("[favourite_progress:2]", events.seen.toString());
        // The failure shows as the status text carrying the screen's failTag and being visible.
        assertEquals(screen.failTag, screen.statusText.getTag());
        assertEquals(View.VISIBLE, screen.statusText.getVisibility());
        // Clicking the retry text asks for confirmation again, just as the first start did.
        screen.statusText.performClick();
        idle(1);   // the dialog's window is laid out
        Finger.tap(screen.getString(R.string.downloadDialogConfirm));
        // Waits for a second entry: the retry fails the same way against the same empty folder.
        awaitDownload(events, 2);
        EventBus.getDefault().unregister(events);
        assertEquals("[favourite_progress:2, favourite_progress:2]", events.seen.toString());
        // A download that never got its files must write no phrases database.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("FEL_Phrases.db").exists());
        assertEquals(View.VISIBLE, screen.statusText.getVisibility());
    }

    /** You tab -> log in -> email sign-in, as a user of an existing account. */
    static MainActivity signIn(String email, String password) {
        // Onboarding is marked done so the splash forwards to the dashboard.
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get(); // forwards to the dashboard
        // Robolectric does not launch the next activity on its own, so the dashboard is built from
        // the intent the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(3);
        main.bottomNavigation.setSelectedItemId(R.id.dash_menu_you);
        idle(3);
        // The You tab's login button opens the sign-in options, and the secondary card on them
        // opens the email form.
        tap(main.findViewById(R.id.item_you_profile_login_AppCompatTextViewLoginButton));
        tap(shown(main, SignInOptionsFragment.class).getView().findViewById(R.id.secondaryCard));
        SignInFragment form = shown(main, SignInFragment.class);
        form.emailField.setText(email);
        form.passwordField.setText(password);
        tap(form.getView().findViewById(R.id.sign_in_submit));
        // Twelve rounds give the sign-in request, and whatever it starts, time to answer on their
        // threads.
        idle(12);
        return main;
    }

    /**
     * Returns the first added fragment of the type, or null, so callers can also assert that a
     * screen is gone. Fragments of the type that are not added are skipped.
     */
    static <T extends Fragment> T shown(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /** A letter lesson from the course map (DashboardFragment.openGame's extras), answered right. */
    static void playLetter(Context app) {
        // These are the extras the course map passes. The word list is given but empty.
        Intent intent = new Intent(app, AbcActivity.class).putExtra("gameTypeFlag", 1).putExtra("reviewAppID", 1)
                .putExtra("TopicID", 1000).putExtra("SubtopicID", 1101).putExtra("TopicTitleGame", "Letters")
                .putExtra("SubtopicTitleGame", "Aa").putExtra("colorTheme", 1).putExtra("tutorialAlphabet", false)
                .putExtra("listWordsID", new models.WordListParcel(new ArrayList()));
        AbcActivity abc = Robolectric.buildActivity(AbcActivity.class, intent).setup().get();
        idle(3);
        // The answer button is found by its tag in the decor view, which holds the whole window.
        tap(abc.getWindow().getDecorView().findViewWithTag("alphabet_correct_btn"));
        // Six rounds let the answer be scored and the progress row be written.
        idle(6);
    }

    /** progressAbc rows as "progress/changed". */
    static String progress(Context app) {
        StringBuilder rows = new StringBuilder();
        // Rows come in the cursor's order, since the query has no ORDER BY. A row with Progress
        // 1.0 and changed 0 reads 1.0/0.
        Cursor c = DatabaseProvider2.getInstance(app).rawQuery("Select Progress, changed from progressAbc");
        while (c.moveToNext()) rows.append(c.getFloat(0)).append('/').append(c.getInt(1)).append(' ');
        c.close();
        // trim drops the trailing space. With no rows the result is the empty string, which the
        // test after freshInstall checks.
        return rows.toString().trim();
    }

    /** Waits (a slow machine's sync threads) for the rows, then compares. */
    static void assertProgress(Context app, String expected) {
        // Polls for up to 30 rounds while the rows differ, then makes one assert that prints both
        // strings if they still differ.
        for (int i = 0; i < 30 && !expected.equals(progress(app)); i++) idle(1);
        assertEquals(expected, progress(app));
    }

    /** A new install on the device: no signed-in user, no databases, no preferences (the cloud keeps the account). */
    static void freshInstall(Context app) throws Exception {
        // Leaves no signed-in user on the device. The account itself stays with FirebaseAuth for
        // the next sign-in.
        FirebaseAuth.getInstance().signOut();
        for (String name : ("AlphabetDatabase AppDatabase DatabaseHelper DatabaseProvider DatabaseProvider2 DatabaseProvider3 LocalDatabase"
                + " MainDatabase PhrasesDatabase ProgressDatabaseProvider ProgressSyncDatabase StatsDatabase").split(" ")) {
            // Each class's public static instance field is read by reflection. An open instance is
            // closed and then set to null, so no class keeps a handle to a file deleted below.
            Field f = Class.forName("database." + name).getField("instance");
            if (f.get(null) != null) ((SqlDatabase) f.get(null)).close();
            f.set(null, null);
        }
        // Deletes every file in the databases folder. The folder is found as the parent of the
        // path for a name that need not exist.
        for (File f : app.getDatabasePath("x").getParentFile().listFiles()) f.delete();
        // Each preferences file is emptied through its editor rather than deleted, so
        // SharedPreferences objects already loaded see the cleared values. commit writes
        // synchronously before the next step.
        for (String name : new File(app.getDataDir(), "shared_prefs").list()) {
            app.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** A signed-in user's lesson goes up to the cloud; on a fresh install, signing in brings it back. */
    @Test
    public void progressComesBackAfterSignInOnFreshInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sync18@mail.com", "secret18"); // an account made earlier
        // Signed out so that signIn starts from the guest You tab.
        FirebaseAuth.getInstance().signOut();
        assertTrue(signIn("sync18@mail.com", "secret18").isSignedIn());
        playLetter(app);
        assertProgress(app, "1.0/0"); // uploaded: no longer marked changed
        freshInstall(app);
        // The wipe leaves no progress rows on the device.
        assertEquals("", progress(app));
        assertTrue(signIn("sync18@mail.com", "secret18").isSignedIn());
        // The row is the same as before the wipe, 1.0 with changed 0, so it came back from the
        // account.
        assertProgress(app, "1.0/0");
    }

    /** A guest's lesson is not uploaded: the row stays marked changed, for a later sign-in to merge. */
    @Test
    public void guestProgressStaysLocal() {
        FirebaseAuth.getInstance().signOut();
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.disableFirstApplicationStartUp(app);
        // Played with no user signed in.
        playLetter(app);
        // No polling here: the row is expected right after play, with changed still at 1.
        assertEquals("1.0/1", progress(app));
    }

    /** The app's start asks Play Integrity; the stand-in refuses, and the refusal is the stored verdict. */
    @Test
    public void startRecordsIntegrityRefusal() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.disableFirstApplicationStartUp(app);
        // Only the splash is started, and its start runs the check.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1);
        // The stored verdict is the refusal's whole message, compared as a single string.
        assertEquals("Verification-Failed { Integrity API error (-1): Integrity API is not available. }", AppPreferences.getIntegrityCheckResult(app));
        // A refusal is stored but not marked completed, so a later start checks again.
        assertFalse(AppPreferences.isIntegrityCheckCompleted(app));
    }

    /** A stored verdict is kept only with the completed flag; without it the next check asks again (and is refused). */
    @Test
    public void storedVerdictSkipsCheckOnlyWhenCompleted() {
        Context app = RuntimeEnvironment.getApplication();
        String verdict = "NULL , Device-Integrity:Looks bad";
        // A verdict stored without the completed flag.
        AppPreferences.setIntegrityCheckResult(app, verdict);
        // Building the checker runs the check, and its result lands after a looper round.
        new IntegrityChecker(app);
        idle(1);
        // The check ran again and replaced the verdict with a refusal.
        assertTrue(AppPreferences.getIntegrityCheckResult(app).startsWith("Verification-Failed"));
        AppPreferences.setIntegrityCheckResult(app, verdict);
        // Once the flag is set, the same verdict survives a new checker.
        AppPreferences.markIntegrityCheckCompleted(app);
        new IntegrityChecker(app);
        idle(1);
        assertEquals(verdict, AppPreferences.getIntegrityCheckResult(app));
    }

    /** Purchase signatures: only the signed data with its signature verify; altered data or no signature fail. */
    @Test
    public void signatureVerifierRules() throws Exception {
        // A new 1024-bit RSA pair is made on each run, so no key is kept in the test.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"premium\"}";
        // SHA1withRSA over the data's bytes in the default charset. The data is ASCII, so the
        // charset does not change the bytes.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // The public key is passed as Base64 of its X.509 encoding, the form verifySignedData
        // receives here.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        assertTrue(SignatureVerifier.verifySignedData(key, data, signature));
        // Changing one field keeps the signature but fails the check.
        assertFalse(SignatureVerifier.verifySignedData(key, data.replace("premium", "lifetime"), signature));
        // Empty and non-Base64 signatures must return false rather than throw.
        assertFalse(SignatureVerifier.verifySignedData(key, data, ""));
        assertFalse(SignatureVerifier.verifySignedData(key, data, "not a signature"));
    }
}
