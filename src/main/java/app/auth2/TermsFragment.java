/*
 * Shows the terms agreement with tappable links and three ways forward: a Google sign-in card
 * handled by the host, a card that opens RegisterFragment, and one that opens
 * SignUpOptionsFragment. Its lifecycle matches AuthMenuFragment. onViewCreated records the
 * orientation and binds, onConfigurationChanged rebuilds and rebinds on an orientation change, and
 * onDestroyView may restore the bottom navigation. A sticky EventBus subscription held between
 * onResume and onStop lets a type-2 event dismiss the screen.
 */
package app.auth2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

import androidx.core.content.ContextCompat;

public class TermsFragment extends Fragment {
    /**
     * Orientation the current layout was built for, set in onViewCreated and after each rebuild.
     * It stays -1 until then.
     */
    public int orientation = -1;

    /**
     * Must run on every inflated layout, including rebuilds, because the listeners and link
     * handling belong to the new views.
     */
    private void bindViews(View view) {
        RelativeLayout backButton = view.findViewById(ViewIds.backButton);
        backButton.setOnClickListener(this::onBackClick);

        view.findViewById(ViewIds.optionalTitle).setVisibility(View.GONE);
        view.findViewById(ViewIds.optionalSubtitle).setVisibility(View.GONE);
        view.findViewById(ViewIds.optionalNote).setVisibility(View.GONE);

        TextView tvTerms2 = view.findViewById(ViewIds.termsText);
        // set the html with terms & policy links with colors
        Spanned html = Html.fromHtml(getString(StringIds.termsAgreement,
                "<a href=\"https://www.vendor.example/eula/\">Terms</a>",
                "<a href=\"https://www.vendor.example/privacy-policy/\">Privacy Policy.</a>", "&amp;"),Html.FROM_HTML_MODE_LEGACY);
        // Without LinkMovementMethod the URL spans would render but not respond to taps.
        tvTerms2.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms2.setLinkTextColor(ContextCompat.getColorStateList(getActivity(), ColorRes.linkColor));
        tvTerms2.setText(html);

        CardView googleCardView = view.findViewById(ViewIds.googleCard);
        // The Google card's handler is onBackOption, which calls launchGoogleSignIn(4) on the
        // host.
        new AlphaTouchListener(googleCardView, true).setTouchFilter(this::onBackOption);

        View registerFragmentButton = view.findViewById(ViewIds.emailCard);
        new AlphaTouchListener(registerFragmentButton, true).setTouchFilter(this::onRegisterClick);

        View loginFragmentButton = view.findViewById(ViewIds.emailOptionsCard);
        new AlphaTouchListener(loginFragmentButton, true).setTouchFilter(this::onLoginClick);
    }

    private void closeScreen() {
        AppUtils.removeFragment(getActivity(), this);
    }

    public final void onBackClick(View view) {
        closeScreen();
    }

    public final boolean onBackOption(View view) {
        if (getActivity() != null) {
            ((AuthActivity)getActivity()).launchGoogleSignIn(4);
        }
        return false;
    }

    public final boolean onRegisterClick(View view) {
        openRegister();
        return false;
    }

    public final boolean onLoginClick(View view) {
        openLogin();
        return false;
    }

    /**
     * openRegister and openLogin both add their screen under the register tag. So onDestroyView
     * treats either one as the register screen and keeps the bottom navigation hidden while it is
     * present.
     */
    public void openRegister() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);
            transaction.add(ViewIds.fragmentContainer, new RegisterFragment(), "performance_register_fragment_tag").commitAllowingStateLoss();
        }
    }

    public void openLogin() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);
            transaction.add(ViewIds.fragmentContainer, new SignUpOptionsFragment(), "performance_register_fragment_tag").commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only when the orientation really changed. The fresh layout is nested in the old
        // root and rebound, and the new value is stored even when the rebuild is skipped.
        if (orientation != newConfig.orientation) {
            try {
                final ViewGroup parent = (ViewGroup)getView();

                if (parent != null && getActivity() != null) {
                    parent.removeAllViewsInLayout();

                    View view = onCreateView(getActivity().getLayoutInflater(), parent, null);

                    if (view != null) {
                        bindViews(view);
                        parent.addView(view);
                    }
                }
            } catch (NullPointerException e) {
            }

            orientation = newConfig.orientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutIds.termsFragment, viewGroup, false);

        // A right-to-left app language flips the tree, and this applies to rebuilds as well.
        if (AppUtils.isRtlLanguage(getActivity(), AppUtils.getLanguage(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Brings the bottom navigation back only when neither tagged screen is present, and needs
        // the host to be a MainActivity.
        if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag") == null && getActivity().getSupportFragmentManager().findFragmentByTag("performance_register_fragment_tag") == null) {
            ((MainActivity)getActivity()).showBottomNavigation();
        }
    }

    @Subscribe(
        sticky = true,
        threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(ActionEvent event) {
        // Because the subscription is sticky, a type-2 event posted earlier dismisses this screen
        // as soon as it registers. Other types and null are ignored.
        if (event != null && event.getType() == 2) {
            AppUtils.dismissFragment(getActivity(), this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check avoids the exception EventBus throws on a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on each stop, so the next onResume registers again and receives the current
        // sticky event once more.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before binding, so the first configuration change is compared against the
        // orientation the layout was inflated in.
        orientation = AppUtils.getOrientation(getActivity());

        bindViews(view);
    }
}
