/*
 * Builds one round in which every game word gets a button in a left column and its translation
 * gets a button in a shuffled right column. Tapping a word selects it, and tapping a translation
 * checks that translation against the selection held in pickedWord and pickedId. failedIds
 * remembers every word that was ever in a wrong pair, so a later correct match records 0 instead
 * of 1. matched counts correct pairs against total, which is the number of words that had both
 * texts, and the round ends when the two meet.
 */
package wordgames;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;

import models.GameWord;

/**
 * A round over every word of the game: each learned word (left) is matched with its translation
 * (right, shuffled). A wrong pair fails that word (0); each word is recorded when it is matched and
 * the game ends once all are.
 */
public class PairsRoundFragment extends ChoiceRoundFragment {
    public Button pickedWord;
    public int pickedId = -1;
    public ArrayList<Integer> failedIds = new ArrayList<>();
    public int matched = 0;
    public int total = 0;

    @Override
    public int getMode() {
        return MODE_WORD_TO_TRANSLATION;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void buildRound() {
        promptView.setText(gameTitle != null ? gameTitle : "");
        LinearLayout columns = new LinearLayout(getContext());
        columns.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout left = new LinearLayout(getContext());
        left.setOrientation(LinearLayout.VERTICAL);
        LinearLayout right = new LinearLayout(getContext());
        right.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 in both columns splits the row into two equal halves.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        columns.addView(left, half);
        columns.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        optionsLayout.addView(columns);

        ArrayList<Button> answers = new ArrayList<>();
        for (GameWord word : gameWords) {
            int type = word.getType();
            String text = textOf(getContext(), type, gameSubtype, word.getId());
            String translation = textOf(getContext(), type, gameLevel, word.getId());
            // A word missing either text gets no buttons and is not counted in total, so the end
            // check only waits for words that can actually be matched.
            if (text == null || translation == null) continue;
            total++;
            final int id = word.getId();
            final Button wordButton = new Button(getContext());
            wordButton.setAllCaps(false);
            wordButton.setText(text);
            wordButton.setTag("pair_word_" + id);
            wordButton.setOnClickListener(v -> {
                // Picking another word moves the selection, so only one left button is selected at
                // a time.
                if (pickedWord != null) pickedWord.setSelected(false);
                pickedWord = wordButton;
                pickedId = id;
                wordButton.setSelected(true);
            });
            left.addView(wordButton);
            final Button answer = new Button(getContext());
            answer.setAllCaps(false);
            answer.setText(translation);
            answer.setTag("pair_translation_" + id);
            answer.setOnClickListener(v -> onTranslationPicked(answer, id));
            answers.add(answer);
        }
        // Only the translations are shuffled; the left column keeps the order of gameWords.
        Collections.shuffle(answers);
        for (Button answer : answers) {
            right.addView(answer);
        }
    }

    public void onTranslationPicked(Button answer, int id) {
        // The tap is ignored while the round is not clickable, before any word is picked, or once
        // the activity reference is gone.
        if (!isClickable || pickedWord == null || activityRef == null || activityRef.get() == null) return;
        if (id == pickedId) {
            activityRef.get().restartSound(1);
            pickedWord.setEnabled(false);
            answer.setEnabled(false);
            // Example: word 7 first paired with a wrong translation lands in failedIds, so its
            // later correct match saves 0, while a word matched on the first try saves 1.
            saveResult(circleGameId, gameId, id, failedIds.contains(id) ? 0 : 1);
            for (GameWord word : gameWords) {
                if (word.getId() == id) word.setCompleted(true);
            }
            pickedWord = null;
            pickedId = -1;
            matched++;
            if (matched >= total) {
                isClickable = false;
                notifyReady(gameIndex);
                scheduleNextGame(800);
            }
        } else {
            activityRef.get().restartSound(0);
            // The selection stays after a miss, so another translation can be tried for the same
            // word; the failure is charged to the picked word, not to the tapped translation.
            if (!failedIds.contains(pickedId)) failedIds.add(pickedId);
        }
    }
}
