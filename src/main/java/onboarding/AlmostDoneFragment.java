package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.R;

import com.norvotix.utils.AppPreferences;

import base.BaseFragment;
import base.OnboardingStep;

/**
 * Final informational onboarding step with no input.
 */
public class AlmostDoneFragment extends BaseFragment {

    // Returns the parent view for this fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_almost_done, container, false);
    }

    // Handles UI updates when this fragment becomes visible.
    @Override
    public void onResume() {
        super.onResume();
        // The last-visited value is always 7, regardless of the setting that changes other steps'
        // values.
        AppPreferences.setLastVisitedOnboarding(getActivity(), 7);
    }

    // Builds the UI content for this step.
    @Override
    public void buildStep() {
        // An image resource of -1 means no header image. The height is fixed at 245.
        navigationListener.showStep(new OnboardingStep("onb_almost_done", -1, 245, null, getString(R.string.onboarding_step3_message)));
    }
}
