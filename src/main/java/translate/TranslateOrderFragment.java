/*
 * Replaces the base round's answers with the phrase's words in shuffled order and checks each tap
 * against a cursor into the unshuffled list; the base class still plays the sounds and finishes
 * the round.
 */
package translate;

import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import wordgames.ChoiceRoundFragment;

/**
 * Translate order (309): the translation is shown and the words of the learned phrase are tapped
 * in their order. A word tapped out of turn fails the round (0) and stays; the round ends when the
 * phrase is complete.
 */
public class TranslateOrderFragment extends ChoiceRoundFragment {
    public ArrayList<String> tokens = new ArrayList<>();
    /**
     * Index of the next word expected in tokens; it only moves forward, on a correct tap.
     */
    public int nextToken = 0;

    @Override
    public int getMode() {
        return MODE_TRANSLATION_TO_WORD;
    }

    @Override
    public void buildRound() {
        String phrase = currentItem.getWord() == null ? "" : currentItem.getWord().trim();
        String translation = textOf(getContext(), gameType, gameLevel, currentItem.getId());
        promptView.setText(translation != null ? translation : phrase);
        tokens = new ArrayList<>(Arrays.asList(phrase.split("\\s+")));
        ArrayList<String> shuffled = new ArrayList<>(tokens);
        Collections.shuffle(shuffled);
        for (String token : shuffled) {
            addOption(false, token);
        }
    }

    @Override
    public void onOptionPicked(Button button, boolean right) {
        // The bound on nextToken stops taps once the phrase is complete.
        if (!isClickable || activityRef == null || activityRef.get() == null || nextToken >= tokens.size()) return;
        // Matches by text, not by button, so repeated words are interchangeable: in "to be or not
        // to be" either "to" button counts as the first word.
        if (button.getText().toString().equals(tokens.get(nextToken))) {
            button.setEnabled(false);
            nextToken++;
            if (nextToken >= tokens.size()) {
                isClickable = false;
                activityRef.get().restartSound(1);
                finishRound();
            }
        } else {
            activityRef.get().restartSound(0);
            answerGame = 0;
        }
    }
}
