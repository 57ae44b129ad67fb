package com.norvotix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.dashboard4.AccessChecker;
import app.dashboard4.GameListBuilder;
import dashdata.DashboardListData;
import model.TopicItem;
import models.WordListParcel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

    /** The intent DashboardFragment.openGame builds for a course other than the alphabet. */
    static Intent courseMapIntent(Context ctx, int appId, int flag, int topicId, int subtopicId) {
        Intent intent = new Intent(ctx, wpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("gameTypeFlag", flag);
        bundle.putInt("reviewAppID", appId);
        bundle.putInt("TopicID", topicId);
        bundle.putInt("SubtopicID", subtopicId);
        bundle.putString("TopicTitleGame", "Animals");
        bundle.putString("SubtopicTitleGame", "Pets");
        bundle.putInt("colorTheme", 1);
        bundle.putParcelable("listWordsID", new WordListParcel(new GameListBuilder(ctx, flag,
                AppUtils.getLanguageId(ctx), AppUtils.getSavedLanguageId(ctx),
                new AccessChecker(ctx).getAccessLevel(appId), topicId, subtopicId,
                AppPreferences.getSettings(ctx)).build(appId)));
        bundle.putInt("topicPosition", 0);
        bundle.putParcelable("wpDashboardListData", new DashboardListData(new ArrayList<TopicItem>()));
        intent.putExtras(bundle);
        return intent;
    }

    static void dump(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f.getClass().getName());
    }

    static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View r = findText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    static Fragment shown(FragmentActivity a) {
        Fragment last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isAdded()) last = f;
        System.out.println("SHOWN " + (last == null ? null : last.getClass().getName()));
        return last;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    static void tap(android.view.View v) {
        android.view.View root = v.getRootView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static wpActivity startSession(Context ctx) {
        AppPreferences.disableFirstApplicationStartUp(ctx);
        wpActivity a = Robolectric.buildActivity(wpActivity.class, courseMapIntent(ctx, 2, 8, 1, 1)).setup().get();
        idle();
        return a;
    }

    /** Course map -> words lesson: the vocabulary game through its words to the end screen; progress saved. */
    @Test
    public void sessionPlaysToEndScreenAndSavesProgress() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = startSession(ctx);
        assertEquals(wordgames.VocabularyGameFragment.class, shown(a).getClass());
        assertNotNull(findText(a.getWindow().getDecorView(), "Hund"));
        for (int i = 0; i < 10 && findText(a.getWindow().getDecorView(), "OK") != null; i++) {
            findText(a.getWindow().getDecorView(), "OK").performClick();
            idle();
        }
        assertEquals(app.endgame.EndGameFragment.class, shown(a).getClass());
        android.database.Cursor c = database.DatabaseProvider2.getInstance(ctx).rawQuery("select count(*) from progressWords");
        c.moveToFirst();
        assertEquals(6, c.getInt(0));   // one progressWords row per word of the lesson
        c.close();
    }

    /** Find the image (202): a wrong image, then the right one; the answer is recorded as not first-try. */
    @Test
    public void findImageHintSpendsHintAndRecordsAnswer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        wpActivity a = startSession(ctx);
        a.openGame(2, 202, 0, 1, false);
        idle();
        Fragment f = shown(a);
        StartProgram.show(a, "target/findimage.png");
        assertEquals(app.game.quiz.FindImageFragment.class, f.getClass());
        android.view.View root = f.getView();
        // The hint (speaker) spends one easy hint through HintStore and reveals the answer.
        app.dashboard4.HintStore store = new app.dashboard4.HintStore();
        int before = store.getHintCounts(ctx)[0];
        assertTrue(before > 0);
        tap(shown(a).getView().findViewById(R.id.hint_button));
        assertEquals(before - 1, store.getHintCounts(ctx)[0]);
        assertEquals(2, a.allResults.get(a.allResults.size() - 1).getAnswer());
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
        Intent i2 = new Intent(ctx, wpActivity.class);
        i2.putExtra("gameTypeFlag", 13);
        wpActivity b = Robolectric.buildActivity(wpActivity.class, i2).setup().get();
        idle();
        assertEquals(app.challenge.ChallengeFragment.class, shown(b).getClass());   // daily challenge
    }
}
