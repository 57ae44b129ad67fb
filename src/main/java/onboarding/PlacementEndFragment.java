/*
 * Shows the placement result: the level from PlacementTest, an animated level gauge, and a card
 * and a step button that route onward. bindContent reads the level and whether the course for the
 * current language is owned, then fills the texts and wires the card. It runs on every onResume,
 * so the values refresh when the user comes back from the test. The card and the step action each
 * either navigate at once, or add CourseListFragment to the activity and navigate 500 ms later,
 * with ids chosen by the setting value.
 */
package onboarding;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.BillingManager;
import app.integrity.AlphaTouchListener;
import app.integrity.PlacementTest;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.resources.Layouts;
import app.resources.Strings;
import app.screens.CourseListFragment;
import com.norvotix.fragments.startup.data.PartialOverlayView;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;
import onboarding.OnboardingHost.NavigationListener;

public class PlacementEndFragment extends BaseFragment {

    /**
     * Filled from PlacementTest.getDifficulty in bindContent; level 1 gets its own texts and
     * routing.
     */
    public int placementLevel;
    /**
     * Whether BillingManager reports the current language's course as owned.
     */
    public boolean hasOpenCourse;
    /**
     * Kept from onCreateView so bindContent can find views; bindContent needs it to be set first.
     */
    public View rootView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(Layouts.fragment_placement_end, container, false);

        return rootView;
    }

    public void bindContent() {
        // Read again on each bind, so coming back from the test shows the latest result.
        placementLevel = PlacementTest.getInstance(getActivity()).getDifficulty();
        hasOpenCourse = BillingManager.getInstance(getActivity()).isCourseOwned(AppUtils.getLanguageId(getActivity()));

        ((TextView) rootView.findViewById(ViewIds.placement_result_title)).setText(Html.fromHtml(getString(Strings.placement_result_title, String.valueOf(placementLevel)), Html.FROM_HTML_MODE_LEGACY));
        ((TextView) rootView.findViewById(ViewIds.placement_result_text)).setText((placementLevel == 1) ? getString(Strings.placement_result_first_level) : Html.fromHtml(getString(Strings.placement_result_level, String.valueOf(placementLevel)), Html.FROM_HTML_MODE_LEGACY));

        // The card's texts are set above, where level 1 uses a separate string that does not take
        // the level as an argument.
        CardView cardView = rootView.findViewById(ViewIds.continue_card);

        AlphaTouchListener cardListener = new AlphaTouchListener(cardView, true);
        cardListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override public boolean accept(View v) {
                // Nothing happens on a tap while no navigator is set.
                if (getCardListener(PlacementEndFragment.this) != null) {
                    // Card routing: level 1 with the course owned opens the course list and
                    // navigates after 500 ms (to 26 when the setting value is 1, else 28). Level 1
                    // without the course navigates at once to 25 or 27. Any other level navigates
                    // at once to 26 or 28.
                    if (getPlacementLevel(PlacementEndFragment.this) == 1) {
                        if (isCourseAvailable(PlacementEndFragment.this)) {
                            openCoursesList();

                            // Navigation runs 500 ms after the course list transaction is
                            // committed.
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    getDelayedCardListener(PlacementEndFragment.this).navigate((AppUtils.getSettingValue(getActivity()) == 1) ? 26 : 28);
                                }
                            }, 500);
                        } else {
                            getCardFallbackListener(PlacementEndFragment.this).navigate((AppUtils.getSettingValue(getActivity()) == 1) ? 25 : 27);
                        }
                    } else {
                        getCardLowerListener(PlacementEndFragment.this).navigate((AppUtils.getSettingValue(getActivity()) == 1) ? 26 : 28);
                    }
                }

                return false;
            }
        });

        cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorRes.card_background));

        TextView cardTitle = (TextView) cardView.findViewById(ViewIds.button_text);
        cardTitle.setText(getString((placementLevel == 1) ? Strings.placement_card_first_level : Strings.placement_card_level));

        cardTitle.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorRes.card_text));

        PartialOverlayView overlayView = rootView.findViewById(ViewIds.level_overlay);
        // Both bitmaps are decoded again on every bind, because bindContent runs on each resume.
        overlayView.setBitmaps(BitmapFactory.decodeResource(getResources(), ResourceIds.level_overlay_base), BitmapFactory.decodeResource(getResources(), ResourceIds.level_overlay_top));

        // Share of the gauge to fill, computed as level × 8.9 + 3.3 percent. For example, level 3
        // gives (26.7 + 3.3) / 100 = 0.30, and level 1 gives 0.122.
        final float targetFraction = (float) ((placementLevel * 8.9 + 3.3) / 100.0);
        // Starts from 0 each time, so every resume replays the fill over 1000 ms.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, targetFraction);
        anim.setDuration(1000); // ~1s
        anim.addUpdateListener(animation -> overlayView.setFraction((float) animation.getAnimatedValue()));
        anim.start();
    }

    @Override public void buildStep() {
        // Progress is 805 when the setting value is 1, else 825.
        int progress = (AppUtils.getSettingValue(getActivity()) == 1) ? 805 : 825;

        OnboardingStep endStep = new OnboardingStep("onb_placement_end", ResourceIds.onboarding_icon, progress, null, getString(Strings.placement_end_button_text));
        // The button routes differently from the card: level 1 navigates at once to 26 or 28.
        // Other levels with the course owned open the course list and navigate after 500 ms. All
        // remaining cases navigate at once to 25 or 27.
        endStep.setActionListener(new ActionListener() {
            @Override public void onAction(View v) {
                if (getPlacementLevel(PlacementEndFragment.this) == 1) {
                    getAdvanceListener(PlacementEndFragment.this).navigate((AppUtils.getSettingValue(getActivity()) == 1) ? 26 : 28);
                } else if (isCourseAvailable(PlacementEndFragment.this)) {
                    openCoursesList();

                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            getDelayedAdvanceListener(PlacementEndFragment.this).navigate((AppUtils.getSettingValue(getActivity()) == 1) ? 26 : 28);
                        }
                    }, 500);
                } else {
                    getFallbackListener(PlacementEndFragment.this).navigate((AppUtils.getSettingValue(getActivity()) == 1) ? 25 : 27);
                }
            }
        });
        navigator.show(endStep);
    }

    @Override public void onResume() {
        // bindContent runs before super.onResume; it relies on rootView, which onCreateView has
        // already set by this point.
        bindContent();
        super.onResume();
    }

    private int getPlacementLevel(PlacementEndFragment fragment) {
        return fragment.placementLevel;
    }

    /**
     * This and the other NavigationListener accessors below all return the same inherited
     * navigator.
     */
    private NavigationListener getAdvanceListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }

    private boolean isCourseAvailable(PlacementEndFragment fragment) {
        return fragment.hasOpenCourse;
    }

    private void openCoursesList() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(AnimRes.fragment_enter, AnimRes.fragment_exit);

            // The list is added, not replaced, into main_container under the tag
            // courses_all_list_fragment, with the custom enter and exit animations set above.
            CourseListFragment f = CourseListFragment.newInstance(AppUtils.getLanguageId(getActivity()), 2, false, true);
            ft.add(ViewIds.main_container, f, "courses_all_list_fragment").commit();
        }
    }

    private NavigationListener getDelayedAdvanceListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getFallbackListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getCardListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getDelayedCardListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getCardFallbackListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getCardLowerListener(PlacementEndFragment fragment) {
        return fragment.navigator;
    }
}
