/*
 * Runs a tap-driven premium introduction that can end in a subscription purchase. The step field
 * works as a state machine. Each tap on the title reads step, plays an exit animation and calls
 * the matching show method. That method sets step to 0 while its delayed animations run, then to
 * the next value (2, 3 or 4), so taps during a transition do nothing. At step 4, with an offer
 * available and no active subscription, a tap starts a purchase, and success replaces this
 * fragment with a DashboardToolsFragment.
 */
package dashboard;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.billingclient.api.Purchase;
import com.norvotix.R;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;

import androidx.core.content.ContextCompat;

import tracing.PerformanceTracer;

import app.view.AsyncViewInflater;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import app.offer.PreferenceHelper;

import events.DashboardEvent;

public class PremiumIntroFragment extends Fragment {

    /**
     * Current intro step: 1 at the start, 0 while a transition runs, then 2, 3 and 4. Each animate
     * and show method checks it before acting.
     */
    public int step = 1;
    /**
     * Base duration in ms for the transitions. Staggers use delayMs / 8 = 50 ms per child, and
     * quick moves use delayMs / 3 = 133 ms.
     */
    public final long delayMs = 400;
    /**
     * The offer check, the purchase and the summary texts all read these product details.
     */
    public Plan.BillingProduct subscriptionInfo;
    /**
     * Holds the animations-enabled preference, not purchase state. When it is false, entrance and
     * rocket motion are skipped and Lottie playback is stopped.
     */
    public boolean isPremium;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_premium_intro, group, false);
    }

    @Override
    public void onDestroy() {
        // The orientation is locked before super.onDestroy, while getActivity still returns the
        // host.
        if (getActivity() != null) {
            AppUtils.lockOrientation(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().logScreenView(getActivity(), "dashboard_tools");
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Back dismisses the intro when the key is released. The listener always returns
            // false, so the event is not consumed.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissHost();
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void dismissHost() {
        AppUtils.replaceFragmentWithTransition(getActivity(), PremiumIntroFragment.this);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        Trace myTrace = PerformanceTracer.startTrace("ReviewFragment");
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            isPremium = AppPreferences.isAnimationsEnabled(getActivity());

            // Portrait is forced only when the orientation resource is not already portrait.
            if (getResources().getInteger(R.integer.orientation) != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                AppUtils.applyOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // This chain is dereferenced without null checks. The product must already be known to
            // BillingManager when the view is created.
            subscriptionInfo = BillingManager.getInstance(getActivity()).getProduct("com.fel.one.subscription").getDetails().toProduct();

            final View informationContent = view.findViewById(R.id.center_content);
            final TextViewCustom stepTitle = view.findViewById(R.id.selected_title);
            final LottieAnimationView animation = view.findViewById(R.id.animation_la_view);
            view.findViewById(R.id.top_ll_content).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.premium_intro_background));

            // Each view first jumps off position with a zero-duration animation, then slides back
            // to 0. The title comes from 500 px below and the content from 800 px above, both over
            // delayMs. The Lottie view comes from 1000 px below in 200 ms.
            if (isPremium) {
                stepTitle.animate().translationY((float) 500).setDuration(0).start();
                stepTitle.animate().translationY((float) 0).setDuration(delayMs).setInterpolator(new DecelerateInterpolator()).start();
                informationContent.animate().translationY((float) -800).setDuration(0).start();
                informationContent.animate().translationY((float) 0).setDuration(delayMs).setInterpolator(new DecelerateInterpolator()).start();
                animation.animate().translationY((float) 1000).setDuration(0).start();
                animation.animate().translationY((float) 0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            } else {
                animation.setRepeatCount(0);
                animation.cancelAnimation();
            }

            // Each tap on the title advances the intro by one step
            new AlphaTouchListener(stepTitle, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View clicked) {
                    // Every animate method checks step before its paired show method sets step to
                    // 0, so swapping the two calls would skip the exit animation. Step 0 matches
                    // no branch, so taps during a transition are dropped.
                    if (step == 1) {
                        animateRocket(view);

                        beginTransition(view);
                    } else {
                        // Eligibility picks the purchase step's title and decides whether steps 3
                        // and 4 go on with the intro.
                        boolean isOfferAvailable = AppPreferences.isOfferEligible(getActivity(), subscriptionInfo);

                        if (step == 2) {
                            animateStepTwo(view);

                            showPurchaseStep(view, isOfferAvailable);
                        } else if (step == 3 && isOfferAvailable) {
                            animateStepThree(view);

                            showSummaryStep(view);
                        } else if (step == 4 && isOfferAvailable && !BillingManager.getInstance(getActivity()).hasActiveSubscription()) {
                            BillingManager billingManager = new BillingManager(getActivity());
                            billingManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                                @Override
                                public void onPurchase(Purchase purchase) {
                                    if (getActivity() != null) {
                                        // On success this fragment is removed and a
                                        // DashboardToolsFragment is added to content_sv, under a
                                        // tag built from the lessons menu id. The purchase is then
                                        // recorded through PreferenceHelper.
                                        // commitAllowingStateLoss lets the add go ahead even after
                                        // the activity state was saved.
                                        AppUtils.replaceFragmentWithTransition(getActivity(), PremiumIntroFragment.this);

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        DashboardToolsFragment premium = new DashboardToolsFragment();
                                        fragmentManager.beginTransaction().add(R.id.content_sv, premium, "dash_bottom_fragment_" + R.id.menu_lessons).commitAllowingStateLoss();
                                        new PreferenceHelper().onPremiumPurchased(getActivity());
                                    }
                                }

                                @Override
                                public void onBillingError(com.android.billingclient.api.a_2 result) {
                                    getActivity();
                                }
                            });
                            billingManager.signInAndBuy(getActivity(), subscriptionInfo);
                        } else if (step == 3 || step == 4) {
                            EventBus.getDefault().post(new DashboardEvent(3, 3));
                        }
                    }

                    return false;
                }
            });
        }

        myTrace.stop();
    }

    /**
     * Exit animation for step 1, which does nothing unless step is still 1. With animations on, it
     * plays the rocket asset once, slides the information children up by half the root height in
     * 133 ms, and hides the Lottie view after 1499 ms. Otherwise it only fades the Lottie view out
     * in 150 ms.
     */
    public final void animateRocket(@NonNull final View view) {
        if (getActivity() == null || step != 1)
            return;

        view.findViewById(R.id.top_ll_content).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.premium_rocket_background));

        final LottieAnimationView animation = view.findViewById(R.id.animation_la_view);
        final ConstraintLayout informationContent = view.findViewById(R.id.information_content);
        if (isPremium) {
            animation.setAnimation("rocket2_3x4.json");
            animation.setRepeatCount(0);

            for (int i = 0; i < informationContent.getChildCount(); i++) {
                informationContent.getChildAt(i).animate().translationY(-view.getMeasuredHeight() / 2.0F).setDuration(delayMs / 3).setInterpolator(new AccelerateInterpolator()).start();
            }

            animation.setAnimation("rocket2_3x4.json");
            animation.setRepeatCount(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.setVisibility(View.INVISIBLE);
                }
            }, 1499L);
        } else {
            animation.animate().alpha((float) 0).setDuration(150L).start();
        }

        new StringBuilder().append(animation.getDuration()).append("");
    }

    /**
     * Exit animation for step 2: the Lottie view and the center content rise by the root's full
     * measured height over delayMs, which makes room for the purchase content.
     */
    public final void animateStepTwo(@NonNull final View view) {
        if (getActivity() == null || step != 2)
            return;

        view.findViewById(R.id.top_ll_content).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.premium_intro_background));

        final ConstraintLayout contentLayout = view.findViewById(R.id.center_content);
        view.findViewById(R.id.animation_la_view).animate().translationY((float) -view.getMeasuredHeight()).setDuration(delayMs).setInterpolator(new AccelerateInterpolator()).start();
        contentLayout.animate().translationY((float) -view.getMeasuredHeight()).setDuration(delayMs).setInterpolator(new AccelerateInterpolator()).start();
    }

    /**
     * Exit animation for step 3: the separator children inflated by showPurchaseStep rise out in a
     * stagger, child i starting after i * 50 ms, so the third child (i = 2) starts after 100 ms.
     * The method returns early if that layout is absent or empty.
     */
    public final void animateStepThree(@NonNull final View view) {
        if (getActivity() == null || step != 3)
            return;

        final ConstraintLayout contentLayout = view.findViewById(R.id.separator);
        if (contentLayout == null || contentLayout.getChildCount() <= 0)
            return;

        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            contentLayout.getChildAt(i).animate().translationY((float) -view.getMeasuredHeight()).setInterpolator(new AccelerateInterpolator()).setDuration(delayMs).setStartDelay((long) i * delayMs / 8).start();
        }
    }

    /**
     * Slides the title 300 px down and back, taking delayMs each way (800 ms in total). The text
     * is swapped at the midpoint, when the title is furthest down.
     */
    public final void animateTextChange(@NonNull final TextViewCustom stepTitle, @NonNull final String step) {
        if (getActivity() == null)
            return;

        Animation animation = new TranslateAnimation(0, 0, 0, 300);
        animation.setDuration(delayMs);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        stepTitle.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepTitle.setText(step);
            }
        }, delayMs);
    }

    /**
     * Plays the same down-and-back motion on the title and the center content. After delayMs, at
     * the lowest point, showPremiumTools fills in the new content.
     */
    public final void transitionToPremium(@NonNull final View view, @NonNull final String first, @NonNull final String second, @NonNull final LottieAnimationView animation) {
        final View contentLayout = view.findViewById(R.id.center_content);

        final TextViewCustom stepTitle = view.findViewById(R.id.selected_title);
        animateTextChange(stepTitle, first);

        Animation animation1 = new TranslateAnimation(0, 0, 0, view.getMeasuredHeight());
        animation1.setDuration(delayMs);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setRepeatCount(1);
        animation1.setRepeatMode(Animation.REVERSE);
        contentLayout.startAnimation(animation1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPremiumTools(view, second, animation);
            }
        }, delayMs);
    }

    /**
     * Setting step to 2 enables the next tap. The description is then restyled with the second
     * text, and the Lottie view switches to a looping graphic padded 50 dp on each side that
     * slides up from below the root.
     */
    public final void showPremiumTools(@NonNull final View view, @NonNull final String second, @NonNull final LottieAnimationView animation) {
        step = 2;

        final TextViewCustom stepTitle = view.findViewById(R.id.description);
        stepTitle.setNewTextSize(7);
        ConstraintLayout.LayoutParams layoutParamsTitle = (ConstraintLayout.LayoutParams) stepTitle.getLayoutParams();
        layoutParamsTitle.setMargins(0, AppUtils.dpToPixels(20.0F), 0, 0);
        stepTitle.setText(second);

        stepTitle.animate().translationY((float) 0).setDuration(delayMs / 3).setInterpolator(new AccelerateInterpolator()).start();

        animation.setAlpha((float) 1);
        animation.setVisibility(View.VISIBLE);
        animation.setAnimation("premium_tools_graphic.json");
        animation.setRepeatCount(LottieDrawable.INFINITE);
        animation.setPadding(AppUtils.dpToPixels(50.0F), AppUtils.dpToPixels(50.0F), AppUtils.dpToPixels(50.0F), AppUtils.dpToPixels(50.0F));
        animation.animate().translationY((float) view.getMeasuredHeight()).setDuration(0).start();
        animation.animate().translationY((float) 0).setDuration(delayMs).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Step becomes 0 at once so further taps are ignored. transitionToPremium then starts after
     * 1199 ms when animations are on, leaving time for the rocket, or at once otherwise.
     */
    public final void beginTransition(@NonNull final View view) {
        if (getActivity() == null || step != 1)
            return;

        step = 0;

        final LottieAnimationView animation = view.findViewById(R.id.animation_la_view);

        final String premiumTitle = getResources().getString(R.string.premium_promo_cool);
        final String premiumDesc = getResources().getString(R.string.premium_promo_version);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                transitionToPremium(view, premiumTitle, premiumDesc, animation);
            }
        }, isPremium ? 1199L : 0L);
    }

    /**
     * The title switches to the offer text or the expired text depending on eligibility. 180 ms
     * later step becomes 3 and the bonus summary is inflated asynchronously, so step 3 can begin
     * before that layout is attached.
     */
    public final void showPurchaseStep(@NonNull final View view, final boolean isOfferAvailable) {
        if (getActivity() == null || step != 2)
            return;
        step = 0;

        final TextViewCustom stepTitle = view.findViewById(R.id.selected_title);

        final String stepTitleValue = getResources().getString(isOfferAvailable ? R.string.premium_promo_offer : R.string.premium_promo_offer_expired);

        animateTextChange(stepTitle, stepTitleValue);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                step = 3;

                final RelativeLayout fragmentContent = view.findViewById(R.id.top_bottom_separator);

                new AsyncViewInflater(getActivity()).inflate(R.layout.f_premium_intro_bonus_summary, null, new AsyncViewInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull View inflatedView, int resid, @Nullable ViewGroup parent) {
                        // The -1, -1 arguments are MATCH_PARENT for width and height.
                        fragmentContent.addView(inflatedView, -1, -1);

                        final ConstraintLayout separator = fragmentContent.findViewById(R.id.separator);

                        // The first separator child drops in from 300 px above. The other children
                        // rise from below the root, with child i delayed by (i - 1) * 50 ms, so
                        // the second child starts at once.
                        separator.getChildAt(0).animate().translationY((float) -300).setDuration(0).start();
                        separator.getChildAt(0).animate().translationY((float) 0).setInterpolator(new DecelerateInterpolator()).setDuration(delayMs).start();

                        for (int i = 1; i < separator.getChildCount(); i++) {
                            View currentView = separator.getChildAt(i);
                            currentView.animate().translationY((float) view.getMeasuredHeight()).setDuration(0).start();
                            currentView.animate().translationY((float) 0).setInterpolator(new DecelerateInterpolator()).setDuration(delayMs).setStartDelay((long) ((i - 1) * delayMs / 8)).start();
                        }
                    }
                });
            }
        }, 180L);
    }

    /**
     * Moves from step 3 to step 4. After delayMs / 2 = 200 ms it clears bottom_content, inflates
     * the buy summary asynchronously and fills its texts from subscriptionInfo.
     */
    public final void showSummaryStep(@NonNull final View view) {
        if (getActivity() == null || step != 3)
            return;
        step = 0;

        final TextViewCustom stepTitle = view.findViewById(R.id.selected_title);

        final String stepTitleValue = getResources().getString(R.string.premium_summary_title);

        animateTextChange(stepTitle, stepTitleValue);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                step = 4;

                final RelativeLayout fragmentContent = view.findViewById(R.id.bottom_content);
                fragmentContent.removeAllViews();

                new AsyncViewInflater(getActivity()).inflate(R.layout.f_premium_intro_buy_summary, null, new AsyncViewInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(@NonNull View inflatedView, int resid, @Nullable ViewGroup parent) {
                        fragmentContent.addView(inflatedView, -1, -1);

                        final TextView purchaseTitle = inflatedView.findViewById(R.id.summary_bottom_title);
                        final TextView purchaseValue = inflatedView.findViewById(R.id.summary_bottom_value);
                        final TextView purchaseDate = inflatedView.findViewById(R.id.summary_bottom_date);
                        final LottieAnimationView animation = inflatedView.findViewById(R.id.summary_bottom_animation);

                        // For the footer, 7 trial days add 7 * 86400000 = 604800000 ms to the
                        // current time before the date is formatted as month and day. The long
                        // literal keeps that product in long arithmetic.
                        purchaseTitle.setText(getResources().getString(R.string.premium_summary_header, String.valueOf(subscriptionInfo.getTrialDays())));
                        purchaseValue.setText(getResources().getString(R.string.premium_summary_content, String.valueOf(subscriptionInfo.getTrialDays()), String.valueOf(subscriptionInfo.getPrice()), String.valueOf(subscriptionInfo.getBillingPeriod())));
                        // Trial end date: now plus the trial days in milliseconds
                        purchaseDate.setText(getResources().getString(R.string.premium_summary_footer, AppUtils.formatDate(AppUtils.getTrueTimeMillis() + subscriptionInfo.getTrialDays() * 86400000L, "MMMM dd")));

                        // With animations off, the summary's Lottie view is stopped the same way
                        // as in onViewCreated.
                        if (!isPremium) {
                            animation.setRepeatCount(0);
                            animation.cancelAnimation();
                        }

                        // These casts need the inflated root to be a ConstraintLayout and the
                        // regards view to be a LinearLayout. Children rise from below the root
                        // staggered by i * 50 ms, and children of the regards row add k * 50 ms
                        // more, so i = 4, k = 1 starts at 250 ms.
                        for (int i = 0; i < ((ConstraintLayout) inflatedView).getChildCount(); i++) {
                            View currentView = ((ConstraintLayout) inflatedView).getChildAt(i);

                            if (currentView.getId() == R.id.summary_bottom_regards) {
                                for (int k = 0; k < ((LinearLayout) currentView).getChildCount(); k++) {
                                    ((LinearLayout) currentView).getChildAt(k).animate().translationY((float) view.getMeasuredHeight()).setDuration(0).start();
                                    ((LinearLayout) currentView).getChildAt(k).animate().translationY((float) 0).setInterpolator(new DecelerateInterpolator()).setDuration(delayMs).setStartDelay((long) i * delayMs / 8 + (long) k * delayMs / 8).start();
                                }
                            } else {
                                currentView.animate().translationY((float) view.getMeasuredHeight()).setDuration(0).start();
                                currentView.animate().translationY((float) 0).setInterpolator(new DecelerateInterpolator()).setDuration(delayMs).setStartDelay((long) i * delayMs / 8).start();
                            }
                        }
                    }
                });
            }
        }, delayMs / 2);
    }
}
