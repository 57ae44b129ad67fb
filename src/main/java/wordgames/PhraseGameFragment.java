/*
 * Takes all of its round logic from ChoiceRoundFragment and only switches the mode to
 * MODE_TRANSLATION_TO_WORD.
 */
package wordgames;

import wordgames.ChoiceRoundFragment;

/**
 * Phrase game (214 words, 303 phrases): the translation is shown and the learned word or phrase is picked.
 */
public class PhraseGameFragment extends ChoiceRoundFragment {
    @Override
    public int getMode() {
        return MODE_TRANSLATION_TO_WORD;
    }
}
