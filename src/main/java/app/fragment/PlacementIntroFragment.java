/*
 * Shows the placement test intro, locked to portrait while its view exists. Skip, close and Back
 * dismiss it by calling AppUtils.replaceFragment with false. The confirmed skip and close wait 500
 * ms, while the plain skip and Back run at once. The confirmed skip also disables the placement
 * test for the current course. Play starts wpActivity with request code 777, and 10 ms later
 * passes the fragment tagged "placement_main_fragment_tag" and then this fragment to
 * AppUtils.replaceFragment with true.
 */
package app.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvotix.activities.SplashActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.dialogs.ConfirmDialog2;
import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

public class PlacementIntroFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupButtons(view);
    }

    private void setupButtons(View view) {
        RelativeLayout placement0 = view.findViewById(ResourceIds2.placementSkip0);
        // false means the dismissal runs without delay.
        placement0.setOnClickListener(v -> dismissWithFlag(PlacementIntroFragment.this,false));

        RelativeLayout placement1 = view.findViewById(ResourceIds2.placementSkip1);
        // Only the confirm listener disables the test and dismisses the screen.
        placement1.setOnClickListener(v -> {
            ConfirmDialog2 c = new ConfirmDialog2(getActivity());
            c.setOnConfirmListener(() -> {
                AppPreferences.disablePlacementTestForCourse(getActivity(), AppUtils.getLanguageId(getActivity()));
                dismissWithFlag(PlacementIntroFragment.this, true);
            });
            c.showDialog(true);
        });

        LinearLayout exitLayout = view.findViewById(ResourceIds2.closeImg);
        new AlphaTouchListener(exitLayout, true)
                .setTouchFilter(innerView -> {
                    dismissWithFlag(PlacementIntroFragment.this, true);
                    return false;
                });

        LinearLayout play = view.findViewById(ResourceIds2.placementPlay);
        new AlphaTouchListener(play, true)
                .setTouchFilter(innerView -> {
                    Intent mainIntent = new Intent(getActivity(), wpActivity.class);

                    Bundle params = new Bundle();
                    // Builds the extras that wpActivity reads; TopicID 666 is added only when the
                    // host is SplashActivity.
                    params.putInt("reviewAppID", 2);
                    params.putInt("gameTypeFlag", 11);
                    params.putInt("reviewType", 77);
                    if (getActivity() instanceof SplashActivity) {
                        params.putInt("TopicID", 666);
                    }

                    mainIntent.putExtras(params);
                    // Uses the fragment's own startActivityForResult, so the request code is tied
                    // to this fragment.
                    startActivityForResult(mainIntent, 777);

                    // Posts showMainFragment to this thread's looper about 10 ms after the launch.
                    new Handler().postDelayed(() -> onDelayedMain(PlacementIntroFragment.this), 10);
                    return false;
                });
    }

    public static void onDelayedMain(PlacementIntroFragment fragment) {
        fragment.showMainFragment();
    }

    /**
     * Skipped when detached or when the activity is finishing. Otherwise it passes the main
     * placement fragment, if found by tag, and then this fragment to AppUtils.replaceFragment with
     * true.
     */
    public final void showMainFragment() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag("placement_main_fragment_tag");
            if (f != null) {
                AppUtils.replaceFragment(getActivity(), f, true);
            }
            AppUtils.replaceFragment(getActivity(), this, true);
        }
    }

    public static void dismissWithFlag(PlacementIntroFragment fragment,boolean submit) {
        fragment.dismissDelayed(submit);
    }

    /**
     * A submit waits 500 ms and a plain dismissal 0 ms. The activity is checked again inside the
     * runnable because it may have finished during the delay.
     */
    public final void dismissDelayed(boolean submit) {
        int delay = submit ? 500 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AppUtils.replaceFragment(getActivity(), PlacementIntroFragment.this, false);
                }
            }
        }, delay);
    }

    /**
     * Called from onResume, so the listener is attached each time the fragment resumes. Back
     * dismisses without delay.
     */
    public void registerBackKey () {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        PlacementIntroFragment.dismissWithFlag(PlacementIntroFragment.this, false);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            View root = getView();
            if (root != null) {
                // Inflates the layout again into the existing root and sets up the buttons again;
                // only NullPointerException is caught.
                ViewGroup viewGroup = (ViewGroup) root;

                if (getActivity() != null) {
                    viewGroup.removeAllViewsInLayout();

                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View view = onCreateView(layoutInflater, viewGroup, null);
                    if (view != null) {
                        setupButtons(view);
                        viewGroup.addView(view);
                    }
                }
            }

        } catch (NullPointerException ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View v = inflater.inflate(ResourceIds3.fragment_pltest_intro_layout, container, false);

        // Forces right-to-left layout for RTL locales; otherwise the layout keeps its own
        // direction.
        if (AppUtils.isRtlLocale()) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return v;
    }

    /**
     * Undoes the portrait lock from onCreateView once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBackKey();
    }
}
