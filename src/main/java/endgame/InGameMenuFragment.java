/*
 * Pause menu built on SimpleScreenFragment: it titles itself with the topic and subtopic from its
 * arguments and shows the two counts as "flowers / bees". Continue removes only this fragment,
 * while exit posts an event for the session to handle.
 */
package endgame;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import app.events.GameEvent;

/**
 * Pause menu of a game: the topic and subtopic, the flowers and bees of the session; "continue"
 * closes the menu, "exit" closes the session (GameEvent type 5).
 */
public class InGameMenuFragment extends SimpleScreenFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty Bundle stands in for missing arguments, so every read below falls back to its
        // default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String topic = args.getString("TopicTitleGame", "");
        String subtopic = args.getString("SubtopicTitleGame", "");
        // The key's default applies only when the key is absent, and a stored null can still come
        // back, hence the null check. Topic "Animals" with subtopic "Farm" shows "Animals - Farm";
        // with no subtopic, only "Animals".
        titleView.setText(subtopic == null || subtopic.isEmpty() ? topic : topic + " - " + subtopic);
        messageView.setText(args.getInt("Flowers", 0) + " / " + args.getInt("Bees", 0));
        addButton(getString(android.R.string.ok), "menu_continue", v -> {
            // A commit after the state was saved would throw, so a tap at that moment does
            // nothing; the menu also needs to be attached to reach its manager.
            if (isAdded() && !getParentFragmentManager().isStateSaved()) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
            }
        });
        addButton(getString(android.R.string.cancel), "menu_exit", v -> EventBus.getDefault().post(new GameEvent(5)));
    }
}
