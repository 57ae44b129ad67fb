/*
 * Shows the registration step of onboarding: a continue button, an e-mail option, several
 * third-party sign-in buttons and a terms line with clickable links. setupButtons wires the
 * buttons each time the fragment starts and again after a configuration change rebuilds the
 * layout. Sign-in buttons call into the hosting AuthActivity with the argument 1, while the
 * continue and e-mail buttons report an action number to stepListener. The fragment listens on the
 * default EventBus between onResume and onStop, and an ActionEvent of type 2 makes it pick the
 * next action from the premium state and the setting value.
 */
package onboarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvotix.R;

import base.BaseFragment;
import base.OnboardingStep;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;

import events.ActionEvent;

import app.integrity.AlphaTouchListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterOnboardingFragment extends BaseFragment {

    /**
     * Reassigned by onCreateView and by onConfigurationChanged; setupButtons reads whichever tree
     * is current.
     */
    public View rootView;

    private void setupButtons() {
        View nextButton = rootView.findViewById(R.id.btnNext);
        new AlphaTouchListener(nextButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                int nAction;
                // A setting value of 1 selects 12, any other value 15.
                if (AppUtils.getSettingValue(getActivity()) == 1) {
                    nAction = 12;
                } else {
                    nAction = 15;
                }

                stepListener.onAction(nAction);
                return false;
            }
        });


        TextView tvTerms = (TextView) rootView.findViewById(R.id.register_tv_email_and_terms);
        String terms = "<a href=\"https://www.languageapp.example/eula/\">" + "Terms" + "</a>";
        String privacy = "<a href=\"https://www.languageapp.example/privacy-policy/\">" + "Privacy Policy." + "</a>";
        // The format string receives the two anchor tags and an escaped ampersand, which the HTML
        // parser turns back into a plain "&"; flag 0 is the legacy parsing mode.
        Spanned spanned = Html.fromHtml(getString(R.string.text_already_have_account, terms, privacy, "&amp;"), 0);

        // Without LinkMovementMethod the anchors would render as links but not respond to taps.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setLinkTextColor(ContextCompat.getColorStateList(getActivity(), R.color.link_color));
        tvTerms.setText(spanned);

        View google = rootView.findViewById(R.id.registerGoogleButton);
        new AlphaTouchListener(google, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                // Each sign-in button checks getActivity for null and then casts it to
                // AuthActivity, so the host has to be that activity.
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).launchGoogleSignIn(1);
                }
                return false;
            }
        });

        // Register Email
        View email = rootView.findViewById(R.id._register_emailButton);
        // Same pattern as the next button, with the pair 18 and 20 (the e-mail form).
        new AlphaTouchListener(email, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                int nAction;
                if (AppUtils.getSettingValue(getActivity()) == 1) {
                    nAction = 18;
                } else {
                    nAction = 20;
                }

                stepListener.onAction(nAction);
                return false;
            }
        });

        // Register Facebook
        View facebook = rootView.findViewById(R.id.registerButtonFacebook);
        new AlphaTouchListener(facebook, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithFacebookRequest(1);
                }
                return false;
            }
        });

        // Microsoft
        View microsoft = rootView.findViewById(R.id.registerMicrosoftButton);
        new AlphaTouchListener(microsoft, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithMicrosoft(1);
                }
                return false;
            }
        });

        // Yahoo
        View yahoo = rootView.findViewById(R.id.registerYahooButton);
        new AlphaTouchListener(yahoo, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithYahoo(1);
                }
                return false;
            }
        });

        // Select Account
        View selectAccount = rootView.findViewById(R.id.registerGoogleCredentialButton);
        // The account-picker button is wired only when the boolean resource check is false;
        // otherwise it is hidden with GONE and takes no space.
        if (!AppUtils.isBooleanResourceTrue(getActivity())) {
            new AlphaTouchListener(selectAccount, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View button) {
                    if (getActivity() != null) {
                        ((AuthActivity) getActivity()).signInWithGoogleCredential(1);
                    }
                    return false;
                }
            });
        } else {
            selectAccount.setVisibility(View.GONE);
        }

        // Apple
        View applebutton = rootView.findViewById(R.id.registerButtonApple);
        new AlphaTouchListener(applebutton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View button) {
                if (getActivity() != null) {
                    ((AuthActivity) getActivity()).signInWithApple(1);
                }
                return false;
            }
        });
    }

    @Override
    public void setupStep() {
        // Unlike the reminder step, no button listener is attached, so this page advances only
        // through its own buttons and the event handler.
        OnboardingStep step = new OnboardingStep("onb_register", -100, -100, null, null);
        stepListener.onStepReady(step);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null pointer during the rebuild is swallowed and leaves the container as it is at that
        // moment, possibly already emptied.
        try {
            // Rebuilds the layout in place inside the fragment's root: old children are dropped,
            // onCreateView inflates a fresh tree and reassigns rootView, and setupButtons has to
            // run on that new tree, or its buttons would have no listeners.
            ViewGroup viewGroup = (ViewGroup) getView();
            if (viewGroup != null) {
                if (getActivity() != null) {
                    viewGroup.removeAllViewsInLayout();
                    rootView = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
                    if (rootView != null) {
                        setupButtons();
                        viewGroup.addView(rootView);
                    }
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auth_activity_page_fragment_register, container, false);
        return rootView;
    }

    /**
     * Delivered on the main thread, so stepListener is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent eventData) {
        if (eventData != null) {
            switch (eventData.getType()) {
                case 2:
                    // Premium users get 20 or 22, others 21 or 23, with a setting value of 1
                    // choosing the lower number of each pair; event types other than 2 are
                    // ignored.
                    if ((getActivity() != null && ((AuthActivity) getActivity()).isPremiumUser())) {
                        if (AppUtils.getSettingValue(getActivity()) == 1) {
                            stepListener.onAction(20);
                        } else {
                            stepListener.onAction(22);
                        }
                    } else {
                        if (AppUtils.getSettingValue(getActivity()) == 1) {
                            stepListener.onAction(21);
                        } else {
                            stepListener.onAction(23);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard is needed because EventBus throws when the same subscriber registers twice,
        // and onResume can run again after a pause without an onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, after onCreateView has set rootView, so the buttons are wired
        // whenever the page becomes visible.
        setupButtons();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onResume; events posted while the page is stopped are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
