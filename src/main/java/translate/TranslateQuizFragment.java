/*
 * Only sets the mode; the base round shows the translation and offers learned phrases.
 */
package translate;

import wordgames.ChoiceRoundFragment;

/**
 * Translate quiz (308): the translation is shown and the learned phrase is picked from four answers.
 */
public class TranslateQuizFragment extends ChoiceRoundFragment {
    @Override
    public int getMode() {
        return MODE_TRANSLATION_TO_WORD;
    }
}
