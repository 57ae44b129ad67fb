package onboarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

/**
 * SignInFragment.java
 * <p>
 * Onboarding screen with the sign-in options (Google, Create Account, Log In).
 * It listens for action events through EventBus while it is resumed.
 */
public class SignInFragment extends BaseFragment {


    /**
     * Registers this screen in the onboarding flow.
     */
    @Override
    public void createStep() {
        // The hint value depends only on whether the setting value is 1.
        int hint = AppUtils.getSettingValue(getActivity()) == 1 ? 665 : 693;
        listener.showStep(new OnboardingStep("onb_sign_in", R.drawable.bg_new_fren_onboarding_header, hint, null, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_fren_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindButtons(view);
    }

    /**
     * Binds the sign-in buttons of the given layout to their actions.
     */
    private void bindButtons(View root) {
        View googleAction = root.findViewById(R.id.new_fren_onboarding_login_google_icon);
        // Each handler returns false, the same value the other screens return from their touch
        // filters.
        new AlphaTouchListener(googleAction, true).setTouchFilter(this::onSignInClick);

        View signInAction = root.findViewById(R.id.new_fren_onboarding_login_create_account);
        new AlphaTouchListener(signInAction, true).setTouchFilter(this::onCreateAccountClick);

        View loginAction = root.findViewById(R.id.new_fren_onboarding_login_login);
        new AlphaTouchListener(loginAction, true).setTouchFilter(this::onLoginClick);
    }

    // Start Google sign-in through AuthActivity
    private boolean onSignInClick(View who){
        if(getActivity() != null)
            ((AuthActivity) getActivity()).launchGoogleSignIn(1);
        return false;
    }

    // Open the account creation screen
    private boolean onCreateAccountClick(View who){
        // Target screens depend only on whether the setting value is 1.
        listener.openScreen(AppUtils.getSettingValue(getActivity()) == 1 ?
                19
                :
                21
        );
        return false;
    }

    // Open the login screen
    private boolean onLoginClick(View who){
        listener.openScreen(AppUtils.getSettingValue(getActivity()) == 1 ?
                18
                : 20
        );

        return false;
    }

    /**
     * Re-inflates the layout when the configuration changes so the matching resources are used.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // re-inflate our fragment with the NEW layout
        try {
            ViewGroup vg = (ViewGroup) this.getView();
            if (vg != null && getActivity() != null) {
                // The old children are removed without a layout pass, then the freshly inflated
                // view is added. Its buttons must be bound again because they are new views.
                vg.removeAllViewsInLayout();
                View v = onCreateView(getActivity().getLayoutInflater(), vg, null);
                if (v != null) {
                    bindButtons(v);
                    vg.addView(v);
                }
            }
        } catch (NullPointerException npE) {
        }
    }

    /**
     * Handles sticky action events on the main thread.
     *
     * @param actionEvent Container message wrapper specifying event action ID trigger states.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent actionEvent){
        // Only category 2, action 1 opens a screen; other events are ignored. Because the
        // subscription is sticky, an event posted before registration is still delivered on
        // register.
        if(actionEvent != null && actionEvent.getCategory() == 2)
        {
            switch(actionEvent.getResult())
            {
                case 1:
                    listener.openScreen(AppUtils.getSettingValue(getActivity()) == 1 ?
                            21
                            : 23
                    );
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register this instance to receive events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop receiving events
        EventBus.getDefault().unregister(this);
    }
}
