package quiz;

import wordgames.PairsRoundFragment;

/**
 * Match game (212): every word of the round is matched with its translation.
 */
public class MatchGameFragment extends PairsRoundFragment {
}
