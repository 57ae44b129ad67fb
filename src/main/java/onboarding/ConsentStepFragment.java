/*
 * Onboarding step that shows a privacy-terms dialog fragment in its own layout. When that dialog
 * is dismissed, a consent dialog is swapped into the same container. Confirming either dialog asks
 * the host listener to navigate to a target chosen by the setting value. The Next button instead
 * opens the step descriptor built in onNextClicked.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.onboarding.consent.ConsentFragment;
import app.onboarding.consent.ListenerFragment;
import app.onboarding.consent.PrivacyTermsFragment;
import com.norvotix.R;

import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

public class ConsentStepFragment extends BaseFragment {

    @Override
    public void onNextClicked() {
        // When getSettingValue returns 1 the next id is 560; any other value, including 0, gives
        // 429.
        final int nextOnboardingId = AppUtils.getSettingValue(getActivity()) == 1 ? 560 : 429;
        listener.openStep(new OnboardingStep(
                "onb_consent",
                R.drawable.step_next,
                nextOnboardingId, null, null));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_consent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            // Interactivity and the listener are both set before the fragment is committed into
            // the container.
            final ListenerFragment privacyFragment = new PrivacyTermsFragment();
            privacyFragment.setInteractive(true);
            privacyFragment.setListener(new ListenerFragment.Listener() {
                @Override
                public void onConfirm() {
                    // Same target as the consent dialog's confirm below: 23 when the setting value
                    // is 1, otherwise 14.
                    listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 23 : 14);
                }

                @Override
                public void onDismiss() {
                    // Once the first dialog is dismissed, the consent dialog takes its place
                    final ListenerFragment consentFragment = new ConsentFragment();
                    consentFragment.setListener(new ListenerFragment.Listener() {
                        @Override
                        public void onConfirm() {
                            listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 23 : 14);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    consentFragment.setInteractive(true);
                    // replace removes the privacy fragment from dialog_container, so only one
                    // dialog is hosted at a time; commit schedules the swap rather than running it
                    // at once.
                    getChildFragmentManager().beginTransaction().replace(R.id.dialog_container, consentFragment, null).commit();
                }
            });
            // The child fragment manager ties both dialogs to this fragment's lifecycle. Any
            // exception while building or committing is caught, and the step is then left without
            // a dialog.
            getChildFragmentManager().beginTransaction().replace(R.id.dialog_container, privacyFragment, null).commit();
        } catch (Exception ignored) {
        }
    }
}
