package onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norvotix.utils.BillingManager;
import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;

import base.BaseFragment;
import base.OnboardingStep;

import offers.LifetimeDiscountOffers;

/**
 * Fragment responsible for displaying subscription plans and pricing options during onboarding.
 */
public class PlansFragment extends BaseFragment {

    /* =================== Navigation =================== */

    /**
     * Registers this screen in the onboarding flow.
     */
    @Override
    public void createStep() {
        // The hint value depends only on whether the setting value is 1.
        int hints = AppUtils.getSettingValue(getActivity()) == 1 ? 140 : 330;

        OnboardingStep step = new OnboardingStep(
                "onb_offer",
                R.color.new_fren_offer_background,
                AppPreferences.getHardPayValue(getActivity()) == 1 ? -1 : R.drawable.bg_new_fren_screen_header,
                hints,
                null,
                null
        );

        step.setFullScreen(true);
        // Unlike OfferFragment's step, this step is marked skippable.
        step.setSkippable();
        listener.showStep(step);
    }

    /* =================== Inflate =================== */

    /**
     * Inflates the layout for plans & pricing screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_fren_plans_onboarding, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Save the progress to the preferences so the flow can be resumed later from the correct screen
        AppPreferences.setLastVisitedOnboarding(getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 4 : 10);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every binding below reads resources and repository data through the context. A detached
        // fragment leaves the view unbound.
        if (getContext() != null) { // Ensure the fragment is currently attached to an Activity to safely access resources

            // Locate the three subscription plan cards in the inflated XML view
            View cardOne = view.findViewById(R.id.onboarding_offer_option_plan_1);
            View cardTwo = view.findViewById(R.id.onboarding_offer_option_plan_2);
            View cardThree = view.findViewById(R.id.onboarding_offer_option_plan_all);

            // Populate the pricing details for the top cards
            bindPrice(view);
            // This expects the repository to already hold details for the subscription id, because
            // the getPlan chain has no null checks.
            bindPlanPrices(view);
            bindTitle(view);

            // Add user interactivity to the "Terms of Use" and "Privacy Policy" labels
            View termsView = view.findViewById(R.id.onboarding_offer_terms_text);
            View policyView = view.findViewById(R.id.onboarding_offer_policy_text);

            // Default to card 2 as selected when the screen loads
            bindCard(view, 2);

            // Hide the info section when the selected language has no descriptor
            if (!AppUtils.hasLanguageDescriptor(getContext(), AppUtils.getLanguageId(getContext()))) {
                // The section is removed from layout (GONE) rather than hidden.
                view.findViewById(R.id.onboarding_plans_info).setVisibility(View.GONE);
            }

            // Adjust background colors and text content based on which card the user selects
            new AlphaTouchListener(cardOne, false).setTouchFilter(v -> {
                bindCard(view, 1);
                return false;
            });

            new AlphaTouchListener(cardTwo, false).setTouchFilter(v -> {
                bindCard(view, 2);
                return false;
            });

            new AlphaTouchListener(cardThree, false).setTouchFilter(v -> {
                bindCard(view, 3);
                return false;
            });

            // Set up navigation listeners
            new AlphaTouchListener(termsView, true).setTouchFilter(v -> {
                // A failure to open the page, such as no browser being available, is swallowed and
                // the tap does nothing.
                try {
                    // Open the document in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.languageapp.example/terms")));
                } catch (Exception ignore) {
                }
                return false;
            });

            new AlphaTouchListener(policyView, true).setTouchFilter(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.languageapp.example/privacy")));
                } catch (Exception ignore) {
                }
                return false;
            });
        }
    }

    /**
     * Displays the title of the current discount offer.
     */
    public final void bindTitle(View view) {

        TextView titleView = view.findViewById(R.id.onboarding_offer_content_title);
        // Access the BillingManager to show the currently available discount offerings
        LifetimeDiscountOffers offers = BillingManager.getInstance(getContext()).getDiscountOffers();

        // Ensure the offers object exists before attempting to pull data from it
        if (offers != null && offers.getPlan() != null) {

            Plan plan = offers.getPlan();
            titleView.setText(plan.getDefaultPlan().getTitle());
        }
    }

