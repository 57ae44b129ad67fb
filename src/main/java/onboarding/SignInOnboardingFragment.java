/*
 * Runs the onboarding sign-in step: back and skip navigation, plus social sign-in buttons that
 * each call the host activity, cast to AuthActivity, with argument 1. When the configuration
 * changes, the layout is inflated again and every button is bound again. While registered, from
 * onResume to onStop, it receives sticky ActionEvents on the main thread, and a code 2 event with
 * result 1 moves onboarding forward. Every navigation target depends on getSettingValue.
 */
package onboarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.R;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;

import base.BaseFragment;
import base.OnboardingStep;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

public class SignInOnboardingFragment extends BaseFragment {

    @Override
    public void setupStep() {
        // The step has no description or button text and is marked skippable; the two -100 values
        // are passed through unchanged.
        OnboardingStep onboardingStep = new OnboardingStep("onb_sign_in", -100, -100, null, null);
        onboardingStep.setSkippable(true);

        navigationListener.showStep(onboardingStep);
    }

    // ✅ respond to orientation change and re-inflate the layout for this fragment
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ViewGroup root = (ViewGroup) getView();
            if (root != null && getActivity() != null) {
                // remove old child(ren) then inflate fresh view for current orientation/config
                root.removeAllViewsInLayout();
                // Passing root as the container gives layout params without attaching; the view is
                // attached only after its buttons are bound.
                View newView = onCreateView(getActivity().getLayoutInflater(), root, null);
                if (newView != null) {
                    bindButtons(newView);
                    root.addView(newView);
                }
            }
        } catch (NullPointerException ignored) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fel_onboarding_sign_in, container, false);
    }

    private void bindButtons(View v) {
        View back = v.findViewById(R.id.nav_left_btn);
        new AlphaTouchListener(back, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Back goes to 17 when getSettingValue returns 1, otherwise to 19.
                navigationListener.navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 17 : 19);
                return false;
            }
        });

        View skip = v.findViewById(R.id.fel_nav_right_btn);
        new AlphaTouchListener(skip, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Skip goes to 19 when the setting is 1, otherwise to 21.
                navigationListener.navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 19 : 21);
                return false;
            }
        });

        // Social sign-in buttons
        View googleBtn = v.findViewById(R.id.btnGoogle);
        new AlphaTouchListener(googleBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Every sign-in handler needs the host to be an AuthActivity; any other host makes
                // the cast throw ClassCastException.
                if (getActivity() != null)
                    ((AuthActivity) getActivity()).launchGoogleSignIn(1);
                return false;
            }
        });

        View fbBtn = v.findViewById(R.id.btnFacebook);
        new AlphaTouchListener(fbBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null)
                    ((AuthActivity) getActivity()).signInWithFacebookRequest(1);
                return false;
            }
        });

        View msBtn = v.findViewById(R.id.btnMicrosoft);
        new AlphaTouchListener(msBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null)
                    ((AuthActivity) getActivity()).signInWithMicrosoft(1);
                return false;
            }
        });

        View yahooBtn = v.findViewById(R.id.btnYahoo);
        new AlphaTouchListener(yahooBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null)
                    ((AuthActivity) getActivity()).signInWithYahoo(1);
                return false;
            }
        });

        View googleCredentialBtn = v.findViewById(R.id.btnGoogleCredential);
        // When isBooleanResourceTrue returns true, the credential button is hidden and gets no
        // listener.
        if (!AppUtils.isBooleanResourceTrue(getActivity())) {
            new AlphaTouchListener(googleCredentialBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (getActivity() != null)
                        ((AuthActivity) getActivity()).signInWithGoogleCredential(1);
                    return false;
                }
            });
        } else {
            googleCredentialBtn.setVisibility(View.GONE);
        }

        View appleBtn = v.findViewById(R.id.btnApple);
        new AlphaTouchListener(appleBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null)
                    ((AuthActivity) getActivity()).signInWithApple(1);
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindButtons(view);
    }

    /**
     * Being sticky, the last ActionEvent posted before registration is delivered as soon as the
     * fragment registers. A code 2 event with result 1 then navigates to 21 or 23, even if it
     * arrived before onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        if (event != null) {
            if (event.getCode() == 2) {
                if (event.getResult() == 1) {
                    navigationListener.navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 21 : 23);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because EventBus throws when a subscriber registers twice, which
        // would happen on a resume after a pause without a stop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so no events reach this fragment once it is
        // stopped.
        EventBus.getDefault().unregister(this);
    }
}
