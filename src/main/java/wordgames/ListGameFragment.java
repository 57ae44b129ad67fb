package wordgames;

import wordgames.PairsRoundFragment;

/**
 * List game (209/304): every word of the round is matched with its translation.
 */
public class ListGameFragment extends PairsRoundFragment {
}
