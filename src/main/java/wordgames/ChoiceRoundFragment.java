/*
 * onCreateView builds an empty scroll view with a prompt and an answer list. onViewCreated
 * restores the failure flag and calls buildRound, which subclasses may replace. Each answer button
 * reports to onOptionPicked; on the right answer that calls finishRound, which saves the result
 * and schedules the next game after playWord's wait. answerGame is the shared state: it starts at
 * 1, drops to 0 on the first wrong pick and never goes back, and is kept across recreation under
 * the "AnswerGame" key.
 */
package wordgames;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.activities.baseGames.wpActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.game.quiz.BaseGameFragment;
import app.integrity.SoundPlayer;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;
import questions.QuestionBuilder;
import words.WrongWord;

/**
 * One round of a choice game: a prompt and some answers, one of them right. The prompt and the
 * answers are the learned word or its translation, as the game asks (see the modes). A wrong pick
 * records the round as failed (0) and turns that answer off; the right pick records 1 (or the
 * failure), plays the word and ends the game after the sound. The screen is built in code.
 */
public abstract class ChoiceRoundFragment extends BaseGameFragment {
    /** Prompt: the learned word; answers: translations. */
    public static final int MODE_WORD_TO_TRANSLATION = 1;
    /** Prompt: the translation; answers: learned words. */
    public static final int MODE_TRANSLATION_TO_WORD = 2;
    /** Prompt: the word is played; answers: learned words. */
    public static final int MODE_LISTEN = 3;

    public int answerGame = 1;
    public LinearLayout rootLayout;
    public TextView promptView;
    public LinearLayout optionsLayout;

    /** Mode of the round, one of the MODE_ constants. */
    public abstract int getMode();

