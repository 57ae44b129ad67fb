/*
 * Builds the panel in code as a vertical column of a switch and two buttons, each tagged so it can
 * be found by tag. The switch state lives in infoIsClicked: the arguments give its first value,
 * saved state overrides it after recreation, and each toggle updates it and reports to the
 * listener. Both buttons end in close, which removes the panel only while the fragment is added
 * and its manager has not saved state.
 */
package app.info;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.R;

/**
 * Info panel of a rules page (opened by its info button): a switch "show the explanation" that
 * starts in the state given by the "infoIsClicked" argument and reports each change through
 * Listener.onInfoToggled, a button that opens the full rules (Listener.onOpenRules) and a close
 * button. Opening the rules and closing remove the panel. "AppID" is the course type it belongs to.
 */
public class InfoFragment extends Fragment {

    /**
     * Set through setListener and not saved with the fragment, so a recreated panel reports
     * nothing until a listener is set again.
     */
    public interface Listener {
        void onOpenRules();

        void onInfoToggled(boolean isClicked);
    }

    public Listener listener;
    /**
     * Stays 1 when the argument is absent.
     */
    public int appId = 1;
    public boolean infoIsClicked;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            appId = getArguments().getInt("AppID", 1);
            infoIsClicked = getArguments().getBoolean("infoIsClicked");
        }
        // The saved value wins over the argument, so after a rotation the switch stays as the user
        // left it rather than as it was opened.
        if (savedInstanceState != null) {
            infoIsClicked = savedInstanceState.getBoolean("infoIsClicked", infoIsClicked);
        }
        // 16 dp converted to pixels for the screen's density, e.g. 32 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        // Clickable so that taps on the panel's empty areas stop at it instead of reaching views
        // beneath.
        root.setClickable(true);
        root.setTag("rules_info_panel");

        Switch toggle = new Switch(getContext());
        toggle.setText(R.string.info_show_explanation);
        // Checked before the listener is attached, so the starting state does not fire
        // onInfoToggled.
        toggle.setChecked(infoIsClicked);
        toggle.setTag("rules_info_toggle");
        toggle.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
            infoIsClicked = checked;
            if (listener != null) listener.onInfoToggled(checked);
        });
        root.addView(toggle);

        Button openRules = new Button(getContext());
        openRules.setText(R.string.info_open_rules);
        openRules.setTag("rules_info_open");
        openRules.setOnClickListener(v -> {
            // The panel is removed first, then the rules are opened; when removal is skipped
            // because state is saved, the listener is still called.
            close();
            if (listener != null) listener.onOpenRules();
        });
        root.addView(openRules);

        Button closeButton = new Button(getContext());
        closeButton.setText(R.string.info_close);
        closeButton.setTag("rules_info_close");
        closeButton.setOnClickListener(v -> close());
        root.addView(closeButton);
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("infoIsClicked", infoIsClicked);
    }

    public void close() {
        // Committing after state is saved would throw, so the panel then stays; a second close
        // after removal does nothing because isAdded is false.
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
