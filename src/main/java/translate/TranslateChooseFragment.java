/*
 * Only sets the mode; the base round shows the word and offers translations.
 */
package translate;

import wordgames.ChoiceRoundFragment;

/**
 * Translate choose (306): the learned phrase is shown and its translation is picked.
 */
public class TranslateChooseFragment extends ChoiceRoundFragment {
    @Override
    public int getMode() {
        return MODE_WORD_TO_TRANSLATION;
    }
}
