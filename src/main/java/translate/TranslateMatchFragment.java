package translate;

import wordgames.PairsRoundFragment;

/**
 * Translate match (307): every word of the round is matched with its translation.
 */
public class TranslateMatchFragment extends PairsRoundFragment {
}
