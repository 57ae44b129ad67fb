/*
 * Builds a round menu on top of SimpleScreenFragment. Titles come from the fragment arguments,
 * then buttons are added in a fixed order: vocabulary first, the mixed round second, then the
 * remaining games from AppUtils.getGameIds. Each round button hands its id to the hosting
 * wpActivity, and the cancel button closes the screen with result 23.
 */
package game;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;

import endgame.SimpleScreenFragment;

/**
 * Subtopic menu (screen 23): the topic and subtopic titles and one button per round of the
 * course: vocabulary (201 words, 301 phrases), the mixed round (216, 312) and each game. A button
 * starts that round (wpActivity.selectCircleGame); "exit" leaves (result 23).
 */
public class GameStartFragment extends SimpleScreenFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments fall back to an empty Bundle, so both titles become empty strings
        // instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        titleView.setText(args.getString("TopicTitleGame", ""));
        messageView.setText(args.getString("SubtopicTitleGame", ""));
        // Only appId 3 selects the phrase ids (301, 312); any other value, 1 included, uses the
        // word ids.
        int type = appId == 3 ? 3 : 2;
        addRound(type == 2 ? 201 : 301);
        addRound(type == 2 ? 216 : 312);
        // Ids with remainder 1 by 100 (201, 301) and the mixed ids 216/312 are skipped because
        // they were already added above. This keeps each round to one button.
        for (int gameId : AppUtils.getGameIds(type)) {
            // Every game of the course; the premium games 209/304 not for free users (as in AppPreferences.getFavoriteGames).
            if (gameId % 100 != 1 && gameId != 216 && gameId != 312 && !(AppUtils.isFreeUser(getContext()) && !AppUtils.isNotExcludedId(gameId))) addRound(gameId);
        }
        addButton(getString(android.R.string.cancel), "menu_exit", v -> finishScreen(23));
    }

    public final void addRound(final int circleGameId) {
        // A missing title falls back to the numeric id, so the button reads for example "305".
        String title = AppUtils.getGameTitle(getContext(), appId, circleGameId);
        addButton(title != null ? title : String.valueOf(circleGameId), "round_" + circleGameId, v -> {
            // Outside a wpActivity the button does nothing.
            if (getActivity() instanceof wpActivity) {
                ((wpActivity) getActivity()).selectCircleGame(circleGameId, 0);
            }
        });
    }
}
