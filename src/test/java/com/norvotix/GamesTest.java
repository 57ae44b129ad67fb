package com.norvotix;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.*;
import android.widget.Button;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.*;
import com.android.billingclient.api.*;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.dashboard4.AccessChecker;
import app.dashboard4.GameListBuilder;
import app.dashboard4.HintStore;
import app.game.quiz.*;
import dashdata.DashboardListData;
import model.TopicItem;
import models.WordListParcel;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

    @After
    public void closeDashboard() {
        DashboardTest.closeDashboard();
    }

    static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = findText(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    static Fragment shown(androidx.fragment.app.FragmentActivity a) {
        Fragment last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isAdded()) last = f;
        return last;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    static void tap(View v) {
        Finger.tap(v);
        idle();
    }

    /** A session with the extras DashboardFragment.openGame gives (course map, topic 1, subtopic 1). */
    static wpActivity startSession(Context ctx, int appId) {
        AppPreferences.disableFirstApplicationStartUp(ctx);
        Bundle b = new Bundle();
        b.putInt("gameTypeFlag", 8);
        b.putInt("reviewAppID", appId);
        b.putInt("TopicID", 1);
        b.putInt("SubtopicID", 1);
        b.putString("TopicTitleGame", "Animals");
        b.putString("SubtopicTitleGame", "Pets");
        b.putParcelable("listWordsID", new WordListParcel(new GameListBuilder(ctx, 8, AppUtils.getLanguageId(ctx), AppUtils.getSavedLanguageId(ctx),
                new AccessChecker(ctx).getAccessLevel(appId), 1, 1, AppPreferences.getSettings(ctx)).build(appId)));
        b.putParcelable("wpDashboardListData", new DashboardListData(new ArrayList<TopicItem>()));
        wpActivity a = Robolectric.buildActivity(wpActivity.class, new Intent(ctx, wpActivity.class).putExtras(b)).setup().get();
        idle();
        return a;
    }

    /** Course map tap (the app's own start) -> words lesson: the vocabulary game to the end screen; progress saved and shown back on the map. */
    @Test
    public void sessionPlaysToEndScreenAndSavesProgress() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        com.norvotix.activities.MainActivity main = DashboardTest.startDashboard(null);
        app.dashboard2.DashboardFragment map = AlphabetTest.courseMap(main, 2);
        int practiced = practicedBar(map);
        wpActivity a = openLesson(main, map);
        assertEquals(wordgames.VocabularyGameFragment.class, shown(a).getClass());
        assertNotNull(findText(a.getWindow().getDecorView(), "Hund"));
        playVocabulary(a);
        assertEquals(app.endgame.EndGameFragment.class, shown(a).getClass());
        android.database.Cursor c = database.DatabaseProvider2.getInstance(ctx).rawQuery("select count(*) from progressWords");
        c.moveToFirst();
        assertEquals(6, c.getInt(0));   // one progressWords row per word of the lesson
        c.close();
        backOnMap(main, a);   // the map reloads the topic
        map = AlphabetTest.courseMap(main, 2);
        assertTrue(practicedBar(map) > practiced);   // the first topic's "practised" bar grew
    }

    /** The course map's first words lesson, started as the map's tap starts it. */
    static wpActivity openLesson(com.norvotix.activities.MainActivity main, app.dashboard2.DashboardFragment map) throws Exception {
        AlphabetTest.tapSubtopic(main, map, "wp_view");
        wpActivity a = Robolectric.buildActivity(wpActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return a;
    }

    /** The session finished: back on the dashboard, its result reaches MainActivity. */
    static void backOnMap(com.norvotix.activities.MainActivity main, wpActivity a) {
        a.finish();
        DashboardTest.mainController.pause();
        org.robolectric.Shadows.shadowOf(main).receiveResult(a.getIntent(), org.robolectric.Shadows.shadowOf(a).getResultCode(), null);
        DashboardTest.mainController.resume();
        idle();
    }

    /** Back on the map after a lesson the rate prompt (PostponeDialog, from PromoManager) shows once ten bees are earned; its postpone button closes it. */
    @Test
    public void ratePromptAfterLessonClosesByItsButton() throws Exception {
        com.norvotix.activities.MainActivity main = DashboardTest.startDashboard(null);
        new app.dashboard4.CourseStats().addPoints(main, 2, 0, 10);   // bees of earlier sessions, as their end screens booked them
        wpActivity a = openLesson(main, AlphabetTest.courseMap(main, 2));
        playVocabulary(a);
        backOnMap(main, a);
        android.app.Dialog prompt = main.popupManager.promoBanner.dialog;
        assertTrue(prompt.isShowing());
        tap(prompt.findViewById(R.id.linear_postpone_rate));
        assertFalse(prompt.isShowing());
        assertNull(main.popupManager.promoBanner);
    }

    /** Course map -> the lesson's all-games round with flowers earned: the score screen (28) is shown once, its OK leads on to the results (24), and the session ends. */
    @Test
    public void scoreScreenLeadsOnToResultsAndSessionEnd() throws Exception {
        com.norvotix.activities.MainActivity main = DashboardTest.startDashboard(null);
        new app.dashboard4.CourseStats().addPoints(main, 2, 10, 0);   // flowers of earlier sessions, as their results booked them
        wpActivity a = openLesson(main, AlphabetTest.courseMap(main, 2));
        playVocabulary(a);
        backOnMap(main, a);
        a = openLesson(main, AlphabetTest.courseMap(main, 2));   // practised: the subtopic's game menu
        tap(shown(a).getView().findViewWithTag("round_216"));
        tap(shown(a).getView().findViewWithTag("test_correct_choose"));   // right first time: flowers earned
        while (shown(a) instanceof game.GameFragment) answerWrongThenRight(a, shown(a));
        assertEquals(endgame.ScoreEndFragment.class, shown(a).getClass());
        tap(shown(a).getView().findViewWithTag("score_continue"));
        assertEquals(wordgames.ClassicGameFragment.class, shown(a).getClass());   // the results, not the score screen again
        tap(findText(shown(a).getView(), "OK"));
        tap(shown(a).getView().findViewWithTag("menu_exit"));
        assertTrue(a.isFinishing());
        backOnMap(main, a);
    }

    /** The vocabulary game (201/301): each word's card is confirmed until the end screen. */
    static void playVocabulary(wpActivity a) {
        View ok;
        for (int i = 0; i < 10 && (ok = findText(a.getWindow().getDecorView(), "OK")) != null; i++, idle()) ok.performClick();
    }

    static int practicedBar(app.dashboard2.DashboardFragment map) {
        idle();
        return ((android.widget.ProgressBar) map.contentLayout.getChildAt(0).findViewById(app.resources.Ids.practicedBar)).getProgress();
    }

    /** Hints (find the image, 202): one is spent through HintStore and reveals the answer (2); with none left the tap spends nothing and offers the purchase. */
    @Test
    public void hintsSpentThroughHintStore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = startSession(ctx, 2);
        HintStore store = new HintStore();
        int before = store.getHintCounts(ctx)[0];
        assertTrue(before > 0);
        a.openGame(2, 202, 0, 1, false);
        idle();
        tap(shown(a).getView().findViewById(R.id.hint_button));
        assertEquals(before - 1, store.getHintCounts(ctx)[0]);
        assertEquals(2, a.allResults.get(0).getAnswer());
        store.addHints(ctx, -store.getHintCounts(ctx)[0], 0);
        a.openGame(2, 202, 0, 1, false);
        idle();
        tap(shown(a).getView().findViewById(R.id.hint_button));
        assertEquals(0, store.getHintCounts(ctx)[0]);
        assertTrue(((BaseGameFragment) shown(a)).isClickable);
        assertEquals(1, a.allResults.size());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
    }

    /** A game's own close control: the find-image game's back returns to the subtopic menu, whose exit ends the session. */
    @Test
    public void gameLeftByItsBackButton() throws Exception {
        wpActivity a = startSession(RuntimeEnvironment.getApplication(), 2);
        a.openGame(2, 202, 0, 1, false);
        idle();
        tap(findText(a.getWindow().getDecorView(), a.getString(R.string.BackButton)));
        assertEquals(game.GameStartFragment.class, shown(a).getClass());
        tap(shown(a).getView().findViewWithTag("menu_exit"));
        assertTrue(a.isFinishing());
    }

    /** The placement test (flag 11, as onboarding starts it) and the daily challenge (flag 13, MainActivity). */
    @Test
    public void placementAndChallenge() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences.disableFirstApplicationStartUp(ctx);
        Intent intent = new Intent(ctx, wpActivity.class);
        intent.putExtra("reviewAppID", 2);
        intent.putExtra("gameTypeFlag", 11);
        intent.putExtra("reviewType", 77);
        intent.putExtra("TopicID", 666);
        wpActivity a = Robolectric.buildActivity(wpActivity.class, intent).setup().get();
        idle();
        assertEquals(app.wordgame.ChooseWordGameFragment.class, shown(a).getClass());   // placement test
        Fragment first = shown(a);
        answerWrongThenRight(a, first);   // marked in PlacementTest, then its next game opens
        assertFalse(a.isFinishing());
        assertNotSame(first, shown(a));
        assertTrue(shown(a) instanceof game.GameFragment);
        Intent i2 = new Intent(ctx, wpActivity.class);
        i2.putExtra("gameTypeFlag", 13);
        wpActivity b = Robolectric.buildActivity(wpActivity.class, i2).setup().get();
        idle();
        assertEquals(app.challenge.ChallengeFragment.class, shown(b).getClass());   // daily challenge
    }

    static char expected(Fragment f) {
        if (f instanceof WriteArticleFragment) return ((WriteArticleFragment) f).letters[((WriteArticleFragment) f).currentIndex];
        WriteWordFragment w = (WriteWordFragment) f;
        for (int i = 0; i < w.letterIndexes.size(); i++) if ((Integer) w.letterIndexes.get(i) == -1) return w.wordChars[i];
        return 0;
    }

    /** The letter tile showing c (same) or another letter (!same). */
    static View tile(View v, char c, boolean same) {
        if (v.getId() == R.id.letter_button && v.isShown()) {
            CharSequence t = ((android.widget.TextView) v.findViewById(R.id.bubbleText)).getText();
            if (t.length() == 1 && (Character.toLowerCase(t.charAt(0)) == Character.toLowerCase(c)) == same) return v;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = tile(((ViewGroup) v).getChildAt(i), c, same);
            if (r != null) return r;
        }
        return null;
    }

    /** Answers the shown game: a wrong pick first (the round stays open), then the right one. */
    static void answerWrongThenRight(wpActivity a, Fragment f) {
        View root = f.getView(), c = root.findViewWithTag("test_correct_choose");
        int before = a.allResults.size();
        boolean wrongTapped = true;
        int records = 1;
        if (f instanceof TrueOrFalseArticleFragment) {
            boolean t = ((TrueOrFalseArticleFragment) f).isTrueAnswer;
            tap(root.findViewById(t ? R.id.false_button : R.id.true_button));
            assertEquals(before, a.allResults.size());
            tap(root.findViewById(t ? R.id.true_button : R.id.false_button));
        } else if (f instanceof FindImageFragment) {
            tap(root.findViewById(c == root.findViewById(R.id.image_0) ? R.id.image_1 : R.id.image_0));
            assertEquals(before, a.allResults.size());
            tap(c);
        } else if (f instanceof app.wordgame.ChooseWordGameFragment) {
            tap(root.findViewById(c.getId() == R.id.tvBtnTitle1 ? R.id.btn2Layout : R.id.btn1Layout));
            assertEquals(before, a.allResults.size());
            tap((View) c.getParent());
        } else if (f instanceof translate.TranslateOrderFragment) {
            translate.TranslateOrderFragment o = (translate.TranslateOrderFragment) f;
            ViewGroup p = o.optionsLayout;
            wrongTapped = false;   // a one-word phrase has no wrong word to tap
            for (int k = 0; k < p.getChildCount() && !wrongTapped; k++) if (!((Button) p.getChildAt(k)).getText().toString().equals(o.tokens.get(0))) { p.getChildAt(k).performClick(); wrongTapped = true; }
            assertEquals(before, a.allResults.size());
            for (int n = 0; n < o.tokens.size(); n++) for (int k = 0; k < p.getChildCount(); k++) {
                Button b = (Button) p.getChildAt(k);
                if (b.isEnabled() && b.getText().toString().equals(o.tokens.get(o.nextToken))) { b.performClick(); break; }
            }
        } else if (f instanceof translate.TranslateTypeFragment) {
            translate.TranslateTypeFragment t = (translate.TranslateTypeFragment) f;
            t.inputView.setText("xyz");
            t.optionsLayout.getChildAt(1).performClick();
            assertEquals(before, a.allResults.size());
            t.inputView.setText(t.currentItem.getWord());
            t.optionsLayout.getChildAt(1).performClick();
        } else if (f instanceof wordgames.PairsRoundFragment) {   // pairs (209/212/304/307): a wrong translation for the first word, then every pair
            ArrayList<Integer> ids = new ArrayList<>();
            for (models.GameWord w : ((BaseGameFragment) f).gameWords) if (root.findViewWithTag("pair_word_" + w.getId()) != null) ids.add(w.getId());
            root.findViewWithTag("pair_word_" + ids.get(0)).performClick();
            root.findViewWithTag("pair_translation_" + ids.get(1)).performClick();
            assertEquals(before, a.allResults.size());
            for (int id : ids) {
                root.findViewWithTag("pair_word_" + id).performClick();
                root.findViewWithTag("pair_translation_" + id).performClick();
            }
            records = ids.size();
        } else if (root.findViewWithTag("correct") != null) {   // listen and pick (305): the right picture is tagged
            c = root.findViewWithTag("correct");
            tap(root.findViewById(c.getId() == R.id.answerImage1 ? R.id.answerImage2 : R.id.answerImage1));
            assertEquals(before, a.allResults.size());
            tap(c);
        } else if (c instanceof Button) {
            ViewGroup p = (ViewGroup) c.getParent();
            (p.getChildAt(0) != c ? p.getChildAt(0) : p.getChildAt(1)).performClick();
            assertEquals(before, a.allResults.size());
            c.performClick();
        } else {
            // Writing games: two wrong letters make the answer wrong, then the word is written.
            tap(tile(root, expected(f), false));
            tap(tile(root, expected(f), false));
            assertEquals(before, a.allResults.size());
            while (((BaseGameFragment) f).isClickable) tap(tile(root, expected(f), true));
        }
        idle();
        assertEquals(before + records, a.allResults.size());
        assertEquals(wrongTapped ? 0 : 1, a.allResults.get(before).getAnswer());   // 0: not right first time
    }

    /** The end screens a session can close with, each opened by its screen id as selectEndScreen picks it. */
    @Test
    public void endScreensOpen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = startSession(ctx, 2);
        int[] ids = {27, 29, 31, 32, 33, 24};
        Class<?>[] screens = {app.endgame.LevelsEndFragment.class, app.endgame.SubtopicFragment.class, app.endgame.GameEndGoalFragment.class,
                app.endgame.ShareEarnFragment.class, app.endgame.RateEndFragment.class, wordgames.ClassicGameFragment.class};
        for (int i = 0; i < ids.length; i++) {
            a.postGameLaunch(2, ids[i], a.getSupportFragmentManager().beginTransaction(), new Bundle(), 1, -1);
            idle();
            assertEquals(screens[i], shown(a).getClass());
        }
    }

    /** Plays the "all games" round of the subtopic menu: each game a wrong and a right answer; returns the games played. */
    static ArrayList<Class<?>> playRound(wpActivity a, int appId, int circle) {
        a.openGame(appId, 23, -1, 1, false);
        idle();
        shown(a).getView().findViewWithTag("round_" + circle).performClick();
        idle();
        ArrayList<Class<?>> played = new ArrayList<>();
        while (shown(a) instanceof game.GameFragment) {
            played.add(shown(a).getClass());
            answerWrongThenRight(a, shown(a));
        }
        return played;
    }

    /** Words and phrases rounds: every game with a wrong and a right answer to the end screen; progress saved. */
    @Test
    public void allGamesRoundsPlayToEndScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = startSession(ctx, 2);
        assertEquals(java.util.Arrays.asList(FindImageFragment.class, app.wordgame.ChooseWordGameFragment.class, quiz.ChoiceGameFragment.class,
                TrueOrFalseArticleFragment.class, WriteArticleFragment.class, WriteWordFragment.class), playRound(a, 2, 216));
        assertEquals(app.endgame.EndGameFragment.class, shown(a).getClass());   // first session today: the streak screen
        android.database.Cursor c = database.DatabaseProvider2.getInstance(ctx).rawQuery("select count(*) from progressWords");
        c.moveToFirst();
        assertEquals(6, c.getInt(0));
        c.close();
        ArrayList<Class<?>> played = playRound(startSession(ctx, 3), 3, 312);
        assertTrue(played.size() >= 5);   // one game per phrase of the subtopic
        assertEquals(java.util.Arrays.asList(app.wordgame.ChooseWordGameFragment.class, games.translatelisten.TranslateListenFragment.class,
                translate.TranslateQuizFragment.class, translate.TranslateOrderFragment.class, translate.TranslateTypeFragment.class,
                wordgames.PhraseGameFragment.class, translate.TranslateSpeakFragment.class).subList(0, played.size()), played);
    }

    /** The subtopic menu's one-game rounds the mixed rounds leave out: match (212) and the premium list game (209, paid only), phrases 304/306/307. */
    @Test
    public void singleGameRoundsPlayToEndScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = startSession(ctx, 2);
        assertEquals(java.util.Arrays.asList(quiz.MatchGameFragment.class), playRound(a, 2, 212));
        assertEquals(app.endgame.EndGameFragment.class, shown(a).getClass());   // first session today: the streak screen
        a.openGame(2, 23, -1, 1, false);
        idle();
        assertNull(shown(a).getView().findViewWithTag("round_209"));   // unpaid: the premium list game is not offered
        resetBilling();   // billing singletons keep the context of the test that made them
        BillingClient.addOwnedPurchase("inapp", new Purchase("{\"productId\":\"com.fel.premium.lifetime\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        try {
            BillingManager.getInstance(ctx).connect(ctx);   // as MainActivity does on start
            idle();
            BillingManager.getInstance(ctx).queryInAppPurchases(2);
            idle();
            assertEquals(java.util.Arrays.asList(wordgames.ListGameFragment.class), playRound(a, 2, 209));
            wpActivity p = startSession(ctx, 3);
            assertEquals(java.util.Arrays.asList(wordgames.ListGameFragment.class), playRound(p, 3, 304));
            assertEquals(java.util.Arrays.asList(translate.TranslateMatchFragment.class), playRound(p, 3, 307));
            ArrayList<Class<?>> played = playRound(p, 3, 306);   // one round per phrase
            assertTrue(!played.isEmpty() && played.stream().allMatch(translate.TranslateChooseFragment.class::equals));
            assertEquals(wordgames.ClassicGameFragment.class, shown(p).getClass());   // the results screen (24)
        } finally {
            resetBilling();
        }
    }

    static void resetBilling() {
        BillingClient.resetStore();
        BillingManager.instance = null;
        data.PurchaseDataStore.instance = null;
    }

    /** Favourites (as FavoritesBaseFragment starts them): a list practised as it is (source 11) plays the vocabulary circle to the
     *  favourites end screen; a shuffled session (12) plays the games saved for the list on its game sheet. */
    @Test
    public void favouritesSessionEndsOnEndGameScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences.disableFirstApplicationStartUp(ctx);
        ArrayList<models.GameWord> words = new ArrayList<>(java.util.Arrays.asList(new models.GameWord(1, 2), new models.GameWord(2, 2)));
        Intent i = new Intent(ctx, wpActivity.class).putExtra("gameTypeFlag", 10).putExtra("favoriteType", 11).putExtra("favoriteParent", 0)
                .putExtra("favoriteTable", "f_default").putExtra("listWordsID", new WordListParcel(words));
        wpActivity a = Robolectric.buildActivity(wpActivity.class, i).setup().get();
        idle();
        assertEquals(wordgames.VocabularyGameFragment.class, shown(a).getClass());
        playVocabulary(a);
        if (shown(a) instanceof app.endgame.EndGameFragment) tap(shown(a).getView().findViewById(R.id.close_iv));   // first session today: the streak first
        assertEquals(app.wordgame.EndGameFragment.class, shown(a).getClass());
        AppPreferences.setFavoriteGames(ctx, "f_default", java.util.Arrays.asList(212));   // FavoriteUnitsFragment.confirm's choice
        a = Robolectric.buildActivity(wpActivity.class, i.putExtra("favoriteType", 12)).setup().get();
        idle();
        assertEquals(quiz.MatchGameFragment.class, shown(a).getClass());
        answerWrongThenRight(a, shown(a));
        assertFalse(shown(a) instanceof game.GameFragment);
    }

    /** Favourites practised offline in a course whose words are not on the phone: the screen offers to leave, and leaving closes it. */
    @Test
    public void favouritesOfflineWithoutWordsOffersExit() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences.disableFirstApplicationStartUp(ctx);
        AppPreferences.setCurrentCourseCode(ctx, 5);   // no Words_5 content
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        ArrayList<models.GameWord> words = new ArrayList<>(java.util.Arrays.asList(new models.GameWord(1, 2)));
        Intent i = new Intent(ctx, wpActivity.class).putExtra("gameTypeFlag", 10).putExtra("favoriteType", 11).putExtra("favoriteParent", 0)
                .putExtra("favoriteTable", "f_default").putExtra("listWordsID", new WordListParcel(words));
        wpActivity a = Robolectric.buildActivity(wpActivity.class, i).setup().get();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        tap(d.findViewById(R.id.second_button));
        assertEquals(888, org.robolectric.Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /** Phrases map -> a subtopic (vocabulary once, then its game menu) -> "choose the word" (302): both bubbles show a phrase, the right one its own, and the right one answers. */
    @Test
    public void phraseChooseWordShowsBothPhrases() throws Exception {
        AppPreferences.setLastApp(RuntimeEnvironment.getApplication(), 3);   // the phrases page in front
        com.norvotix.activities.MainActivity main = DashboardTest.startDashboard(null);
        AlphabetTest.tapSubtopic(main, AlphabetTest.courseMap(main, 3), "wp_view");
        wpActivity a = Robolectric.buildActivity(wpActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        playVocabulary(a);
        a.finish();
        AlphabetTest.tapSubtopic(main, AlphabetTest.courseMap(main, 3), "wp_view");   // practised: the subtopic's game menu
        a = Robolectric.buildActivity(wpActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        tap(shown(a).getView().findViewWithTag("round_312"));
        app.wordgame.ChooseWordGameFragment f = (app.wordgame.ChooseWordGameFragment) shown(a);
        android.widget.TextView right = f.getView().findViewWithTag("test_correct_choose");
        android.widget.TextView wrong = f.getView().findViewById(right.getId() == R.id.tvBtnTitle1 ? R.id.tvBtnTitle2 : R.id.tvBtnTitle1);
        assertEquals(f.currentItem.getWord(), right.getText().toString());
        assertFalse(wrong.getText().toString().isEmpty());
        int before = a.allResults.size();
        tap((View) right.getParent());
        assertEquals(before + 1, a.allResults.size());
        assertEquals(1, a.allResults.get(before).getAnswer());   // right first time
        DashboardTest.mainController.pause().stop().destroy();   // off the event bus before the next test
    }
}
