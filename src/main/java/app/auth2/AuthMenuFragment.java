/*
 * Presents a menu of sign-in choices and passes each choice either to the host activity or to a
 * sign-in screen added on top. onViewCreated records the orientation and calls bindClicks, which
 * wires the back row and each card. Most card handlers pass 4 to a sign-in method on the host cast
 * to AuthActivity, while the email card adds SignInFragment. onConfigurationChanged rebuilds and
 * rebinds the layout when the orientation changes. Between onResume and onStop the fragment
 * listens on EventBus for an event that dismisses it.
 */
package app.auth2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

public class AuthMenuFragment extends Fragment {
    /**
     * Orientation the current layout was built for. It is set in onViewCreated and after each
     * rebuild, and stays -1 until then, so any first comparison counts as a change.
     */
    public int orientation = -1;

    /**
     * Hides the two optional header views and attaches every handler. It must run on each freshly
     * inflated layout, because a rebuild in onConfigurationChanged creates new views that have no
     * listeners.
     */
    private void bindClicks(View view) {
        view.findViewById(ViewIds.optionalHeaderView).setVisibility(View.GONE);
        view.findViewById(ViewIds.optionalTitle).setVisibility(View.GONE);

        RelativeLayout backButton = view.findViewById(ViewIds.backButton);
        backButton.setOnClickListener(this::onBackClick);

        CardView signInButton = view.findViewById(ViewIds.googleCard);
        new AlphaTouchListener(signInButton, true).setTouchFilter(this::onGoogleClick);

        CardView registerButton = view.findViewById(ViewIds.facebookCard);
        new AlphaTouchListener(registerButton, true).setTouchFilter(this::onFacebookClick);

        CardView microsoftSignInBtn = view.findViewById(ViewIds.microsoftCard);
        new AlphaTouchListener(microsoftSignInBtn, true).setTouchFilter(this::onMicrosoftClick);

        CardView yahooSignInBtn = view.findViewById(ViewIds.yahooCard);
        new AlphaTouchListener(yahooSignInBtn, true).setTouchFilter(this::onYahooClick);

        CardView googleCredentialSignInBtn = view.findViewById(ViewIds.googleCredentialCard);
        // The credential card gets a handler only when AppUtils reports the option enabled.
        // Otherwise the card is hidden and never bound, so onGoogleCredentialClick cannot fire.
        if (!AppUtils.isCredentialSignInDisabled(getActivity())) {
            new AlphaTouchListener(googleCredentialSignInBtn, true).setTouchFilter(this::onGoogleCredentialClick);
        } else {
            googleCredentialSignInBtn.setVisibility(View.GONE);
        }

        CardView appleSignInBtn = view.findViewById(ViewIds.appleCard);
        new AlphaTouchListener(appleSignInBtn, true).setTouchFilter(this::onAppleClick);

        // The email card opens the in-app sign-in screen instead of calling a provider method on
        // the host.
        View signInFragmentButton = view.findViewById(ViewIds.emailCard);
        new AlphaTouchListener(signInFragmentButton, true).setTouchFilter(this::onSignInCardClick);
    }

    private void onBackClick(View view) {
        openAccountSetup();
    }

    /**
     * Each provider handler does nothing when detached. Otherwise it needs the host to be an
     * AuthActivity, or the cast throws ClassCastException.
     */
    private boolean onGoogleClick(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).launchGoogleSignIn(4);
        }

        return false;
    }

    private boolean onFacebookClick(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).signInWithFacebookRequest(4);
        }

        return false;
    }

    private boolean onMicrosoftClick(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).signInWithMicrosoft(4);
        }

        return false;
    }

    /**
     * The back row only removes this fragment; AppUtils runs that removal against the host
     * activity.
     */
    private void openAccountSetup() {
        AppUtils.removeFragment(getActivity(), this);
    }

    public final boolean onYahooClick(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).signInWithYahoo(4);
        }
        return false;
    }

    public final boolean onGoogleCredentialClick(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).signInWithGoogleCredential(4);
        }
        return false;
    }

    public final boolean onAppleClick(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).signInWithApple(4);
        }
        return false;
    }

    public final boolean onSignInCardClick(View view) {
        showSignInFragment();
        return false;
    }

    public void showSignInFragment() {
        // Checks for a detached fragment or a finishing activity before touching the fragment
        // manager. The sign-in screen is added over the menu rather than replacing it, so the menu
        // stays in the container underneath. commitAllowingStateLoss lets the add go through even
        // after state has been saved, but the add can then be lost on restore.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);
            // onDestroyView looks up this tag to decide whether the bottom navigation may come
            // back.
            transaction.add(ViewIds.fragmentContainer, SignInFragment.newInstance(null), "performance_sign_in_fragment_tag").commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only on a real change. For example, a recorded 1 (portrait) and a new 2
        // (landscape) trigger a rebuild, and a repeat event carrying 2 then does nothing.
        if (orientation != newConfig.orientation) {
            try {
                // The root returned by onCreateView becomes the container: its children are
                // cleared and a newly inflated layout is nested inside it. Because that layout
                // passes through onCreateView and bindClicks, it gets the RTL check and fresh
                // handlers.
                final ViewGroup parent = (ViewGroup)getView();

                if (parent != null && getActivity() != null) {
                    parent.removeAllViewsInLayout();

                    View view = onCreateView(getActivity().getLayoutInflater(), parent, null);

                    if (view != null) {
                        bindClicks(view);
                        parent.addView(view);
                    }
                }
            } catch (NullPointerException e) {
            }

            // Stored even when no rebuild happened, for example when detached, so the same
            // orientation is not retried later.
            orientation = newConfig.orientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutIds.authMenuFragment, viewGroup, false);

        // A right-to-left app language flips the whole tree. Rebuilds also go through this method,
        // so they keep the direction.
        if (AppUtils.isRtlLanguage(getActivity(), AppUtils.getLanguage(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the bottom navigation only when neither the sign-in nor the register screen is
        // present, so leaving the menu while one of them is open keeps it hidden. The host must
        // also be castable to MainActivity.
        if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag") == null && getActivity().getSupportFragmentManager().findFragmentByTag("performance_register_fragment_tag") == null) {
            ((MainActivity)getActivity()).showBottomNavigation();
        }
    }

    @Subscribe(
        sticky = true,
        threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(ActionEvent event) {
        // The subscription is sticky, so a type-2 event posted before this fragment registers
        // still reaches it on register, and the menu dismisses itself as soon as it resumes. Null
        // events and other types are ignored.
        if (event != null && event.getType() == 2) {
            AppUtils.dismissFragment(getActivity(), this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // resumes from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The fragment unregisters on every stop. The next onResume registers again, which
        // delivers the current sticky event once more.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before binding, so the first onConfigurationChanged compares against the
        // orientation the layout was inflated in.
        orientation = AppUtils.getOrientation(getActivity());

        bindClicks(view);
    }
}
