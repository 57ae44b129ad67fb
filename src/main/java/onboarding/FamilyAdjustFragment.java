/*
 * Onboarding step that places a family-members list inside this screen and turns the list's add
 * and back actions into moves through the navigator inherited from BaseFragment. onViewCreated
 * reuses a list already in the container after recreation, so only one copy is attached, and wires
 * its listeners each time. buildStep separately sends the step's header, with a progress value
 * chosen by the setting value.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.family.FamilyMembersFragment;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.resources.Layouts;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;
import onboarding.OnboardingHost.NavigationListener;

public class FamilyAdjustFragment extends BaseFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(Layouts.fragment_family_adjust, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            // After recreation the child manager restores the earlier list by itself, so looking
            // it up first keeps a second copy from being added on top of it.
            Fragment existing = getChildFragmentManager().findFragmentById(ViewIds.family_container);
            boolean restored = existing instanceof FamilyMembersFragment;
            FamilyMembersFragment f = restored ? (FamilyMembersFragment) existing : new FamilyMembersFragment();

            boolean onboarding = true;

            // Configuration and listeners are set on both new and restored children, so the
            // callbacks always point at this fragment instance.
            f.setOwnerAndSubscription(onboarding, AppPreferences.getFamilySubscriptionOfferId(getActivity()));
            f.setOnAddListener(new FamilyMembersFragment.AddListener() {
                @Override public void onAdd() {
                    // The target comes from two checks: the EU test picks the pair of ids, and a
                    // setting value of 1 picks the first of the pair. For example, an EU country
                    // with setting 1 navigates to 16, and a non-EU country with setting 2
                    // navigates to 25.
                    if (AppUtils.isEuCountry(getActivity())) {
                        getYesListener(FamilyAdjustFragment.this).navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 16 : 13);
                    } else {
                        getNoListener(FamilyAdjustFragment.this).navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 23 : 25);
                    }
                }
            });

            f.setOnBackListener(new FamilyMembersFragment.BackListener() {
                @Override public void onBack() {
                    // Back from the list skips this step instead of navigating to a chosen id.
                    getSkipListener(FamilyAdjustFragment.this).skip();
                }
            });

            // Only a freshly built child needs adding, because a restored one is already in the
            // container.
            if (!restored) {
                getChildFragmentManager()
                        .beginTransaction()
                        .add(ViewIds.family_container, f, null)
                        .commit();
            }

        } catch (Exception ignored) {

        }
    }

    @Override public void buildStep() {
        // Progress is 525 when the setting value is 1 and 594 otherwise.
        int progress = (AppUtils.getSettingValue(getActivity()) == 1) ? 525 : 594;

        navigator.show(new OnboardingStep("onb_family_adjust", ResourceIds.onboarding_icon, progress, null, null));
    }

    /**
     * This accessor and the two below all return the same inherited navigator; only their names
     * differ at the call sites.
     */
    private NavigationListener getYesListener(FamilyAdjustFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getNoListener(FamilyAdjustFragment fragment) {
        return fragment.navigator;
    }

    private NavigationListener getSkipListener(FamilyAdjustFragment fragment) {
        return fragment.navigator;
    }
}
