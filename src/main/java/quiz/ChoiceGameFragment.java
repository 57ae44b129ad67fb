/*
 * Runs the choice round in word-to-translation mode, changing only the mode it reports.
 */
package quiz;

import wordgames.ChoiceRoundFragment;

/**
 * Choice game (213): the learned word is shown and its translation is picked from four answers.
 */
public class ChoiceGameFragment extends ChoiceRoundFragment {
    @Override
    public int getMode() {
        return MODE_WORD_TO_TRANSLATION;
    }
}
