/*
 * Only sets the mode; the base round plays the word at once, shows a note that replays it when
 * tapped, and offers learned words.
 */
package translate;

import wordgames.ChoiceRoundFragment;

/**
 * Translate speak (311): the phrase is played and the one heard is picked (speech input is not available, so the spoken answer is chosen from the list).
 */
public class TranslateSpeakFragment extends ChoiceRoundFragment {
    @Override
    public int getMode() {
        return MODE_LISTEN;
    }
}
