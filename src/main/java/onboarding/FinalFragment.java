/*
 * Last onboarding screen: it fills its text with a fixed count and, in buildStep, sends a step
 * with progress 1000 and a labelled button.
 */
package onboarding;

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

import base.BaseFragment;
import base.OnboardingStep;

public class FinalFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_final, container, false);
    }

    /**
     * The literal "320+" is formatted into the final_text string resource as its argument.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(ViewIds.final_text)).setText(getResources().getString(Strings.final_text, "320+"));
    }

    @Override
    public void buildStep() {
        // Unlike the steps that pass null as the last argument, this one passes a button label.
        OnboardingStep finalStep = new OnboardingStep("onb_final", ResourceIds.onboarding_icon, 1000, null, getString(Strings.final_button_text));
        navigator.show(finalStep);
    }
}
