/*
 * Shows the sign-up choices: a legal notice with links and a set of provider cards. Each provider
 * card calls a different AuthActivity method on the host with the argument 4. The secondary card
 * adds a RegisterFragment above this one. The one-tap card is wired only when
 * AppUtils.isBooleanResourceTrue returns false and is hidden otherwise. Rotation re-inflates and
 * rebinds the layout, EventBus delivery runs from onResume to onStop, and onDestroyView may show
 * the host's bottom navigation.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

import androidx.core.content.ContextCompat;

public class SignUpOptionsFragment extends Fragment {

    /**
     * Holds -1 until onViewCreated stores the orientation from AppUtils. onConfigurationChanged
     * compares against it to decide on a rebuild.
     */
    public int orientation = -1;

    public SignUpOptionsFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        orientation = AppUtils.getScreenOrientation(getActivity());
        bindViews(view);
    }

    private void bindViews(@NonNull View view) {
        // The header and the optional text are hidden on every bind, including after re-inflation.
        view.findViewById(ResourceIds2.headerLayout).setVisibility(View.GONE);

        RelativeLayout backLayout = view.findViewById(ResourceIds2.backLayout);
        backLayout.setOnClickListener(this::onBackClicked);

        TextView optionalText = view.findViewById(ResourceIds2.optionalTextView);
        optionalText.setVisibility(View.GONE);

        TextView legalText = view.findViewById(ResourceIds2.legalText);
        // Built the same way as in RegisterFragment. Three pieces fill the format, and the last is
        // an escaped ampersand that fromHtml shows as a literal one. The link movement method
        // makes the anchors tappable.
        String legalHtml = getString(
                ResourceIds4.legalFormat,
                "<a href=\"https://www.studyhub.example/eula/\">Terms</a>",
                "<a href=\"https://www.studyhub.example/privacy-policy/\">Privacy Policy.</a>",
                "&amp;"
        );
        Spanned spanned = Html.fromHtml(legalHtml, 0);
        legalText.setMovementMethod(LinkMovementMethod.getInstance());
        legalText.setLinkTextColor(ContextCompat.getColorStateList(getActivity(), ColorRes.linkColor));
        legalText.setText(spanned);

        // Each provider card gets its own AlphaTouchListener. Its filter calls the host only while
        // the fragment is attached, and then returns false.
        CardView googleCard = view.findViewById(ResourceIds2.googleCard);
        new AlphaTouchListener(googleCard, true).setTouchFilter(this::onSignInClicked);

        View registerCard = view.findViewById(ResourceIds2.secondaryCard);
        new AlphaTouchListener(registerCard, true).setTouchFilter(this::onRegisterClicked);

        CardView facebookCard = view.findViewById(ResourceIds2.facebookCard);
        new AlphaTouchListener(facebookCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithFacebookRequest(4);
                }
                return false;
            }
        });

        CardView microsoftCard = view.findViewById(ResourceIds2.microsoftCard);
        new AlphaTouchListener(microsoftCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithMicrosoft(4);
                }
                return false;
            }
        });

        CardView yahooCard = view.findViewById(ResourceIds2.yahooCard);
        new AlphaTouchListener(yahooCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithYahoo(4);
                }
                return false;
            }
        });

        CardView oneTapCard = view.findViewById(ResourceIds2.oneTapCard);
        // When this check returns true, the card is hidden and never gets a listener.
        if (!AppUtils.isBooleanResourceTrue(getActivity())) {
            new AlphaTouchListener(oneTapCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (getActivity() != null) {
                        ((AuthActivity) getActivity()).signInWithGoogleCredential(4);
                    }
                    return false;
                }
            });
        } else {
            oneTapCard.setVisibility(View.GONE);
        }

        CardView appleCard = view.findViewById(ResourceIds2.appleCard);
        new AlphaTouchListener(appleCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithApple(4);
                }
                return false;
            }
        });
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

    private boolean onRegisterClicked(@NonNull View view) {
        openRegisterFragment();
        return false;
    }

    private void goBack() {
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
    }

    /**
     * Skipped when the fragment is detached or the activity is finishing. RegisterFragment is
     * added over this fragment under the register tag, which the onDestroyView of both fragments
     * looks up. commitAllowingStateLoss lets the commit proceed after state is saved, though the
     * change can then be lost on restore.
     */
    public void openRegisterFragment() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
        transaction.add(ResourceIds2.fragmentContainer, new RegisterFragment(), "performance_register_fragment_tag").commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only on an orientation change. The root view is cleared, and a new layout is
        // inflated, rebound and added back. An ignored NullPointerException still lets orientation
        // update.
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
        View view = inflater.inflate(ResourceIds3.signUpOptionsLayout, container, false);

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

        // showBottomNavigation runs only when neither the sign-in tag nor the register tag finds a
        // fragment, so an open RegisterFragment keeps it from being called.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag") == null
                && getActivity().getSupportFragmentManager().findFragmentByTag("performance_register_fragment_tag") == null) {
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    /**
     * Sticky, so an event posted before onResume registers is still delivered, on the main thread.
     * Only type 2 acts, by passing this fragment to AppUtils.replaceFragment.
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
        // The isRegistered check keeps repeated resumes from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, non-sticky events are missed until the next resume registers again.
        EventBus.getDefault().unregister(this);
    }

}
