/*
 * Static intro before the placement test; it only sends a step header, with progress 910 or 924
 * chosen by the setting value, and a button label.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.ResourceIds;
import app.resources.Layouts;
import app.resources.Strings;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

public class PlacementIntroFragment extends BaseFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_placement_intro, container, false);
    }

    @Override public void buildStep() {
        int progress = (AppUtils.getSettingValue(getActivity()) == 1) ? 910 : 924;

        // Uses the same step name, "onb_placement_start", as PlacementFragment.
        navigator.show(new OnboardingStep("onb_placement_start", ResourceIds.onboarding_icon, progress, null, getString(Strings.step_button_text)));
    }
}
