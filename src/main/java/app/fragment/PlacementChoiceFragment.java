/*
 * Offers two choices after a placement test, based on PlacementTest.getDifficulty. With difficulty
 * 1, the first option closes the screen and the second opens the course list. With any other
 * difficulty, the second option closes the screen, and the first closes it only with full access;
 * otherwise it opens a trial screen. New screens are added on top in fragmentContainer and carry
 * the "splash" flag forward. A splash launch sets result 888 when closing. The layout is locked to
 * portrait and rebuilt on configuration change.
 */
package app.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.screens.CourseListFragment;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;

import com.norvotix.utils.BillingManager;
import app.integrity.AlphaTouchListener;
import app.integrity.PlacementTest;
import app.resources.AnimRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

public class PlacementChoiceFragment extends Fragment {

    /**
     * Set from the "splash" argument after setupLabels has run, and false until then.
     */
    public boolean fromSplash;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return inflater.inflate(ResourceIds3.layout_first_or_current, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupLabels runs before fromSplash is read, which is fine because its click handlers
        // read fromSplash only later, on a tap.
        setupLabels(view);

        if (getArguments() != null) {
            fromSplash = getArguments().getBoolean("splash");
        }

        // Outside splash, the host is cast to wpActivity to hide its toolbar, so any other host
        // type throws ClassCastException.
        if (!fromSplash && getActivity() != null) {
            ((wpActivity) getActivity()).toolbarLayout.setVisibility(View.GONE);
        }
    }

    private void setupLabels(View view) {
        // difficulty is read once here and captured by both click handlers.
        PlacementTest item = PlacementTest.getInstance(getActivity());
        int difficulty = item.getDifficulty();

        String diff = String.valueOf(difficulty);

        TextView placementModels = view.findViewById(ResourceIds2.placementModels);
        // Example: difficulty 3 puts "3" into the placeholder, and the result is parsed as HTML.
        placementModels.setText(Html.fromHtml(getString(ResourceIds4.FirstOrCurrentPlacementModelsPlaceholder, diff), Html.FROM_HTML_MODE_LEGACY));

        TextView placementTitle = view.findViewById(ResourceIds2.placementTitle);
        // Level 1 uses a fixed title; every other level fills the HTML title placeholder.
        placementTitle.setText(difficulty == 1
                ? getString(ResourceIds4.FirstOrCurrentPlacementTitleFirstLevel)
                : Html.fromHtml(getString(ResourceIds4.FirstOrCurrentPlacementTitlePlaceholder, diff), Html.FROM_HTML_MODE_LEGACY));

        TextView placementDesc = view.findViewById(ResourceIds2.placementDesc);
        placementDesc.setText(getString(difficulty == 1 ? ResourceIds4.FirstOrCurrentFromTheBeginningContent : ResourceIds4.FirstOrCurrentForMoreAdvanced));

        LinearLayout first = view.findViewById(ResourceIds2.placementFirstLayout);
        new AlphaTouchListener(first, true)
                .setTouchFilter(innerView -> {
                    // Full access is checked at tap time, not when the labels are built.
                    if (difficulty != 1 && !BillingManager.getInstance(getContext()).hasFullAccess(AppUtils.getLanguageId(getContext()))) {
                        openTrialFragment(PlacementChoiceFragment.this);
                    } else {
                        closeFragment(PlacementChoiceFragment.this);
                    }
                    return false;
                });

        LinearLayout current = view.findViewById(ResourceIds2.placementCurrentLayout);
        new AlphaTouchListener(current, true)
                .setTouchFilter(innerView -> {
                    if (difficulty == 1) {
                        openCoursesFragment(PlacementChoiceFragment.this);
                    } else {
                        closeFragment(PlacementChoiceFragment.this);
                    }
                    return false;
                });
    }

    /**
     * Static helpers used by the click handlers and the key listener; each one forwards to the
     * matching instance method.
     */
    public static void closeFragment(PlacementChoiceFragment fragment) {
        fragment.closeScreen();
    }

    public static void openTrialFragment(PlacementChoiceFragment fragment) {
        fragment.showTrialPlacement();
    }

    public static void openCoursesFragment(PlacementChoiceFragment fragment) {
        fragment.showCoursesList();
    }

    /**
     * Does nothing unless the host is an AbstractActivity; result 888 is set only for a splash
     * launch, before finishing.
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

    /**
     * Adds PlacementTrialFragment on top rather than replacing, so this fragment stays underneath.
     * commit runs asynchronously and throws IllegalStateException if the activity state is already
     * saved.
     */
    public final void showTrialPlacement() {
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            fragmentTransaction.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);

            Bundle bundle = new Bundle();
            bundle.putBoolean("splash", fromSplash);

            Fragment myFragment = new PlacementTrialFragment();
            myFragment.setArguments(bundle);

            fragmentTransaction.add(ResourceIds2.fragmentContainer, myFragment, "placement_trial_fragment_tag").commit();
        }
    }

    public final void showCoursesList() {
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            fragmentTransaction.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);

            // Passes the current language and the splash flag on to the course list.
            CourseListFragment fragment = CourseListFragment.newInstance(AppUtils.getLanguageId(this.getActivity()), 2, false, fromSplash);
            fragmentTransaction.add(ResourceIds2.fragmentContainer, fragment, "courses_all_list_fragment").commit();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            View root = getView();
            if (root != null) {
                // Same rebuild as at creation: the layout is inflated again into the root, which
                // re-locks portrait, and the labels and handlers are set up again. Only
                // NullPointerException is caught.
                ViewGroup viewGroup = (ViewGroup) root;

                if (getActivity() != null) {
                    viewGroup.removeAllViewsInLayout();

                    View view = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
                    if (view != null) {
                        setupLabels(view);
                        viewGroup.addView(view);
                    }
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is acted on at key-up and consumed, and closes the screen the same way
                    // the close choices do.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        PlacementChoiceFragment.closeFragment(PlacementChoiceFragment.this);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
