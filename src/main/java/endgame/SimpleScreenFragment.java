/*
 * Base for session screens laid out in code. onCreateView builds a scrolling vertical layout with
 * a title and a message and reads the screen's app id. Subclasses then fill in titleView and
 * messageView in onViewCreated and append buttons through addButton. finishScreen reports the
 * result over EventBus instead of to a caller.
 */
package endgame;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import app.events.GameEvent;

/**
 * A screen of the session built in code: a title, a message and buttons. Finishing it posts a
 * GameEvent of type 1 whose value is the screen's result code; the session activity routes it
 * (handleResultCode).
 */
public abstract class SimpleScreenFragment extends Fragment {
    /**
     * Read from arguments in onCreateView and sent with every result; stays 0 without arguments.
     */
    public int appId;
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView messageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // "AppID" wins; "gameType" is the fallback, then 0.
            appId = getArguments().getInt("AppID", getArguments().getInt("gameType", 0));
        }
        ScrollView scroll = new ScrollView(inflater.getContext());
        rootLayout = new LinearLayout(inflater.getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels; at density 2.0 the padding is 32 px on each side.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        rootLayout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(inflater.getContext());
        titleView.setTextSize(24);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTag("screen_title");
        rootLayout.addView(titleView);
        messageView = new TextView(inflater.getContext());
        messageView.setTextSize(18);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTag("screen_message");
        rootLayout.addView(messageView);
        scroll.addView(rootLayout);
        return scroll;
    }

    /**
     * Requires onCreateView to have run, since rootLayout is created there. Buttons go below the
     * title and message in call order, at full width.
     */
    public final Button addButton(String text, String tag, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setAllCaps(false);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        rootLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Ends the screen with its result code. */
    public void finishScreen(int resultCode) {
        // The app id set at creation goes with every result, so the receiver knows which app the
        // screen belongs to.
        EventBus.getDefault().post(new GameEvent(appId, resultCode, 1));
    }
}
