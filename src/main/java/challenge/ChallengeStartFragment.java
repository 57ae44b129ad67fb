/*
 * Adds one close button to the screen SimpleScreenFragment builds; tapping it posts GameEvent 5.
 */
package challenge;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import app.events.GameEvent;
import endgame.SimpleScreenFragment;

/**
 * End of a daily-challenge session (type 13, screen 24): the challenge is done for today; the button
 * closes the session.
 */
public class ChallengeStartFragment extends SimpleScreenFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added after super.onViewCreated so the base layout already exists. The label is the
        // platform's OK string, and "challenge_close" is the key passed to addButton with it.
        addButton(getString(android.R.string.ok), "challenge_close", v -> EventBus.getDefault().post(new GameEvent(5)));
    }
}
