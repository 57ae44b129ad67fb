/*
 * Shows a premium-offer onboarding step with two touch targets and a header action. The see-plans
 * button and the step's action both navigate to the same destination, 7 or 13 depending on the
 * setting value. Touching the root offer view calls skip on the navigation listener instead.
 * buildStep publishes only the header image, sized by the same setting, with no title or message.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;

import com.norvotix.R;

import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

public class PremiumOfferFragment extends BaseFragment {

    // Returns the parent view for this fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_premium_info, container, false);
    }

    // Initializes the fragment after its view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView infoTaxesTitle = view.findViewById(R.id.planOfferInfoFindOutMore);
        infoTaxesTitle.setText(getResources().getString(R.string.plan_info_btn));

        TextView buttonFreePlan = view.findViewById(R.id.planOfferButtonSeePlans);
        // The same local variable is reused for the second listener, so each listener is bound to
        // its own view.
        AlphaTouchListener alphaTouchListener = new AlphaTouchListener(buttonFreePlan, true);
        alphaTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // Goes to 7 when the setting is 1, otherwise to 13, the same target as the step
                // action in buildStep.
                navigationListener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
                return false;
            }
        });

        View premiumBtnView = view.findViewById(R.id.planOfferRootView);
        alphaTouchListener = new AlphaTouchListener(premiumBtnView, true);
        alphaTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                navigationListener.skip();
                return false;
            }
        });
    }

    // Builds the UI content for this step.
    @Override
    public void buildStep() {
        // A setting value of 1 gives a 140 header height; anything else gives 330.
        int imageHeight = AppUtils.getSettingValue(getActivity()) == 1 ? 140 : 330;

        OnboardingStep step = new OnboardingStep("onb_offer", R.drawable.onboarding_offer_image, imageHeight, null, null);
        step.setActionListener(new ActionListener() {
            @Override
            public void onAction(View view) {
                navigationListener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
            }
        });

        navigationListener.showStep(step);
    }
}