    /**
     * Displays the price of the lifetime product.
     */
    public final void bindPrice(View view) {

        TextView titleView = view.findViewById(R.id.onboarding_offer_unlock_all_title);

        // Hardcoded product subscription ID
        String productId = "com.fel.one.subscription";
        // The chain has no null checks, so details for this id must already be loaded in the
        // repository.
        Plan.BillingProduct lifetimeProduct = BillingManager.getInstance(getContext())
                .getProductDetails(productId)
                .getPlan()
                .getLifetimeProduct();
        titleView.setText(getResources().getString(R.string.onb_plans_unlock_all_text,
                AppUtils.getPriceTotal(getContext(),
                        lifetimeProduct.getCurrencyCode(),
                        lifetimeProduct.getPriceMicros())
        ));
    }

    /**
     * Calculates and displays monthly cost and discount percentage.
     */
    public final void bindPlanPrices(View view) {
        // Locate UI components for price and badge visibility
        View promoBadge = view.findViewById(R.id.onboarding_offer_discount);
        TextView planPriceView = view.findViewById(R.id.onboarding_offer_plan_price);
        TextViewCustom browserView = view.findViewById(R.id.onboarding_offer_title);
        String productId = "com.fel.one.subscription";
        // Retrieve subscription details and determine if the user qualifies for a promotional offer
        Plan planProduct = BillingManager.getInstance(getContext()).getProductDetails(productId).getPlan();
        // Eligibility decides both which price is shown and whether the promo badge appears.
        boolean hasOfferAccess = AppPreferences.isOfferEligible(getContext(), planProduct.getOfferProduct());
        // Determine which specific price should be shown (Standard vs. Special Offer)
        Plan.BillingProduct activeProduct = hasOfferAccess ? planProduct.getOfferProduct() : planProduct.getRegularProduct();
        Plan.BillingProduct lifetimeProduct = planProduct.getLifetimeProduct();
        // Percentage saved: a twelfth of the active price against the lifetime price, rounded to a multiple of 5
        int discountPercentage = 100 - Math.round(((activeProduct.getPriceMicros() / 1000000f) / 12 / ((lifetimeProduct.getPriceMicros() / 1000000f)) * 100) / 5) * 5;

        planPriceView.setText(getResources().getString(R.string.onb_plans_plan_text,
                AppUtils.getPriceTotal(getContext(),
                        activeProduct.getCurrencyCode(),
                        activeProduct.getPriceMicros())
        ));
        // Output format: "[Percentage]%"
        browserView.setText(getResources().getString(R.string.onb_plans_offer_text,
                new StringBuilder().append(discountPercentage).append("%").toString())
        );

        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
        // eligible and non-eligible users.
        promoBadge.setVisibility(hasOfferAccess ?
                View.VISIBLE :
                View.INVISIBLE);
    }

