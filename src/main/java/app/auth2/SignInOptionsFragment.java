/*
 * Shows the sign-in choices and opens the chosen flow over itself. bindViews hides the optional
 * text and wires the back row and three cards. googleCard calls the host's
 * AuthActivity.launchGoogleSignIn with 4, registerCard opens a SignInFragment, and signUpCard
 * opens an AuthMenuFragment. Both screens are added to the same container above this one under the
 * sign-in tag. Re-inflation on rotation, the EventBus subscription from onResume to onStop and the
 * bottom-navigation check in onDestroyView work as in RegisterFragment.
 */
package app.auth2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

public class SignInOptionsFragment extends Fragment {

    /**
     * Holds -1 until onViewCreated stores the orientation from AppUtils. A differing value in
     * onConfigurationChanged triggers a rebuild.
     */
    public int orientation = -1;

    public SignInOptionsFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        orientation = AppUtils.getScreenOrientation(getActivity());
        bindViews(view);
    }

    private void bindViews(@NonNull View view) {
        RelativeLayout backLayout = view.findViewById(ResourceIds2.backLayout);
        backLayout.setOnClickListener(this::onBackClicked);

        TextView optionalText = view.findViewById(ResourceIds2.optionalTextView);
        optionalText.setVisibility(View.GONE);

        CardView googleCard = view.findViewById(ResourceIds2.googleCard);
        // Each touch filter in this class returns false after acting.
        new AlphaTouchListener(googleCard, true).setTouchFilter(this::onSignInClicked);

        // registerCard runs onSignUpClicked, which opens SignInFragment. signUpCard runs
        // onRegisterClicked, which opens AuthMenuFragment.
        View registerCard = view.findViewById(ResourceIds2.secondaryCard);
        new AlphaTouchListener(registerCard, true).setTouchFilter(this::onSignUpClicked);

        View signUpCard = view.findViewById(ResourceIds2.signUpCard);
        new AlphaTouchListener(signUpCard, true).setTouchFilter(this::onRegisterClicked);
    }

    private void onBackClicked(@NonNull View view) {
        goBack();
    }

    private boolean onSignInClicked(@NonNull View view) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).launchGoogleSignIn(4);
        }
        return false;
    }

    private boolean onSignUpClicked(@NonNull View view) {
        openSignInFragment();
        return false;
    }

    private boolean onRegisterClicked(@NonNull View view) {
        openSignUpFragment();
        return false;
    }

    private void goBack() {
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
    }

    /**
     * Skipped when the fragment is detached or the activity is finishing. The new fragment is
     * added rather than replacing this one, so this one stays beneath it. commitAllowingStateLoss
     * lets the commit go ahead after the activity's state has been saved, in which case the change
     * can be lost on restore.
     */
    public void openSignInFragment() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
        transaction.add(ResourceIds2.fragmentContainer, SignInFragment.newInstance(null), "performance_sign_in_fragment_tag").commitAllowingStateLoss();
    }

    public void openSignUpFragment() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
        // Uses the same sign-in tag as openSignInFragment, so the tag lookup in onDestroyView
        // counts either screen.
        transaction.add(ResourceIds2.fragmentContainer, new AuthMenuFragment(), "performance_sign_in_fragment_tag").commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only when the orientation changed. The root view is cleared, and a new layout
        // is inflated, rebound and added back. After an ignored NullPointerException, orientation
        // is still updated.
        if (orientation != newConfig.orientation) {
            try {
                // Re-inflate the layout for the new orientation
                ViewGroup container = (ViewGroup) getView();
                if (container != null && getActivity() != null) {
                    container.removeAllViewsInLayout();
                    View newView = onCreateView(getActivity().getLayoutInflater(), container, null);
                    if (newView != null) {
                        bindViews(newView);
                        container.addView(newView);
                    }
                }
            } catch (NullPointerException ex) {
                //ignore
            }

            orientation = newConfig.orientation;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds3.signInOptionsLayout, container, false);

        // Right-to-left is forced when AppUtils.isPaidCourse is true for the saved language id.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() == null) {
            return;
        }

        // showBottomNavigation runs only when no fragment is found under either the sign-in tag or
        // the register tag. The host is cast to MainActivity for this call.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag") == null
                && getActivity().getSupportFragmentManager().findFragmentByTag("performance_register_fragment_tag") == null) {
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    /**
     * Sticky events posted before registration arrive when onResume registers. Type 2 passes this
     * fragment to AppUtils.replaceFragment, and other types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        if (event == null) {
            return;
        }

        int actionEvent = event.getType();

        if (actionEvent == 2) {
            AppUtils.replaceFragment(getActivity(), this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
