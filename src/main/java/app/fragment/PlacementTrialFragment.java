/*
 * Shows the offer to try the placement level before the course is unlocked, and ends the whole
 * placement activity from either of its two buttons. onViewCreated reads the splash flag and the
 * test result, saves that level as ready, fills the texts and wires both buttons to finishTest.
 * onResume takes key focus so that Back reaches close, which removes only this fragment. Because
 * the level is saved while the view is being set up, it is already stored before any button can be
 * pressed.
 */
package app.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.integrity.PlacementTest;

/**
 * Shown above PlacementChoiceFragment when the user wants to start at the level the placement test
 * suggested (above 1) without full access to the course. The level is kept as the placement level
 * ready (AppPreferences.setPlacementLevelReady), so the dashboard offers it once access is there.
 * "Try" closes the test with result 888, on which the dashboard opens the store; "Later" closes it
 * as the choice screen does (888 only when the test ran from the onboarding). Argument "splash":
 * the test was started by the onboarding.
 */
public class PlacementTrialFragment extends Fragment {

    /**
     * Read from the arguments in onViewCreated; when true, finishTest sets result 888 even for
     * Later.
     */
    public boolean fromSplash;
    /**
     * Stays 1 until onViewCreated replaces it with the placement test's difficulty; that value is
     * both shown in the title and saved as ready.
     */
    public int level = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_placement_trial, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments fromSplash stays false, so Later ends the test with no result set.
        if (getArguments() != null) {
            fromSplash = getArguments().getBoolean("splash");
        }
        // A detached fragment stops here: the level is not saved and the buttons get no listeners,
        // though the inflated view still shows.
        if (getActivity() == null) return;

        level = PlacementTest.getInstance(getActivity()).getDifficulty();
        // Saved when the screen is shown, not on a button press, so the level stays ready even if
        // the user leaves through Back.
        AppPreferences.setPlacementLevelReady(getActivity(), level);

        // Each view is looked up and null-checked, so a layout without it just skips that text or
        // button.
        TextView title = view.findViewById(R.id.placement_trial_title);
        if (title != null) {
            // The level is the string's first format argument, and the result is parsed as HTML so
            // that markup in the resource is rendered.
            title.setText(Html.fromHtml(getString(R.string.placement_trial_title, String.valueOf(level)), Html.FROM_HTML_MODE_LEGACY));
        }
        TextView message = view.findViewById(R.id.placement_trial_message);
        if (message != null) {
            message.setText(getString(R.string.placement_trial_message, AppUtils.getLanguageTitle(getActivity(), AppUtils.getLanguageId(getActivity()))));
        }

        View start = view.findViewById(R.id.placement_trial_start);
        if (start != null) {
            // Try passes openStore true, so the result is always 888 whatever fromSplash holds.
            new AlphaTouchListener(start, true).setTouchFilter(v -> {
                finishTest(true);
                return false;
            });
        }

        View later = view.findViewById(R.id.placement_trial_later);
        if (later != null) {
            // Later passes false, so 888 is set only when fromSplash is true.
            new AlphaTouchListener(later, true).setTouchFilter(v -> {
                finishTest(false);
                return false;
            });
        }
    }

    /** Ends the placement run; openStore asks the dashboard for the store (result 888). */
    public void finishTest(boolean openStore) {
        // Outside an AbstractActivity nothing happens: no result is set and the activity is not
        // finished.
        if (!(getActivity() instanceof AbstractActivity)) return;
        // The orientation lock is released before finishing, handing rotation back to the user's
        // setting.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // Example: Later from a non-onboarding start (fromSplash false) sets no result; Later from
        // the onboarding, or Try from anywhere, sets 888.
        if (openStore || fromSplash) {
            getActivity().setResult(888);
        }
        ((AbstractActivity) getActivity()).finishWithTransition();
    }

    /** Back only closes this screen; the choice screen below stays. */
    public void close() {
        // Only this fragment is removed; the activity keeps running and the saved ready level
        // stays.
        if (getActivity() != null) {
            AppUtils.removeFragment(getActivity(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The root must be focusable and focused to receive key events; this is redone on
            // every resume so the listener works again after returning.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Only the release of Back is handled and consumed; the press and every other key
                // return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    close();
                    return true;
                }
                return false;
            });
        }
    }
}