    /**
     * Dynamically updates card styling and title based on selection.
     * @param cardSelected Logical index of the selected card (1, 2 or 3).
     */
    public final void bindCard(View view, final int cardSelected) {
        // Each call re-reads drawables and repository data, so a detached fragment exits before
        // touching views.
        if (getContext() == null) return;

        View planJoin, premiumTitle, allHeaderTitle;
        planJoin = (ConstraintLayout) view.findViewById(R.id.onboarding_offer_option_plan_1);
        premiumTitle = (ConstraintLayout) view.findViewById(R.id.onboarding_offer_option_plan_2);
        allHeaderTitle = (ConstraintLayout) view.findViewById(R.id.onboarding_offer_option_plan_all);
        // Title of the call-to-action button
        View actionContainer = view.findViewById(R.id.onboarding_offer_join);
        TextViewCustom actionTitle = (TextViewCustom) actionContainer.findViewById(R.id.onboarding_offer_join_title);

        // Reset all cards to the unselected background
        planJoin.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_plan_card));
        premiumTitle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_plan_card));
        allHeaderTitle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_plan_card));
        // Whether the free trial applies; decides which product card 2 buys
        boolean requiredOffer = AppPreferences.isPurchaseAvailable(getContext(), "com.fel.one.subscription", "freetrial");

        switch (cardSelected) {
            case 1:
                planJoin.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_plan_card_selected));
                actionTitle.setText(getResources().getString(R.string.onb_plans_cta));
                break;
            case 2:
                Plan productDetails = BillingManager.getInstance(getContext()).getProductDetails("com.fel.one.subscription").getPlan();

                premiumTitle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_plan_card_selected));
                // Button text describes the offer product
                actionTitle.setText(AppUtils.getPremiumMessage(getContext(), productDetails.getOfferProduct()));
                break;
            case 3:
                allHeaderTitle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_plan_card_selected));
                actionTitle.setText(getResources().getString(R.string.onb_plans_cta));
                break;
        }

        // Buy the product of the selected card when the button is tapped
        new AlphaTouchListener(actionTitle, true).setTouchFilter(v -> {
            // Each bindCard call sets a new touch filter on the button, so the card passed in the
            // latest call decides what gets bought.
            switch (cardSelected) {
                case 1:
                    Plan.BillingProduct lifetimeProduct = BillingManager.getInstance(getContext())
                            .getProductDetails(true ?
                                    "com.fel.one.subscription" :
                                    "com.fel.all.subscription")
                            .getPlan()
                            .getLifetimeProduct();
                    purchaseProduct(v, lifetimeProduct);
                    break;
                case 2:
                    Plan activePlan = BillingManager.getInstance(getContext())
                            .getProductDetails(true ?
                                    "com.fel.one.subscription" :
                                    "com.fel.all.subscription")
                            .getPlan();
                    // The trial flag read at selection time picks the offer product or the regular
                    // product.
                    purchaseProduct(v, requiredOffer ?
                            activePlan.getOfferProduct() :
                            activePlan.getRegularProduct()
                    );
                    break;
                case 3:
                    // The condition is the constant true, so the discount offers are always used,
                    // and they must be non-null here.
                    LifetimeDiscountOffers plansOffer = true ?
                            BillingManager.getInstance(getContext()).getDiscountOffers() :
                            BillingManager.getInstance(getContext()).getDefaultOffers();

                    purchaseSubscription(v, plansOffer.getPlan());
                    break;
            }
            return false;
        });
    }

    public final void navigateToNext() {
        listener.openScreen(AppUtils.getSettingValue(getActivity()) == 1 ?
                7
                : 13);
    }

    /**
     * Triggers the purchase flow for subscriptions and manages UI transparency.
     */
    public final void purchaseSubscription(View cardView, Plan plan) {
        // The tapped view is dimmed while the purchase runs. Both the success and error callbacks
        // restore full opacity.
        if (cardView != null) cardView.setAlpha(0.5f);

        BillingManager billing = BillingManager.getInstance(getContext());
        // Subscriptions go through signInForPurchase with a whole Plan, while single products use
        // signInAndBuy.
        billing.signInForPurchase(getActivity(), plan);
        billing.setPurchaseCallback(new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchase(Purchase purchase) {
                if (cardView != null) cardView.setAlpha(1f);
                navigateToNext();
            }

            @Override
            public void onBillingError(a_2 billingResult) {
                if (cardView != null) cardView.setAlpha(1f);
                // Response code 1: the user cancelled
                if (getContext() != null && billingResult.getResponseCode() != 1) {
                    new MessageDialog().showDialog(getContext(), getResources().getString(R.string.dialog_title_oper_result), getResources().getString(R.string.dialog_message_purchase_response, billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Triggers the purchase flow for single products and manages UI transparency.
     */
    public final void purchaseProduct(View cardView, Plan.BillingProduct plan) {
        // The view is dimmed until either callback restores it.
        if (cardView != null) cardView.setAlpha(.5f);

        com.norvotix.utils.BillingManager billing = com.norvotix.utils.BillingManager.getInstance(getContext());
        billing.signInAndBuy(getActivity(), plan);
        billing.setPurchaseCallback(new com.norvotix.utils.BillingManager.PurchaseCallback() {
            @Override
            public void onPurchase(Purchase purchase) {
                if (cardView != null) cardView.setAlpha(1f);
                navigateToNext();
            }

            @Override
            public void onBillingError(a_2 billingResult) {
                if (cardView != null) cardView.setAlpha(1f);
                // Response code 1 is the user cancelling, so no dialog is shown for it.
                if (getContext() != null && billingResult.getResponseCode() != 1) {
                    new MessageDialog().showDialog(getContext(), getResources().getString(R.string.dialog_title_oper_result), getResources().getString(R.string.dialog_message_purchase_response, billingResult.getDebugMessage()));
                }
            }
        });
    }
}
