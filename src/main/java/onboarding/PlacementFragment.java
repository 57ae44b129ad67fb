/*
 * Start screen for the placement test with two choices: the button launches the test activity with
 * fixed extras, and the skip text navigates past the test. buildStep sends the step header, with
 * progress 805 or 825 chosen by the setting value.
 */
package onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.resources.Layouts;
import app.resources.Strings;
import app.integrity.AlphaTouchListener;
import app.integrity.PlacementTest;
import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

public class PlacementFragment extends BaseFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(Layouts.fragment_placement, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View buttonCard = view.findViewById(ViewIds.placement_button);

        AlphaTouchListener alphaTouchListener = new AlphaTouchListener(buttonCard, true);
        // The method references return false, as openReviewGame and notifyPlacementChoice both do.
        alphaTouchListener.setTouchFilter(this::openReviewGame);

        TextView label = buttonCard.findViewById(ViewIds.button_text);
        // This passes a string resource id, so TextView looks up the text itself.
        label.setText(Strings.placement_button_text);

        TextView skip = view.findViewById(ViewIds.skip_text);
        AlphaTouchListener skipListener = new AlphaTouchListener(skip, true);
        skipListener.setTouchFilter(this::notifyPlacementChoice);
    }

    @Override public void buildStep() {
        int progress = (AppUtils.getSettingValue(getActivity()) == 1) ? 805 : 825;

        OnboardingStep placementStep = new OnboardingStep("onb_placement_start", ResourceIds.onboarding_icon, progress, null, null);
        navigator.show(placementStep);
    }

    /**
     * Casts the host to AuthActivity to log the start, so any other host throws ClassCastException
     * here.
     */
    private boolean openReviewGame(View v) {

        if (getActivity() != null) {
            ((AuthActivity) getActivity()).logPlacementTestStart();
            // PlacementTest is reset before the test activity starts.
            PlacementTest.getInstance(getActivity()).reset(getActivity());

            Intent intent = new Intent(getActivity(), wpActivity.class);

            Bundle bundle = new Bundle();

            // Fixed extras read by the launched activity.
            bundle.putInt("reviewAppID", 2);
            bundle.putInt("gameTypeFlag", 11);
            bundle.putInt("reviewType", 77);
            bundle.putInt("TopicID", 666);
            intent.putExtras(bundle);
            // Started for a result with request code 777.
            startActivityForResult(intent, 777);
        }

        return false;
    }

    /**
     * Skip goes to 27 when the setting value is 1, else 29; with no navigator set, the tap does
     * nothing.
     */
    private boolean notifyPlacementChoice(View v) {
        if (navigator != null) {
            navigator.navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 27 : 29);
        }

        return false;
    }
}