    /** Number of answers shown, the right one included. */
    public int getOptionCount() {
        // buildRound asks for getOptionCount() - 1 wrong answers besides the right one; fewer are
        // shown if some lack text.
        return 4;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        rootLayout = new LinearLayout(inflater.getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels; at density 2.0 that is 32 px.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        rootLayout.setPadding(pad, pad, pad, pad);
        promptView = new TextView(inflater.getContext());
        promptView.setTextSize(28);
        promptView.setGravity(Gravity.CENTER);
        promptView.setTag("game_prompt");
        rootLayout.addView(promptView);
        optionsLayout = new LinearLayout(inflater.getContext());
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(optionsLayout);
        scroll.addView(rootLayout);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring the flag keeps a round that failed before recreation failed, even though its
        // answers are rebuilt and reshuffled.
        if (savedInstanceState != null) {
            answerGame = savedInstanceState.getInt("AnswerGame", 1);
        }
        // Without a context or an item, no round is built and the screen stays empty.
        if (getContext() != null && currentItem != null) {
            buildRound();
        }
    }

    /** Fills the prompt and the answers of the round. */
    public void buildRound() {
        Context context = getContext();
        int wordId = currentItem.getId();
        String word = currentItem.getWord();
        // gameLevel is passed as the language id of the translation. The result may be null, and
        // the translation prompt then falls back to the word.
        String translation = textOf(context, gameType, gameLevel, wordId);

        if (getMode() == MODE_WORD_TO_TRANSLATION) {
            promptView.setText(word);
        } else if (getMode() == MODE_TRANSLATION_TO_WORD) {
            promptView.setText(translation != null ? translation : word);
        } else {
            // In listen mode the prompt shows only a note; the word plays at once and again on
            // each tap.
            promptView.setText("\u266B");
            promptView.setOnClickListener(v -> playWord(0));
            playWord(0);
        }

        ArrayList<String[]> options = new ArrayList<>();
        // Each option is [id, text]. The right one is later found by id, not by text, so a wrong
        // word with the same wording is not marked right.
        options.add(new String[]{String.valueOf(wordId), getMode() == MODE_WORD_TO_TRANSLATION ? translation : word});
        ArrayList<WrongWord> wrong = new QuestionBuilder(context, gameType, gameLevel, gameSubtype)
                .selectWrongWords(gameId, topicId, subtopicId, gameMode, gameLevel, wordId, 0, 0, getOptionCount() - 1);
        for (WrongWord w : wrong) {
            String text = getMode() == MODE_WORD_TO_TRANSLATION ? textOf(context, gameType, gameLevel, w.getWordId()) : w.getWord();
            // Wrong words without text are skipped, so the round may show fewer answers.
            if (text != null) {
                options.add(new String[]{String.valueOf(w.getWordId()), text});
            }
        }
        // Shuffled so the right answer's position changes from round to round.
        Collections.shuffle(options);
        for (String[] option : options) {
            addOption(Integer.parseInt(option[0]) == wordId, option[1]);
        }
    }

    public final void addOption(final boolean right, String text) {
        final Button button = new Button(getContext());
        button.setAllCaps(false);
        button.setText(text);
        // Only the right answer's button carries this tag.
        if (right) button.setTag("test_correct_choose");
        button.setOnClickListener(v -> onOptionPicked(button, right));
        optionsLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void onOptionPicked(Button button, boolean right) {
        // Ignored once the round has finished or the activity is gone.
        if (!isClickable || activityRef == null || activityRef.get() == null) return;
        if (right) {
            // Cleared first, so further taps while the closing sound plays do nothing.
            isClickable = false;
            activityRef.get().restartSound(1);
            button.setSelected(true);
            finishRound();
        } else {
            activityRef.get().restartSound(0);
            answerGame = 0;
            // Only this button is turned off; the round goes on until the right answer is picked.
            button.setEnabled(false);
        }
    }

    /** Records the round and ends the game once the word has been played. */
    public void finishRound() {
        // A failed round is still done for the session; saveResult keeps the real answer.
        setAnswerResult(answerGame == 0 ? 1 : answerGame);
        saveResult(circleGameId, gameId, currentItem.getId(), answerGame);
        // The wait returned by playWord decides when the next game starts; the word itself begins
        // after 500 ms.
        scheduleNextGame(playWord(500));
    }

    /** Plays the word; returns how long to wait before the next game. */
    public final long playWord(long delay) {
        long duration = 0;
        if (activityRef != null && activityRef.get() != null) {
            SoundPlayer player = ((wpActivity) activityRef.get()).startTimedSession(gameType, currentItem.getSoundId(), false, delay);
            duration = player != null ? player.getDuration() : 0;
        }
        // Example: a 1,200 ms sound gives a 2,000 ms wait; with no player or no activity the wait
        // is 800 ms.
        return Math.max(duration, 0) + 800;
    }

    /** Text of a word or phrase in a language; null when the content has none. */
    public static String textOf(Context context, int type, int languageId, int id) {
        String text = null;
        if (context == null) return null;
        try {
            // Type 2 reads the word database and its Words_ tables; any other type reads the
            // phrase database and its Phrases_ tables.
            SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            String table = (type == 2 ? "Words_" : "Phrases_") + languageId;
            db.attach(context, table);
            // The attached name is used as a schema prefix, e.g. Words_5.WordTranslations for type
            // 2 and language 5. Only the first matching row is read.
            Cursor cursor = db.rawQuery("Select LanguageTranslation from " + table + (type == 2 ? ".WordTranslations where WordID = ?" : ".PhraseTranslations where PhraseID = ?")
                    + " and LanguageID = ?", new String[]{String.valueOf(id), String.valueOf(languageId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) text = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
        }
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        View mainView = getView();
        if (mainView != null) {
            mainView.setFocusableInTouchMode(true);
            mainView.requestFocus();
            // Catches the Back key on release and passes it to handleBackPressed. The view must
            // hold focus to receive key events, hence the two lines above.
            mainView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBackPressed();
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("AnswerGame", answerGame);
    }
}
