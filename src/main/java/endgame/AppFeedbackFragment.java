/*
 * Feedback screen built on SimpleScreenFragment: it adds a text field and two buttons below the
 * title and message, and both buttons end the screen with the same result code, 37.
 */
package endgame;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Feedback screen (37): the user writes a message about the session; sending or skipping ends the
 * screen (37). A sent text is kept in the "feedback" preferences until it can be delivered.
 */
public class AppFeedbackFragment extends SimpleScreenFragment {
    public EditText feedbackView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedbackView = new EditText(getContext());
        feedbackView.setTag("feedback_text");
        rootLayout.addView(feedbackView);
        addButton(getString(android.R.string.ok), "feedback_send", v -> {
            // Each send adds a new entry whose key is "pending_" plus the current time in
            // milliseconds, so earlier entries are kept; the text is stored as typed, even when
            // empty.
            requireContext().getSharedPreferences("feedback", android.content.Context.MODE_PRIVATE).edit()
                    .putString("pending_" + System.currentTimeMillis(), feedbackView.getText().toString()).apply();
            finishScreen(37);
        });
        // Skip stores nothing, but reports the same code 37 as sending.
        addButton(getString(android.R.string.cancel), "feedback_skip", v -> finishScreen(37));
    }
}
