/*
 * Robolectric tests that drive real activities and fragments through three flows to their end:
 * onboarding's placement test, the daily word challenge (won, shared and lost), and the find-pairs
 * board with its study-time and word-count gates. The static helpers (open, answer, typeRow,
 * press, studied, challengeCard, flip) are also called from other test classes, such as
 * CoursesTest. Every activity controller a test builds goes into the static sessions list, and
 * close tears all of them down after each test, together with the dashboard's controller. After
 * each tap the helpers call GamesTest.idle or YouTest.idle, so that posted work and animations run
 * before the next lookup or assertion.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import app.challenge.ChallengeFragment;
import app.challenge.ChallengeRepository;
import app.dailygoal.PromoFragment;
import app.dashboard4.DurationManager;
import app.dashboard4.HintStore;
import app.integrity.PlacementTest;
import app.resources.ResourceIds2;
import i9.Card;
import onboarding.PlacementEndFragment;

/** The placement test, the daily word challenge and find pairs, each played to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeTest {

    /**
     * Runs after every test, whether it passed or failed, so that no activity, controller
     * reference or signed-in user carries over into the next test.
     */
    @After
    public void close() {
        // The dashboard's controller is set by DashboardTest.startDashboard rather than by this
        // class, so it joins the list here and is torn down in the same loop.
        if (DashboardTest.mainController != null) sessions.add(DashboardTest.mainController);
        // Each controller is taken through pause, stop and destroy, in lifecycle order. A
        // RuntimeException from one controller is swallowed so that the rest are still closed.
        for (ActivityController<?> c : sessions) try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        // The list is static, so without this step the next test would try to destroy these
        // controllers a second time.
        sessions.clear();
        // This is cleared so that the next test's close does not add a controller that has already
        // been destroyed.
        DashboardTest.mainController = null;
        // This undoes YouTest.signedIn, so that a later test starts signed out.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }

    /** Activities started by a test, closed after it (they leave the event bus). */
    static final ArrayList<ActivityController<?>> sessions = new ArrayList<>();

    /**
     * setup runs create, start and resume on the game activity for the given intent. The
     * controller is registered for teardown, and the activity is idled so that its first game
     * fragment is attached before the caller reads it.
     */
    static wpActivity open(Intent intent) {
        ActivityController<wpActivity> c = Robolectric.buildActivity(wpActivity.class, intent).setup();
        sessions.add(c);
        GamesTest.idle();
        return c.get();
    }

    /** Answers the shown placement game: right at the first pick, or (right == false) a wrong pick first, then the right one. */
    static void answer(Fragment f, boolean right) {
        // The branch is chosen from the shown fragment's class and from two tags:
        // test_correct_choose marks the right option, and correct marks the right image of the
        // listening game. The listening check comes before the ChooseWordGameFragment and Button
        // checks, so those branches are reached only when no view is tagged correct.
        View root = f.getView(), c = root.findViewWithTag("test_correct_choose"), listen = root.findViewWithTag("correct");
        // Each tag pair_word_X is rewritten to pair_translation_X, and that view is tapped, so
        // every pair is matched right and the right flag is not used.
        if (f instanceof wordgames.PairsRoundFragment) {   // match (212): each word with its translation
            for (View w : DashboardTest.find(root, 0, null)) if (String.valueOf(w.getTag()).startsWith("pair_word_")) {
                w.performClick();
                root.findViewWithTag(((String) w.getTag()).replace("pair_word_", "pair_translation_")).performClick();
            }
        } else if (f instanceof translate.TranslateOrderFragment) {
            translate.TranslateOrderFragment o = (translate.TranslateOrderFragment) f;
            // The outer loop runs once per token. Each pass clicks the first enabled button whose
            // text equals the token at nextToken, then breaks. Skipping disabled buttons means a
            // repeated token takes a fresh button, not the one already used. This game is always
            // played right.
            for (int n = 0; n < o.tokens.size(); n++) for (int k = 0; k < o.optionsLayout.getChildCount(); k++) {
                Button b = (Button) o.optionsLayout.getChildAt(k);
                if (b.isEnabled() && b.getText().toString().equals(o.tokens.get(o.nextToken))) { b.performClick(); break; }
            }
        } else if (listen != null) {   // listen and pick (305)
            // For a wrong pick, one of the three answer images that is not tagged correct is
            // tapped first.
            if (!right) Finger.tap(wrongSlot(root, "correct", R.id.answerImage1, R.id.answerImage2, R.id.answerImage3));
            Finger.tap(listen);
        } else if (f instanceof app.wordgame.ChooseWordGameFragment) {
            // The wrong pick is the other of the two button layouts: if the right title is
            // tvBtnTitle1, btn2Layout is tapped, otherwise btn1Layout. The right answer is then
            // tapped through the title's parent layout.
            if (!right) Finger.tap(root.findViewById(c.getId() == R.id.tvBtnTitle1 ? R.id.btn2Layout : R.id.btn1Layout));
            Finger.tap((View) c.getParent());
        } else if (c instanceof Button) {   // the phrase game (214/303): played right only
            c.performClick();
        } else {   // find the image (202)
            // For a wrong pick, one of the four image slots without the right tag is tapped first.
            if (!right) Finger.tap(wrongSlot(root, "test_correct_choose", R.id.image_0, R.id.image_1, R.id.image_2, R.id.image_3));
            Finger.tap(c);
        }
        // Lets the fragment score the answer and post its move to the next game before the caller
        // checks it.
        GamesTest.idle();
    }

    /** A slot the game does not mark right: the distractors are random picks and may repeat the answer (every such slot is tagged). */
    static View wrongSlot(View root, String rightTag, int... slots) {
        // This returns the first slot, in the order given, whose tag is not rightTag. For example,
        // if image_0 carries test_correct_choose, image_1 is returned. If every slot carries the
        // right tag, an AssertionError is thrown.
        for (int id : slots) if (!rightTag.equals(root.findViewById(id).getTag())) return root.findViewById(id);
        throw new AssertionError("no wrong answer shown");
    }

    /** Onboarding's placement step: 21 games (7 levels x 3), levels 4 and 6 wrong first; level 1-2-3-4, 3, 4, 3, 4 shown. */
    @Test
    public void placementTestPlayedToItsResult() {
        Context ctx = RuntimeEnvironment.getApplication();
        Fragment step = playPlacementTest();
        // Because levels 4 and 6 were answered with a wrong pick first, the test's difficulty
        // settles at 4.
        assertEquals(4, PlacementTest.getInstance(ctx).getDifficulty());
        // The result step keeps the same level in its placementLevel field.
        assertEquals(4, ((PlacementEndFragment) step).placementLevel);
        assertTrue(((TextView) step.getView().findViewById(R.id.placement_result_title)).getText().toString().contains("4"));
        ArrayList<Integer> logged = new ArrayList<>();   // the analytics event of the test's end carries the level
        // Only events named placement_test_end are kept, and their level parameter is collected.
        // The assertion below then needs at least one such event, and every one of them must carry
        // 4. The list is printed if the check fails.
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(ctx).getLoggedEvents()) if (e.name.equals("placement_test_end")) logged.add(e.params.getInt("level"));
        assertTrue(String.valueOf(logged), !logged.isEmpty() && logged.stream().allMatch(l -> l == 4));
    }

    /** The placement step of a new user's onboarding played through its 21 games to the result step (sessions' first start). */
    static Fragment playPlacementTest() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The splash controller is registered in sessions, so close destroys it along with the
        // game activity opened from it.
        ActivityController<SplashActivity> sc = Robolectric.buildActivity(SplashActivity.class).setup();
        sessions.add(sc);
        SplashActivity splash = sc.get();
        splash.navigateTo(23);   // the placement step of a new user's onboarding
        GamesTest.idle();
        Fragment step = splash.getSupportFragmentManager().findFragmentById(R.id.onboarding_step_container);
        // The placement button starts the game activity for the test. The intent is read back from
        // the splash activity's shadow, not launched for real.
        Finger.tap(step.getView().findViewById(R.id.placement_button));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(11, started.getIntExtra("gameTypeFlag", 0));
        wpActivity a = open(started);
        ArrayList<Class<?>> played = new ArrayList<>();
        // The loop plays games while the activity is still running and a GameFragment is shown.
        // The cap of 30 ends the loop if the test never finishes.
        while (!a.isFinishing() && GamesTest.shown(a) instanceof game.GameFragment && played.size() < 30) {
            Fragment game = GamesTest.shown(a);
            played.add(game.getClass());
            // Every level except 4 and 6 is answered right at the first pick. At levels 4 and 6, a
            // wrong pick comes first.
            answer(game, PlacementTest.currentLevel != 4 && PlacementTest.currentLevel != 6);
            for (int i = 0; i < 10 && !a.isFinishing() && GamesTest.shown(a) == game; i++) GamesTest.idle();   // the next game opens
        }
        // All 21 games (7 levels × 3) were played. The first three are checked by class below.
        assertEquals(21, played.size());
        assertEquals(java.util.Arrays.asList(app.wordgame.ChooseWordGameFragment.class, wordgames.PhraseGameFragment.class,
                translate.TranslateOrderFragment.class), played.subList(0, 3));   // level 1: 208, 214, 309
        assertTrue(a.isFinishing());
        // The finished test returns result code 999 to its caller.
        assertEquals(999, shadowOf(a).getResultCode());
        // The placement language is saved as the course that was current while the test was
        // played.
        assertEquals(AppUtils.getCurrentLanguageId(ctx), AppPreferences.getPlacementLanguage(ctx));

        // The game's result is delivered back to the splash activity, together with the intent
        // that started it, as a real return would deliver it.
        shadowOf(splash).receiveResult(started, 999, null);
        GamesTest.idle();
        // The onboarding container is looked up again, because the step it holds has been replaced
        // by the result step.
        step = splash.getSupportFragmentManager().findFragmentById(R.id.onboarding_step_container);
        assertTrue(String.valueOf(step), step instanceof PlacementEndFragment);
        return step;
    }

    /** Placement rules: every answer right raises the level to 6 and no further; every answer wrong keeps it at 1. */
    @Test
    public void placementLevelStaysWithinItsBounds() {
        Context ctx = RuntimeEnvironment.getApplication();
        PlacementTest t = PlacementTest.getInstance(ctx);
        // The first pass answers every question right (result 1), the second pass every question
        // wrong (result 0). reset clears the level and game position before each pass.
        for (int result = 1; result >= 0; result--) {
            t.reset(ctx);
            do {   // as wpActivity: the question's word is picked, answered (recordAnswer), then the test moves on
                // Each answer is marked against the current game id and the id of the first word
                // that game offers. hasNextGame then decides whether the loop goes on.
                t.markAnswer(t.getCurrentAppId(), ((models.GameWord) t.getWordIds(t.getCurrentAppId()).get(0)).getWordId(), result);
            } while (t.hasNextGame());
            // All right reaches 6 and no higher; all wrong stays at 1.
            assertEquals(result == 1 ? 6 : 1, t.getDifficulty());
        }
    }

    /** Types a row on the challenge keyboard (keys answer a finger press, ScaleTouchListener) and sends it. */
    static void typeRow(ChallengeFragment f, String text) {
        // Each character is pressed in order through its keyboard key. The send key is then found
        // by its label text, rese2.
        for (char ch : text.toCharArray()) press(f, ch);
        Finger.tap(GamesTest.findText(f.getView(), f.getString(R.string.rese2)));   // the send button, by its label
    }

    /** Presses and lifts the keyboard key with this label. */
    static void press(ChallengeFragment f, char ch) {
        // The touch listener sits on the key, and the label is a child of that key, so the parent
        // is what receives the events.
        View key = (View) keyLabel(f, ch).getParent();
        long t = android.os.SystemClock.uptimeMillis();
        // The shadow hands back the key's OnTouchListener, and the event is passed to it directly,
        // at point (2, 2) inside the key. The same uptime serves as both downTime and eventTime.
        shadowOf(key).getOnTouchListener().onTouch(key, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        GamesTest.idle();   // the press animation ends before the finger lifts
        // The up event keeps the down's downTime and comes 50 ms later, so the listener reads it
        // as the end of the same press.
        shadowOf(key).getOnTouchListener().onTouch(key, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        GamesTest.idle();
    }

    /** The keyboard key's label (it carries the key's colour) for a letter, or null. */
    static View keyLabel(ChallengeFragment f, char ch) {
        // The search looks only at resQ8 labels inside the resn8 keyboard container, and compares
        // case-insensitively. The first match wins. With no match it returns null, and press would
        // then fail on getParent.
        for (View v : DashboardTest.find(f.getView().findViewById(ResourceIds2.resn8), ResourceIds2.resQ8, null)) {
            if (((TextView) v).getText().toString().equalsIgnoreCase(String.valueOf(ch))) return v;
        }
        return null;
    }

    /** A row with the word's first letter in place, another of its letters out of place, and a letter it lacks in the rest. */
    static String mixedRow(ChallengeFragment f) {
        String w = f.word.toLowerCase(), p = null, x = null;
        // p is the first letter from index 2 onwards that differs from both the first and the
        // second letter. Placed second in the row, it is in the word but out of place. For "haus",
        // p is "u".
        for (char c : w.substring(2).toCharArray()) if (p == null && c != w.charAt(0) && c != w.charAt(1)) p = String.valueOf(c);
        for (View v : DashboardTest.find(f.getView().findViewById(ResourceIds2.resn8), ResourceIds2.resQ8, null)) {
            String k = ((TextView) v).getText().toString().toLowerCase();
            // x is the first single-letter key whose letter does not appear anywhere in the word.
            if (x == null && k.length() == 1 && Character.isLetter(k.charAt(0)) && !w.contains(k)) x = k;
        }
        // The row is the first letter, then p, then x repeated to fill the word's length. For
        // example, "haus" with x = "b" gives "hubb".
        return w.charAt(0) + p + x.repeat(w.length() - 2);
    }

    /** The colour a board tile or key shows: its state's colour, while it flips or after. */
    static int colour(View label) {
        android.graphics.drawable.Drawable d = label.getBackground();
        // While a tile flips, its background is a TransitionDrawable. Layer 1 is the state it
        // turns into, so the colour matches the final state even before the animation ends.
        if (d instanceof android.graphics.drawable.TransitionDrawable) d = ((android.graphics.drawable.TransitionDrawable) d).getDrawable(1);
        // The state drawable is a GradientDrawable, and its colour is read as the ColorStateList's
        // default colour.
        return ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor();
    }

    /** You tab: the card downloads today's word, Start opens it (flag 13); a wrong and the right row win it in 2 rows; shared. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the finger's phone screen, where the board is sized at its first layout
    public void dailyChallengeWonAndShared() {
        YouTest.signedIn("chal@mail.com");
        MainActivity main = DashboardTest.startDashboard(null);
        // Page 0 of the You tab is the promo page, and its step card starts the daily challenge.
        PromoFragment promo = YouTest.youPage(main, 0, PromoFragment.class);
        Finger.tap(promo.getView().findViewById(ResourceIds2.stepTopDivider));
        // The dialog appears only after the word download finishes, so the test idles up to 15
        // times until the challenge_dialog_1 fragment is attached.
        for (int i = 0; i < 15 && main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1") == null; i++) YouTest.idle();
        main.getSupportFragmentManager().findFragmentByTag("challenge_dialog_1").getView().findViewWithTag("challenge_dialog_start").performClick();
        YouTest.idle();
        // The start is recorded twice by the shadow: once in the for-result list and once in the
        // plain list. Both are consumed, so later reads of getNextStartedActivity see only newer
        // starts.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();   // the same start, as the plain list keeps it
        assertEquals(13, started.intent.getIntExtra("gameTypeFlag", 0));
        wpActivity a = open(started.intent);
        ChallengeFragment game = (ChallengeFragment) GamesTest.shown(a);
        Finger.tap(game.getView());   // lays the screen out: the board and keyboard are built
        // The mixed row is built from the laid-out keyboard, so it can only be computed after the
        // tap above.
        String mixed = mixedRow(game);
        press(game, mixed.charAt(0));
        press(game, '<');   // the backspace key takes the letter back out
        // cursor[1] is the column in the current row. It is back at 0 because the backspace
        // removed the single letter.
        assertEquals(0, game.cursor[1]);
        typeRow(game, mixed);
        // cursor[0] is the row index. It is now 1, after the first row was scored.
        assertEquals(1, game.cursor[0]);   // the wrong row is scored, the next row opens
        View row = ((android.view.ViewGroup) game.getView().findViewById(ResourceIds2.resDa)).getChildAt(0);
        java.util.Set<Integer> board = new java.util.HashSet<>(), keys = new java.util.HashSet<>();
        // Positions 0, 1 and 2 of the mixed row are right, out of place, and not in the word. Each
        // should give a different colour, both on the first board row and on its key.
        for (int i = 0; i < 3; i++) {   // right, out of place, not in the word: three colours on the board and on the keys
            board.add(colour(((android.view.ViewGroup) row).getChildAt(i).findViewById(ResourceIds2.resQ8)));
            keys.add(colour(keyLabel(game, mixed.charAt(i))));
        }
        assertEquals(3, board.size());
        assertEquals(3, keys.size());
        typeRow(game, game.word);
        GamesTest.idle();
        ChallengeRepository repo = new ChallengeRepository();
        // Element [1] of today's day record is the number of rows the game was won in; the lost
        // test reads 0 there.
        assertEquals(2, repo.getDay(main, AppUtils.getLanguageId(main), AppUtils.getTodayDayIndex())[1]);   // won in two rows
        // Both rows, the wrong one and the right one, are stored as attempts for this level.
        assertEquals(2, repo.getSavedAttempts(main, AppUtils.getLanguageId(main), game.level).size());
        // No results are left pending.
        assertEquals(0, repo.getPendingCount(main));
        assertTrue(String.valueOf(GamesTest.shown(a)), GamesTest.shown(a) instanceof challenge.ChallengeStartFragment);
        GamesTest.shown(a).getView().findViewWithTag("challenge_close").performClick();
        GamesTest.idle();
        assertTrue(a.isFinishing());

        // The challenge's result is handed to MainActivity by hand, with its request code and the
        // game's result code.
        main.onActivityResult(started.requestCode, shadowOf(a).getResultCode(), null);
        // No challenge with friends has begun before the first share.
        assertEquals(0, repo.getChallengeStart(main));
        Finger.tap(promo.getView().findViewById(ResourceIds2.stepTopDivider));   // the finished step shares
        for (int i = 0; i < 3; i++) { Finger.layout(main.getWindow().getDecorView()); YouTest.idle(); YouTest.idle(); }   // the card is drawn, shared, and closes
        // Sharing the finished step opens the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertNotEquals(0, repo.getChallengeStart(main));   // a challenge with friends began: the week's card shares too
        challengeCard(main);
        for (int i = 0; i < 3; i++) { Finger.layout(main.getWindow().getDecorView()); YouTest.idle(); YouTest.idle(); }
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent carries a content URI from the app's share provider, pointing to the
        // cached card image.
        assertEquals("content://com.norvotix.sharefileprovider/cache/images/fel_share_challenge.jpg", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The image file was really written to the cache, and it is not empty.
        assertTrue(new java.io.File(main.getCacheDir(), "images/fel_share_challenge.jpg").length() > 0);
    }

    /** A lost challenge: six wrong rows end today's game as lost (result 0), with every row kept. */
    @Test
    public void challengeLostAfterSixWrongRows() {
        MainActivity main = DashboardTest.startDashboard(null);
        int course = AppUtils.getLanguageId(main);
        // chooseWord stores today's word for the course, which the game opened next reads.
        assertTrue(new ChallengeRepository().chooseWord(main, course));   // today's word, as the card's download picks it
        wpActivity a = open(new Intent(main, wpActivity.class).putExtra("gameTypeFlag", 13));   // as MainActivity.openVocabularyGame
        ChallengeFragment game = (ChallengeFragment) GamesTest.shown(a);
        Finger.tap(game.getView());
        // Six rows in a row are all wrong, and each is a rotation of the word.
        for (int row = 0; row < 6; row++) typeRow(game, wrongRow(game.word));
        GamesTest.idle();
        ChallengeRepository repo = new ChallengeRepository();
        // A lost day records 0 rows in its result slot.
        assertEquals(0, repo.getDay(main, course, AppUtils.getTodayDayIndex())[1]);   // lost
        assertEquals(6, repo.getSavedAttempts(main, course, game.level).size());
        // The lost game still counts as one completed challenge.
        assertEquals(1, repo.getCompletedCount(main));
        assertTrue(GamesTest.shown(a) instanceof challenge.ChallengeStartFragment);
    }

    /** A row of the word's letters, each moved one place on: not the word. */
    static String wrongRow(String word) {
        // The word is rotated left by one place; for example, "haus" becomes "aush".
        String wrong = word.substring(1) + word.charAt(0);
        // A word that its own rotation matches, such as "aa", would win the game, so the test
        // fails here instead.
        assertNotEquals(word, wrong);
        return wrong;
    }

    /** Words 1..n learned a week ago (progressWords rows as ProgressTask writes them) and minutes of study booked. */
    static void studied(MainActivity main, int words, int minutes) {
        int course = AppUtils.getLanguageId(main);
        // All progressWords rows are deleted, for every language, so the count afterwards is
        // exactly the number of words inserted.
        database.DatabaseProvider2.getInstance(main).execSql("delete from progressWords");
        // Word ids run from 1 to words. Each row gets learnedDay equal to today's millis minus 6 ×
        // 86,400,000 ms, which is six days earlier.
        for (int word = 1; word <= words; word++) database.DatabaseProvider2.getInstance(main).execSql("insert into progressWords (p_WP_ID, languageID,"
                + " gamesPlayedStatus, activityState, activityCycle, learnedDay) values (?, ?, 1, 1, 1, ?)", new Object[]{word, course, AppUtils.getTodayMillis() - 6 * 86_400_000L});
        // Minutes are turned into milliseconds as a long; for example, 6 minutes become 360,000
        // ms.
        new DurationManager().addDuration(main, course, minutes * 60_000L);
    }

    /** The dashboard's game popup (MainActivity.checkGamePopup, as the challenge check reaches it); waits for the deck. */
    static void gamePopup(MainActivity main) {
        main.checkGamePopup();
        // The deck is dealt off the main thread, so the test idles up to five times. It returns
        // even if no offer appeared, and the callers assert on that.
        for (int i = 0; i < 5 && main.popupManager.findPairsOffer == null; i++) YouTest.idle();
    }

    /** Taps the week's challenge card on the You tab's stats page. */
    static void challengeCard(MainActivity main) {
        // Page 2 of the You tab is the stats page.
        app.dailygoal.YouStatsFragment stats = YouTest.youPage(main, 2, app.dailygoal.YouStatsFragment.class);
        androidx.recyclerview.widget.RecyclerView list = stats.getView().findViewById(R.id.you_stats_list);
        // The challenge card sits at adapter position 4. It must be scrolled into view and laid
        // out before its view holder exists.
        list.scrollToPosition(4);   // scrolled down to it
        YouTest.layout(main);
        Finger.tap(list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btnShareChallenge));
    }

    /** A phrase session started from the course map (the phrases tab): its vocabulary round played, then back on the dashboard. */
    static void playPhraseSession(MainActivity main) throws Exception {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.home_tabs);
        // The phrases tab is found by its label text, not by its index.
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.label_phrases).contentEquals(tabs.getTabAt(i).getText())) Finger.tap(tabs.getTabAt(i).view);
        app.dashboard2.DashboardFragment map = AlphabetTest.courseMap(main, 3);
        AlphabetTest.tapSubtopic(main, map, "wp_view");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        wpActivity a = open(started);
        GamesTest.playVocabulary(a);   // the vocabulary round to its end, then the subtopic menu's exit
        assertTrue(AppPreferences.isGamePlayed(main, 3));   // the round's progress is saved
        // Up to three end screens stand between the vocabulary round and the subtopic menu. Each
        // is passed through whichever of its two buttons is shown, and the game is played on.
        for (int i = 0; i < 3 && GamesTest.shown(a).getView().findViewWithTag("menu_exit") == null; i++) {   // a signed-in user's end screens
            View go = GamesTest.shown(a).getView().findViewById(R.id.lay_txt_close_break);   // the invite closed, the levels' continue, the results' OK
            Finger.tap(go != null ? go : GamesTest.shown(a).getView().findViewById(app.resources.Ids.continueLayout));
            GamesTest.playVocabulary(a);
        }
        Finger.tap(GamesTest.shown(a).getView().findViewWithTag("menu_exit"));
        assertTrue(a.isFinishing());
        // The dashboard is paused before the result is delivered and resumed afterwards, matching
        // the order in which a real return from the game arrives.
        DashboardTest.mainController.pause();
        shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), null);
        DashboardTest.mainController.resume();
        GamesTest.idle();
    }

    /** Today's challenge won, not shared: the week's card opens it again before a phrase game; after a phrase session (six words learned, 6 minutes) it deals a deck; Play, a wrong pair turns back, six right pairs end it. */
    @Test
    public void findPairsPlayedToItsEnd() throws Exception {
        YouTest.signedIn("pairs@mail.com");   // the You tab's stats page shows a signed-in user's cards
        MainActivity main = DashboardTest.startDashboard(null);
        // Six learned words and 6 minutes of study together meet both conditions for a find-pairs
        // deck.
        studied(main, 6, 6);
        ChallengeRepository repo = new ChallengeRepository();
        assertTrue(repo.chooseWord(main, AppUtils.getLanguageId(main)));
        // Level, 3 rows and an empty attempt list are saved as today's won result.
        repo.saveResult(main, repo.getLevel(main), 3, new ArrayList<>());   // today's challenge won, not shared
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }   // the splash's start of the dashboard (every start is listed)
        challengeCard(main);   // the card begins: the finished challenge opens again, once its thread has prepared it
        // The card prepares the finished challenge on a thread, so the test idles up to ten times
        // until the start is recorded.
        for (int i = 0; i < 10 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) YouTest.idle();
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(13, again.intent.getIntExtra("gameTypeFlag", 0));
        main.onActivityResult(again.requestCode, 0, null);   // left: its result shows, closed
        YouTest.idle();
        // The rating dialog shown after the result is closed with its secondary button.
        Finger.tap(main.popupManager.ratingDialog.dialog.findViewById(R.id.secondaryButton));
        Finger.tap(main.findViewById(ResourceIds2.dash_menu_home));   // back to the course
        YouTest.idle();
        playPhraseSession(main);
        challengeCard(main);   // now it offers find pairs
        // The popup manager and its find-pairs offer may appear a few idles later, so both are
        // checked before each wait.
        for (int i = 0; i < 10 && (main.popupManager == null || main.popupManager.findPairsOffer == null); i++) YouTest.idle();
        assertNotNull("no deck dealt", main.popupManager.findPairsOffer);
        // The hint count is read before the board is played, so that the reward can be measured
        // against it.
        int hints = new HintStore().getHintCounts(main)[0];
        Finger.tap(main.popupManager.findPairsOffer.dialog.findViewById(ResourceIds2.second_button));   // Play
        Fragment board = main.getSupportFragmentManager().findFragmentByTag("FindPairsFragment");
        Finger.layout(main.getWindow().getDecorView()); YouTest.idle();
        GamesTest.idle();
        // The board's cards come from the fragment's arguments, under the key list.
        ArrayList<?> cards = ((i9.CardList) board.getArguments().getSerializable("list")).getIds();
        // Twelve cards means six pairs, one pair for each learned word.
        assertEquals(12, cards.size());
        Card first = (Card) cards.get(0), other = null;
        // other ends up as the last card whose pairId differs from the first card's, so the two
        // cannot match.
        for (Object c : cards) if (((Card) c).getPairId() != first.getPairId()) other = (Card) c;
        flip(board, first, other);
        assertEquals(0, first.getState());   // a wrong pair turns back
        // For each card still face down (state 0), its partner with the same pairId is flipped
        // with it. After the match both cards leave state 0, so the same pair is not flipped again
        // when the loop reaches the partner.
        for (Object c : cards) for (Object d : cards) if (c != d && ((Card) c).getPairId() == ((Card) d).getPairId() && ((Card) c).getState() == 0) flip(board, (Card) c, (Card) d);
        for (Object c : cards) assertEquals(2, ((Card) c).getState());
        GamesTest.idle();
        // Finishing the board adds exactly one hint.
        assertEquals(hints + 1, new HintStore().getHintCounts(main)[0]);   // the board's reward
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FindPairsFragment"));
        assertNull(main.popupManager.findPairsOffer);   // DialogListener.onFinished ran
    }

    /** No deck: less than 5 minutes of study since the last round, or fewer than six learned words (12 cards). */
    @Test
    public void findPairsNeedsStudyTimeAndSixWords() {
        MainActivity main = DashboardTest.startDashboard(null);
        // A played phrase game is recorded here, so that only study time and word count are left
        // to block the deck.
        database.DatabaseProvider2.getInstance(main).execSql("insert into progressPhrases (p_WP_ID, languageID, gamesPlayedStatus) values (1, ?, 1)",
                new Object[]{AppUtils.getLanguageId(main)});   // a phrase game played (as ProgressTask writes it)
        // Six words but only 4 minutes, which is below the 5-minute minimum.
        studied(main, 6, 4);
        gamePopup(main);
        assertNull(main.popupManager.findPairsOffer);
        // studied replaces the word rows, so only five words remain, which is too few for 12
        // cards.
        studied(main, 5, 2);
        gamePopup(main);
        assertNull(main.popupManager.findPairsOffer);
        // No other popup was shown in place of the deck.
        assertNull(main.popupManager.current);
    }

    /**
     * The two cards are tapped by their position tags, item_<position>. The idle then lets the
     * board keep the match or turn the pair back.
     */
    static void flip(Fragment board, Card c, Card d) {
        Finger.tap(board.getView().findViewWithTag("item_" + c.getPosition()));
        Finger.tap(board.getView().findViewWithTag("item_" + d.getPosition()));
        GamesTest.idle();
    }
}
