/*
 * Shows an exit screen, locked to portrait, whose close button or Back key ends the host activity.
 * Closing takes effect only when the host is an AbstractActivity. It restores the user's
 * orientation, sets result 888 when the "splash" argument was true, and calls
 * finishWithTransition. On a configuration change the layout is inflated again inside the existing
 * root and the close button is wired again.
 */
package app.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbstractActivity;

import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

public class ExitFragment extends Fragment {

    /**
     * Read from the "splash" argument in onViewCreated; it decides whether closeScreen sets result
     * 888.
     */
    public boolean fromSplash = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return inflater.inflate(ResourceIds3.fragment_exit_layout, container, false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            View root = getView();
            if (root != null) {
                // Only NullPointerException is caught, so a root that is not a ViewGroup would
                // throw ClassCastException to the caller.
                ViewGroup viewGroup = (ViewGroup) root;

                if (getActivity() != null) {
                    // Clears the old children before the freshly inflated layout is added as a
                    // child of the same root.
                    viewGroup.removeAllViewsInLayout();

                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    // Calling onCreateView again also sets the portrait lock again.
                    View view = onCreateView(layoutInflater, viewGroup, null);
                    if (view != null) {
                        setupCloseButton(view);
                        viewGroup.addView(view);
                    }
                }
            }

        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing "splash" key reads as false.
            fromSplash = getArguments().getBoolean("splash");
        }

        setupCloseButton(v);
    }

    /**
     * Runs after each inflation, from both onViewCreated and onConfigurationChanged, because each
     * inflation creates a new close button.
     */
    private void setupCloseButton(View v) {
        LinearLayout exitLayout = v.findViewById(ResourceIds2.exitImage);
        new AlphaTouchListener(exitLayout, true)
                .setTouchFilter(view -> {
                    finishFragment(ExitFragment.this);
                    return false;
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view must be focusable and focused to receive key events. Back is acted on only at
        // key-up and is then consumed.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        finishFragment(ExitFragment.this);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public static void finishFragment(ExitFragment fragment) {
        fragment.closeScreen();
    }

    /**
     * Does nothing when the host is not an AbstractActivity, including when the fragment is
     * detached and getActivity is null.
     */
    private void closeScreen() {
        if (getActivity() instanceof AbstractActivity) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if (fromSplash) {
                getActivity().setResult(888);
            }
            ((AbstractActivity) getActivity()).finishWithTransition();
        }
    }
}
