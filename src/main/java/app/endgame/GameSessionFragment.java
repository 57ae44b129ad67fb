/*
 * Extends SimpleScreenFragment, adding an EditText and two buttons to the titled layout that class
 * provides. The arguments are read in onViewCreated, so the ids tagged on a send are the ones
 * present when the view was created; appId comes from the base class. Send writes at most one
 * SharedPreferences entry, and both buttons end in close.
 */
package app.endgame;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.R;

import endgame.SimpleScreenFragment;

/**
 * Opened by the "give feedback" button of the subtopic end screen (SubtopicFragment, screen 29;
 * the button shows only with a connection) over that screen, in its root_frame: the learner writes
 * what they think of the subtopic just played. Arguments: GameID (the screen it was opened from),
 * AppID (course type), TopicID, SubtopicID, colorTheme. Send keeps the text, tagged with those
 * ids, in the "feedback" preferences until it can be delivered (as the session feedback screen
 * AppFeedbackFragment does); send and skip close this form and leave the subtopic screen as it
 * was.
 */
public class GameSessionFragment extends SimpleScreenFragment {
    public int gameId;
    public int topicId;
    public int subtopicId;
    public EditText feedbackView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments fall back to screen 29 and ids of 0, so a stored entry is still
            // tagged.
            gameId = getArguments().getInt("GameID", 29);
            topicId = getArguments().getInt("TopicID", 0);
            subtopicId = getArguments().getInt("SubtopicID", 0);
        }
        titleView.setText(getString(R.string.user_feedback_title));
        feedbackView = new EditText(getContext());
        feedbackView.setTag("feedback_text");
        rootLayout.addView(feedbackView);
        // The form covers the subtopic screen; touches must not reach the buttons beneath it.
        view.setClickable(true);
        view.setBackgroundColor(0xFFFFFFFF);
        addButton(getString(android.R.string.ok), "feedback_send", v -> {
            String text = feedbackView.getText().toString().trim();
            // Text that is empty or only whitespace stores nothing, but the form still closes.
            if (!text.isEmpty()) {
                // Each send adds a new key pending_<millis>; the value reads like "screen 29, app
                // 2, topic 5, subtopic 12: " followed by the text.
                requireContext().getSharedPreferences("feedback", Context.MODE_PRIVATE).edit()
                        .putString("pending_" + System.currentTimeMillis(),
                                "screen " + gameId + ", app " + appId + ", topic " + topicId + ", subtopic " + subtopicId + ": " + text)
                        .apply();
            }
            close();
        });
        addButton(getString(android.R.string.cancel), "feedback_skip", v -> close());
    }

    /** Removes the form; the subtopic screen under it stays. */
    public void close() {
        // Skipped when the fragment is detached or the manager's state is already saved, because
        // commit would then throw; in that case the form stays where it is.
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
