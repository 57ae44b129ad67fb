package com.norvotix;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import database.DatabaseProvider2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlphabetTest {

    /** The extras DashboardFragment.openGame passes for the alphabet course (app 1). */
    static Intent courseMapIntent(Context ctx, Class<?> cls, int flag, int topicId, int subtopicId) {
        AppPreferences.disableFirstApplicationStartUp(ctx);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("gameTypeFlag", flag);
        intent.putExtra("reviewAppID", 1);
        intent.putExtra("TopicID", topicId);
        intent.putExtra("SubtopicID", subtopicId);
        intent.putExtra("TopicTitleGame", "Letters");
        intent.putExtra("SubtopicTitleGame", "Aa");
        intent.putExtra("colorTheme", 1);
        intent.putExtra("listWordsID", new models.WordListParcel(new java.util.ArrayList()));
        intent.putExtra("tutorialAlphabet", false);
        return intent;
    }

    static float progress(Context ctx) {
        Cursor c = DatabaseProvider2.getInstance(ctx).rawQuery("Select max(Progress), count(*) from progressAbc");
        c.moveToFirst();
        float p = c.getInt(1) == 0 ? -1 : c.getFloat(0);
        c.close();
        return p;
    }

    /** A letter lesson: vowel or consonant, a wrong then the right answer; progressAbc gets 0.5. */
    @Test
    public void letterLessonWrongThenRightWritesProgress() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AbcActivity a = Robolectric.buildActivity(AbcActivity.class, courseMapIntent(ctx, AbcActivity.class, 1, 1000, 1101)).setup().get();
        GamesTest.idle();
        Fragment f = GamesTest.shown(a);
        StartProgram.show(a, "target/abc.png");
        View root = f.getView();
        View right = root.findViewWithTag("alphabet_correct_btn");
        View wrong = right == root.findViewById(R.id.btn_choose) ? root.findViewById(R.id.btn_choose2) : root.findViewById(R.id.btn_choose);
        assertEquals(-1f, progress(ctx), 0f);
        GamesTest.tap(wrong);
        GamesTest.tap(right);
        assertEquals(0.5f, progress(ctx), 0.001f);   // right only after a wrong try
        assertTrue(a.isFinishing());                 // past the last screen the lesson ends
    }

}
