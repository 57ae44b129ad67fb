/*
 * Score screen: it reads the total from CourseStats, shows it as the title, records it as shown,
 * and ends the screen with code 28.
 */
package endgame;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dashboard4.CourseStats;
import com.norvotix.utils.AppPreferences;

/**
 * Score screen (28), shown for a topic session that earned flowers: the total score so far; the
 * button returns to the results (24).
 */
public class ScoreEndFragment extends SimpleScreenFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int score = new CourseStats().getTotalScore(getContext());
        titleView.setText(String.valueOf(score));
        // The value stored is the total just displayed, so a later check can compare it with a new
        // total.
        AppPreferences.putInt(getContext(), AppPreferences.userKey(getContext(), "score_shown"), score);   // shown once (AppUtils.shouldShowScore)
        addButton(getString(android.R.string.ok), "score_continue", v -> finishScreen(28));
    }
}
