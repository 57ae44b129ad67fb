/*
 * Onboarding step that shows a subscription offer next to the current plan's struck-through price.
 * On the first resume it registers a subscription callback with BillingManager and starts the
 * query. Results are handled on the UI thread: the plans are read from the first product, then
 * populateViews fills the view saved in onViewCreated. Tapping the offer starts a purchase, and
 * OfferPurchaseCallback reports success back through navigateAfterPurchase. The plan fields are
 * shared by these callbacks and stay unset until the query returns.
 */
package onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import base.BaseFragment;
import base.OnboardingStep;

import billing.ProductDetails;

public class OfferStepFragment extends BaseFragment {

    private Plan.BillingProduct currentPlan;
    /**
     * Set by the subscription callback; populateViews and onPurchaseClicked read it, so both rely
     * on the load having completed first.
     */
    private Plan.BillingProduct offerPlan;
    /**
     * Month count of the yearly product, passed as the period for both per-month prices even when
     * the offer is six months.
     */
    private int planMonths;
    /**
     * Keeps the query to one per fragment instance; it stays true even if the query reports an
     * error.
     */
    private boolean subscriptionQueried = false;
    private View rootView;

    @Override
    public void onNextClicked() {
        int nextOnboardingId;
        final boolean isEnglish = AppUtils.getSettingValue(getActivity()) == 1;

        // A hard-pay value of 1 gives -1 as the step's second argument; otherwise the
        // offer_step_next drawable id is used.
        if (AppPreferences.getHardPayValue(getActivity()) == 1) {
            nextOnboardingId = -1;
        } else {
            nextOnboardingId = R.drawable.offer_step_next;
        }

        OnboardingStep onboardingStep = new OnboardingStep(
                "onb_offer",
                nextOnboardingId,
                isEnglish ? 140 : 330,
                null,
                null);

        // Marked skippable before openStep receives it.
        onboardingStep.setSkippable(true);
        listener.openStep(onboardingStep);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_offer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because populateViews runs later from the billing callback, which has no view of
        // its own.
        this.rootView = view;
        // The back button and skip text are hidden only when the layout contains them.
        View skip = view.findViewById(R.id.button_back);
        if (skip != null) {
            skip.setVisibility(View.GONE);
        }
        View skipText = view.findViewById(R.id.skipText);
        if (skipText != null) {
            skipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!subscriptionQueried) {
            loadSubscriptionPlans();
            subscriptionQueried = true;
        }
        // Recorded on every resume, not just the first: 4 when the setting value is 1, otherwise
        // 10.
        AppPreferences.setLastVisitedOnboarding(getActivity(),
                AppUtils.getSettingValue(getActivity()) == 1 ? 4 : 10);
    }

    private void loadSubscriptionPlans() {
        BillingManager billingManager = BillingManager.getInstance(getActivity());
        billingManager.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
            @Override
            public void onLoaded(final ArrayList list) {
                // Results can arrive after the screen is gone; the early return keeps them from
                // touching a finishing activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Moves to the UI thread, since handleSubscriptions ends by changing views.
                getActivity().runOnUiThread(() -> handleSubscriptions(list));
            }

            private void handleSubscriptions(ArrayList list) {
                currentPlan = ((ProductDetails) list.get(0)).getPlan().getCurrentProduct();
                String onboardingOffer = AppPreferences.getNewOnBoardingOffer(getActivity());
                // An offer preference of "m12d30", compared case-insensitively, uses the yearly
                // product as the offer; any other value uses the dedicated offer product.
                offerPlan = onboardingOffer.equalsIgnoreCase("m12d30")
                        ? ((ProductDetails) list.get(0)).getPlan().getYearlyProduct()
                        : ((ProductDetails) list.get(0)).getPlan().getOfferProduct();
                planMonths = ((ProductDetails) list.get(0)).getPlan().getYearlyProduct().getMonths();
                populateViews(rootView);
            }

            @Override
            public void onError(String message) {
            }
        });
        // Queries a single subscription id, with 0 as the second argument.
        billingManager.initSubscriptionsBilling(
                new ArrayList<>(Collections.singleton("com.fel.one.subscription")), 0);
    }

    private void populateViews(View container) {
        // Returns without filling any view when the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        // Fixed count formatted with the default locale's grouping, so 6000 may appear as "6,000".
        final long adsRemovedCount = 6000;
        ((TextView) container.findViewById(R.id.offerAdsRemovedText)).setText(
                getString(R.string.onboarding_offer_ads_removed,
                        NumberFormat.getInstance().format(adsRemovedCount)));

        TextView rightTopValue = container.findViewById(R.id.rightTopValue);
        SpannableString oldPrice = null;
        // The strikethrough spans the whole formatted price. If formatting throws, oldPrice stays
        // null and rightTopValue keeps its layout text.
        try {
            oldPrice = new SpannableString(AppUtils.getPricePerPeriod(
                    getActivity(),
                    currentPlan.getCurrencyCode(),
                    currentPlan.getPriceMicros(),
                    1));
            oldPrice.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }
        if (oldPrice != null) {
            rightTopValue.setText(oldPrice);
        }

        ((TextView) container.findViewById(R.id.leftBottomValue)).setText(offerPlan.getLabel());
        ((TextView) container.findViewById(R.id.leftBottomSubValue)).setText("/" +
                getResources().getString(offerPlan.getMonths() == 6 ? R.string.half_year : R.string.one_year));

        TextView rightBottomValue = (TextView) container.findViewById(R.id.rightBottomValue);
        // Only a positive result is shown, e.g. 40 becomes "-40%"; zero or a negative value leaves
        // the view as laid out.
        int discountPercent = AppUtils.calculateSubsDiscount(getContext(), currentPlan, offerPlan);
        if (discountPercent > 0) {
            rightBottomValue.setText("-" + discountPercent + "%");
        }

        // Stores the offer id, current time, offer name and discount, whatever sign the discount
        // has.
        AppPreferences.setDeepLinkOffer(getContext(), offerPlan.getOfferId(),
                AppUtils.getTrueTimeMillis(), offerPlan.getOfferName(), discountPercent);

        TextView subText = (TextView) container.findViewById(R.id.subText);
        // A period code of "p6m" picks the half-year string. Both per-month prices are computed
        // with planMonths as the period.
        subText.setText(getResources().getString(
                offerPlan.getPeriodCode().equalsIgnoreCase("p6m")
                        ? R.string.personal_offer_button_and_price_half_year
                        : R.string.personal_offer_button_and_price_one_year,
                AppUtils.getPricePerMonth(getActivity(),
                        offerPlan.getCurrencyCode(), offerPlan.getPriceMicros(), planMonths),
                AppUtils.getPricePerMonth(getActivity(),
                        currentPlan.getCurrencyCode(), currentPlan.getPriceMicros(), planMonths)));

        // The same filter is set on the button text and on the button itself, so a tap on either
        // starts the purchase.
        AlphaTouchListener.TouchFilter filter = this::onPurchaseClicked;
        TextView buttonText = (TextView) container.findViewById(R.id.offer_button_text);
        buttonText.setText(AppUtils.getPremiumMessage(getContext(), offerPlan));
        new AlphaTouchListener(buttonText, true).setTouchFilter(filter);
        new AlphaTouchListener(container.findViewById(R.id.offer_button), true).setTouchFilter(filter);
    }

    /**
     * Restores the tapped view's opacity and starts sign-in and purchase of the offer plan. It
     * passes the view to the callback so opacity is reset again on either outcome, and returns
     * false to the touch filter.
     */
    public final boolean onPurchaseClicked(View view) {
        if (view != null) {
            view.setAlpha(1f);
        }
        BillingManager billingManager = BillingManager.getInstance(getContext());
        billingManager.signInAndBuy(getActivity(), offerPlan);
        billingManager.setPurchaseCallback(new OfferPurchaseCallback(this, view));
        return false;
    }

    public final void navigateAfterPurchase() {
        // 7 when the setting value is 1, otherwise 13.
        listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
    }
}
