/*
 * Shows a subscription offer during onboarding: first a chooser of two plan cards, then, after
 * Continue, a vertical carousel of plans, with a buy action on the offer container. Product data
 * comes from the shared BillingManager. loadProducts queries two product ids, stores a non-empty
 * result in products, refreshes the cards and reveals Continue, while bindPlanCards fills the
 * cards from details the manager already holds. The selectedPlan field is shared by the option
 * clicks, the carousel callback, updateOfferLayout and getSelectedProduct, which maps it to the
 * product that gets bought. bindViews runs on every freshly inflated layout, both in onViewCreated
 * and when a change of orientation rebuilds the view, and continueClicked decides whether that
 * rebuild shows the chooser or the carousel.
 */
package onboarding;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;
import com.mig35.carousellayoutmanager.CarouselLayoutManager;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;

import billing.ProductDetails;

import app.dialogs.MessageDialog;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import carousel.ItemSelectionHelper;
import carousel.SnapScrollListener;

import base.BaseFragment;
import base.OnboardingStep;


public class SubscriptionOfferFragment extends BaseFragment {
    public View rootView, subscriptionOption, familyOption, offerContainer;
    public TextView headerText, continueButton;
    public TextViewCustom titleText, priceText, priceTextOverlay;
    public ViewPager2 pager;
    /**
     * Set once Continue is tapped and never cleared, so a layout rebuilt after rotation goes
     * straight back to the carousel.
     */
    public boolean continueClicked = false;
    public BillingManager billingManager;
    /**
     * Raw list of ProductDetails from the last successful query; null until onLoaded delivers a
     * non-empty list.
     */
    public ArrayList products;
    /**
     * selectedPlan is -1 when nothing is chosen, and 0 to 3 otherwise as mapped in
     * getSelectedProduct; planType is 1 for a subscription offer and 2 for a family offer;
     * lastOrientation starts at 0.
     */
    public int selectedPlan = -1, planType, lastOrientation;
    /**
     * Chosen once in the range 0 to 2 and then kept, so the title message stays the same while the
     * user switches plans or rotates.
     */
    public int randomIndex = -1;

    @Override
    public void navigateNext() {
        // Offer height is 330, or 140 when the setting value is 1; the image is dropped, passed as
        // -1, when the hard-pay value is 1.
        int offerHeight = 330;
        if (AppUtils.getSettingValue(getActivity()) == 1) {
            offerHeight = 140;
        }

        int offerImage = Drawables.offerImage;
        if (AppPreferences.getHardPayValue(getActivity()) == 1) {
            offerImage = -1;
        }

        OnboardingStep stepOffer = new OnboardingStep("onb_offer", offerImage, offerHeight, null, null);
        // The step is marked skippable before the navigator receives it.
        stepOffer.setSkippable(true);
        navigator.navigateToStep(stepOffer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.subscriptionOffer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateHeader();

        // Products are requested half a second after resume; loadProducts itself returns early if
        // the activity is gone or finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProducts();
            }
        }, 500);

        // Records 4 when the setting value is 1 and 10 otherwise, matching the two step numbers
        // used after a purchase.
        AppPreferences.setLastVisitedOnboarding(
                getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 4 : 10);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConfigLoader configLoader = new ConfigLoader();
        // Any offer type other than "family", compared without regard to case, is treated as type
        // 1.
        planType = configLoader.getOfferType(getActivity()).equalsIgnoreCase("family") ? 2 : 1;

        bindViews(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // lastOrientation starts at 0, so the first orientation change that reaches here always
        // rebuilds the view.
        if (lastOrientation != newConfig.orientation) {
            this.lastOrientation = newConfig.orientation;

            try {
                ViewGroup container = (ViewGroup) getView();

                if (container != null && getActivity() != null) {
                    // The fragment's own root view serves as the container: its children are
                    // dropped and a fresh layout for the new orientation is inflated into it.
                    container.removeAllViewsInLayout();

                    View newView = onCreateView(getActivity().getLayoutInflater(), container, null);

                    if (newView != null) {
                        // Cleared so that the rebuilt option listeners treat the next click,
                        // including the delayed automatic one, as a change of selection.
                        selectedPlan = -1;

                        bindViews(newView);

                        container.addView(newView);
                    }
                }
            } catch (NullPointerException ex) {}
        }
    }

    private void bindViews(View view) {
        this.rootView = view;

        headerText = view.findViewById(ViewIds.headerText);
        updateHeader();

        int languageId = AppUtils.getLanguageId(getActivity());
        // The language block is hidden when no descriptor exists for the current language id.
        if (!AppUtils.hasLanguageDescriptor(getActivity(), languageId)) {
            View languageContentView = view.findViewById(ViewIds.languageContent);

            if (languageContentView != null) {
                languageContentView.setVisibility(View.GONE);
            }
        }

        offerContainer = view.findViewById(ViewIds.offerContainer);
        titleText = offerContainer.findViewById(ViewIds.offerTitle);
        priceText = view.findViewById(ViewIds.priceText);
        priceTextOverlay = view.findViewById(ViewIds.priceTextOverlay);

        // Tapping the offer container starts a purchase of the product that getSelectedProduct
        // derives from selectedPlan; that lookup throws if the product details are not loaded.
        AlphaTouchListener offerClickListener = new AlphaTouchListener(offerContainer, true);
        offerClickListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                Plan.BillingProduct product = getSelectedProduct();
                billingManager.signInAndBuy(getActivity(), product);
                billingManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchase(Purchase purchase) {
                        // A completed purchase jumps to step 7 when the setting value is 1,
                        // otherwise to step 13.
                        navigator.goToStep(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
                    }

                    @Override
                    public void onBillingError(com.android.billingclient.api.a_2 billingResult) {
                        // No dialog appears once the fragment is detached, nor when b() returns 1;
                        // otherwise the message includes the value of a().
                        if (getActivity() != null && billingResult.b() != 1) {
                            MessageDialog msgDialog = new MessageDialog();
                            msgDialog.showDialog(getActivity(),
                                    getResources().getString(Strings.purchaseErrorTitle),
                                    getResources().getString(Strings.purchaseErrorMessage, billingResult.a()));
                        }
                    }

                });

                return false;
            }
        });

        TextView termsLink = view.findViewById(ViewIds.termsLink);
        TextView privacyLink = view.findViewById(ViewIds.privacyLink);

        AlphaTouchListener termsClickListener = new AlphaTouchListener(termsLink, true);
        termsClickListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                try {
                    if (getActivity() != null) {
                        // Opens the terms page through an ACTION_VIEW intent; any exception, such
                        // as no app able to handle the intent, is swallowed.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.language-app.example/terms"));
                        getActivity().startActivity(browserIntent);
                    }
                } catch (Exception ex) {}

                return false;
            }
        });

        AlphaTouchListener privacyClickListener = new AlphaTouchListener(privacyLink, true);
        privacyClickListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                try {
                    if (getActivity() != null) {
                        // Same pattern for the privacy page.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.language-app.example/privacy"));
                        getActivity().startActivity(browserIntent);
                    }
                } catch (Exception ex) {}

                return false;
            }
        });

        continueButton = view.findViewById(ViewIds.continueButton);
        // Continue stays hidden and unclickable until loadProducts receives a non-empty product
        // list.
        continueButton.setVisibility(View.INVISIBLE);
        continueButton.setClickable(false);

        View chooser = view.findViewById(ViewIds.planChooser);
        View carousel = view.findViewById(ViewIds.planCarousel);

        AlphaTouchListener continueClickListener = new AlphaTouchListener(continueButton, true);
        continueClickListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The flag is set before the views swap so that a later rebuild keeps the
                // carousel.
                continueClicked = true;

                chooser.setVisibility(View.GONE);
                carousel.setVisibility(View.VISIBLE);
                setupPagerView();

                return false;
            }
        });

        // The chooser path wires the option cards and loads products; the carousel path relies on
        // products already being set, because setupCarousel returns early without them.
        if (!continueClicked) {
            setupOptionClicks();
        } else {
            chooser.setVisibility(View.GONE);
            carousel.setVisibility(View.VISIBLE);
            setupPagerView();
        }
    }

    private void setupOptionClicks() {
        subscriptionOption = rootView.findViewById(ViewIds.subscriptionOption);

        subscriptionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeat clicks on the option already chosen do nothing, which avoids replaying
                // the animation.
                if (selectedPlan != 0) {
                    animateOption(subscriptionOption, true);
                    animateOption(familyOption, false);

                    selectedPlan = 0;

                    // Offset 0 refreshes the title and price text without touching the margins
                    // that the carousel may have set.
                    resetOfferLayout();
                }
            }
        });

        familyOption = rootView.findViewById(ViewIds.familyOption);

        familyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPlan != 1) {
                    animateOption(familyOption, true);
                    animateOption(subscriptionOption, false);

                    selectedPlan = 1;

                    resetOfferLayout();
                }
            }
        });

        // Half a second later the option that matches planType is clicked, so the chooser opens
        // with one card preselected.
        new Handler().postDelayed(() -> clickSelectedOption(), 500);

        loadProducts();
        // Fills the cards at once from details the BillingManager already holds; updatePlanCards
        // refreshes them when the query returns.
        bindPlanCards();
    }

    private void clickSelectedOption() {
        // planType 1 preselects the subscription card; any other value preselects the family card.
        if (planType == 1) {
            subscriptionOption.callOnClick();
        } else {
            familyOption.callOnClick();
        }
    }

    private void animateOption(View option, boolean selected) {
        // A selected card grows from 0.92 to full size and an unselected one shrinks from full
        // size to 0.92, scaled about its centre.
        float fromTo = selected ? 0.92f : 1f;
        float toFrom = !selected ? 0.92f : 1f;

        ScaleAnimation animation = new ScaleAnimation(
                fromTo, toFrom,
                fromTo, toFrom,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // fillAfter keeps the final scale after the 200 ms animation, since the view's own scale
        // is never changed.
        animation.setFillAfter(true);
        animation.setDuration(200);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Raising the selected card keeps it drawn above its neighbour, which overlaps it
                // once scaled.
                if (selected) {
                    option.bringToFront();
                }

                float alpha = selected ? 1f : 0.5f;

                // option must be a ViewGroup; its children are dimmed to half alpha when
                // unselected and restored to full alpha when selected.
                for (int index = 0; index < ((ViewGroup) option).getChildCount(); index++) {
                    View child = ((ViewGroup) option).getChildAt(index);
                    child.setAlpha(alpha);
                }

                RadioButton radioButton = option.findViewById(ViewIds.optionRadio);
                radioButton.setChecked(selected);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        option.startAnimation(animation);
    }

    private void setupPagerView() {
        pager = rootView.findViewById(ViewIds.plansPager);

        // Posted so that the pager has been measured; setupCarousel derives its padding from
        // getMeasuredHeight, which is 0 before layout.
        pager.post(new Runnable() {
            @Override
            public void run() {
                setupCarousel(pager);
            }
        });
    }

    private void setupCarousel(ViewPager2 pager) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (products == null || products.isEmpty()) {
            return;
        }

        // Relies on the pager's first child being its internal RecyclerView.
        RecyclerView recyclerView = (RecyclerView) pager.getChildAt(0);
        // Top and bottom padding are each 32% of the pager height, for example 320 px on a 1000 px
        // pager, and clipToPadding false lets items scroll through that space.
        int padding = Math.round(pager.getMeasuredHeight() * 0.32f);

        recyclerView.setPadding(0, padding, 0, padding);
        recyclerView.setClipToPadding(false);

        PlansPagerAdapter adapter = new PlansPagerAdapter(getActivity(), products);
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.VERTICAL, true);
        layoutManager.R2(new com.mig35.carousellayoutmanager.a_2(0.15f));
        layoutManager.s2(new CarouselLayoutManager.f_2() {
            @Override
            public void a(int position) {
                // The reported position becomes selectedPlan, so it picks the product through the
                // mapping in getSelectedProduct.
                adapter.updateSelection(position);

                selectedPlan = position;

                // The offset is 20% of the padding, for example 64 px when the padding is 320 px,
                // and it shifts the offer text in updateOfferLayout.
                int offset = Math.round(padding * 0.2f);
                updateOfferLayout(offset);
            }

        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new SnapScrollListener());

        ItemSelectionHelper.attach((recyclerView1, layoutManager1, child) -> {}, recyclerView, layoutManager);
    }

    private void loadProducts() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The manager is a shared instance, so the subscriptions callback set here is on the same
        // object that bindPlanCards and getSelectedProduct read from.
        billingManager = BillingManager.getInstance(getActivity());
        billingManager.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
            @Override
            public void onLoaded(ArrayList subscriptions) {
                // A null or empty result leaves products unchanged and Continue hidden.
                if (subscriptions != null && !subscriptions.isEmpty()) {
                    products = subscriptions;

                    updatePlanCards();

                    // Posted on the button itself, so visibility changes on the UI thread
                    // whichever thread delivered the result.
                    continueButton.post(new Runnable() {
                        @Override
                        public void run() {
                            continueButton.setVisibility(View.VISIBLE);
                            continueButton.setClickable(true);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {}

        });

        ArrayList productIds = new ArrayList();
        productIds.add("com.fel.one.subscription");
        productIds.add("com.fel.one.family");

        // Asks for both product ids, passing 0 as the second argument.
        billingManager.initSubscriptionsBilling(productIds, 0);
    }

    private void resetOfferLayout() {
        updateOfferLayout(0);
    }

    private void updateOfferLayout(int offset) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (randomIndex == -1) {
            // Random().nextInt(3) yields 0, 1 or 2.
            randomIndex = new Random().nextInt(3);
        }

        // Plans 2 and 3 show a fixed title; plans 0 and 1, and -1, get a message built from the
        // product and randomIndex.
        String titleString = isPremiumPlan() ?
                getResources().getString(Strings.planOfferTitle) :
                AppUtils.getPremiumMessageWithIndex(getActivity(), getSelectedProduct(), randomIndex);

        titleText.setText(titleString);

        Plan.BillingProduct product = getSelectedProduct();

        // A non-zero offset moves the price overlay up and the offer container down by the same
        // amount, for example -64 and +64 px. With offset 0 the margins keep whatever values they
        // already had.
        if (offset != 0) {
            ConstraintLayout.LayoutParams priceTextOverlayParameters = (ConstraintLayout.LayoutParams) priceTextOverlay.getLayoutParams();
            priceTextOverlayParameters.topMargin = -offset;
            priceTextOverlay.setLayoutParams(priceTextOverlayParameters);
            priceTextOverlay.bringToFront();

            LinearLayout.LayoutParams containerParameters = (LinearLayout.LayoutParams) offerContainer.getLayoutParams();
            containerParameters.topMargin = offset;
            offerContainer.setLayoutParams(containerParameters);
        }

        // Plans 0 and 1 share the monthly description; other plans without a description keep the current text
        if (product != null && selectedPlan != 0 && selectedPlan != 1) {
            String priceString;

            // Other values above 1 fall through the switch and leave the price text unchanged.
            switch (selectedPlan) {
                case 2:
                    priceString = getActivity().getResources().getString(Strings.yearlyPriceDescription, product.getTitle());
                    priceText.setText(priceString);
                    priceTextOverlay.setText(priceString);
                    break;
                case 3:
                    // The lifetime text takes the product title, a per-month price computed from
                    // the price in micros and the month count, and the month count as text.
                    priceString = getActivity().getResources().getString(Strings.lifetimePriceDescription, product.getTitle(), AppUtils.getPricePerMonth(getActivity(), product.getCurrencyCode(), product.getPriceMicros(), product.getMonths()), String.valueOf(product.getMonths()));
                    priceText.setText(priceString);
                    priceTextOverlay.setText(priceString);
                    break;
            }
        } else if (product != null) {
            // This branch also covers selectedPlan -1, because getSelectedProduct then returns the
            // subscription monthly product.
            String priceString = getActivity().getResources().getString(Strings.monthlyPriceDescription, product.getTitle(), AppUtils.getPricePerMonth(getActivity(), product.getCurrencyCode(), product.getPriceMicros(), product.getMonths()));
            priceText.setText(priceString);
            priceTextOverlay.setText(priceString);
        }
    }

    private void updateHeader() {
        // Guards calls from onResume that may run before bindViews has found the header view.
        if (headerText != null) {
            headerText.setText(AppUtils.getLanguageTitle(getActivity(), AppUtils.getLanguageId(getActivity())));
        }
    }

    private boolean isPremiumPlan() {
        return selectedPlan == 2 || selectedPlan == 3;
    }

    private void bindPlanCards() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Each card is bound only if the manager already holds details for its product id; a
        // missing product leaves that card untouched.
        ProductDetails productDetails = BillingManager.getInstance(getActivity()).getProductDetails("com.fel.one.subscription");

        if (productDetails != null) {
            bindPlanCard(productDetails, subscriptionOption);
        }

        productDetails = BillingManager.getInstance(getActivity()).getProductDetails("com.fel.one.family");

        if (productDetails != null) {
            bindPlanCard(productDetails, familyOption);
        }
    }

    private void updatePlanCards() {
        // Matches each loaded product to its card by id, ignoring case; products with other ids
        // are skipped.
        if (products != null && !products.isEmpty()) {
            ProductDetails productDetails;

            Iterator iterator = products.iterator();
            while (iterator.hasNext()) {
                productDetails = (ProductDetails) iterator.next();

                if (productDetails.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                    bindPlanCard(productDetails, subscriptionOption);
                }

                if (productDetails.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                    bindPlanCard(productDetails, familyOption);
                }
            }
        }
    }

    private void bindPlanCard(ProductDetails productDetails, View planCard) {
        // Returns early when detached, because every text below comes from the activity's
        // resources.
        if (getActivity() == null) {
            return;
        }

        ((TextViewCustom) planCard.findViewById(ViewIds.periodText)).setText("/" + getActivity().getResources().getString(Strings.monthShort));
        ((TextViewCustom) planCard.findViewById(ViewIds.priceValue)).setText(AppUtils.getPricePerMonth(getActivity(), productDetails.getPlan().getMonthly().getCurrencyCode(), productDetails.getPlan().getMonthly().getPriceMicros(), productDetails.getPlan().getMonthly().getMonths()));

        TextView moreText = planCard.findViewById(ViewIds.moreText);

        if (productDetails.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
            int discount = -1;

            try {
                // Prices are stored in micros, so dividing by 1,000,000 gives currency units. The
                // yearly price in micros is multiplied by 12 as a long before conversion.
                float yearlyTotal = (float) (productDetails.getPlan().getYearly().getPriceMicros() * 12L) / 1000000;
                float monthly = (float) productDetails.getPlan().getMonthly().getPriceMicros() / 1000000;

                // Savings in percent, rounded to a multiple of five
                discount = Math.round(monthly / yearlyTotal * 100 / 5) * 5;
                // Worked example: a ratio of 0.42 gives 42 / 5 = 8.4, which rounds to 8, then 8 ×
                // 5 = 40, so the label shows 60%.
                discount = 100 - discount;
            } catch (Exception ex) { }

            if (discount != -1) {
                moreText.setText(getActivity().getResources().getString(Strings.discountPercent, discount + "%"));
            }

            ((TextViewCustom) planCard.findViewById(ViewIds.totalPrice)).setText(AppUtils.getPriceTotal(getActivity(), productDetails.getPlan().getMonthly().getCurrencyCode(), productDetails.getPlan().getMonthly().getPriceMicros()));
        }

        if (productDetails.getProductId().equalsIgnoreCase("com.fel.one.family")) {
            int discount = -1;

            try {
                float monthly = (float) productDetails.getPlan().getMonthly().getPriceMicros() / 1000000;

                float yearlyTotal = 0f;

                // When products is still null, as in the call from bindPlanCards before the query
                // returns, this throws; the exception is caught and the badge is left unchanged.
                Iterator iterator = products.iterator();
                while (iterator.hasNext()) {
                    ProductDetails details = (ProductDetails) iterator.next();

                    if (details.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        yearlyTotal = ((float) details.getPlan().getYearly().getPriceMicros() / 1000000) * 72;
                    }
                }

                // Same rounding to a multiple of five as the subscription card, but the result
                // goes into the discount badge rather than moreText.
                discount = Math.round(monthly / yearlyTotal * 100 / 5) * 5;
                discount = 100 - discount;
            } catch (Exception ex) { }

            if (discount != -1) {
                ((TextView) planCard.findViewById(ViewIds.discountBadge)).setText(getActivity().getResources().getString(Strings.discountPercent, discount + "%"));
            }

            ConfigLoader configLoader = new ConfigLoader();
            // For the family card moreText shows the member limit read from ConfigLoader.
            moreText.setText(getActivity().getResources().getString(Strings.familyMembers, String.valueOf(configLoader.getFamilyMemberLimit(getActivity()))));

            ((TextViewCustom) planCard.findViewById(ViewIds.totalPrice)).setText(AppUtils.getPriceTotal(getActivity(), productDetails.getPlan().getMonthly().getCurrencyCode(), productDetails.getPlan().getMonthly().getPriceMicros()));
        }
    }

    /**
     * -1 and any unknown value fall back to the subscription monthly plan. A product missing from
     * BillingManager makes these chains throw a NullPointerException.
     */
    private Plan.BillingProduct getSelectedProduct() {
        // Mapping: 1 gives the family monthly product, 2 the subscription yearly, 3 the
        // subscription lifetime, and 0 gives the subscription monthly.
        switch (selectedPlan) {
            case 1:
                return BillingManager.getInstance(getActivity())
                        .getProductDetails("com.fel.one.family")
                        .getPlan()
                        .getMonthly();
            case 2:
                return BillingManager.getInstance(getActivity())
                        .getProductDetails("com.fel.one.subscription")
                        .getPlan()
                        .getYearly();
            case 3:
                return BillingManager.getInstance(getActivity())
                        .getProductDetails("com.fel.one.subscription")
                        .getPlan()
                        .getLifetime();
            case 0:
            default:
                return BillingManager.getInstance(getActivity())
                        .getProductDetails("com.fel.one.subscription")
                        .getPlan()
                        .getMonthly();
        }
    }
}
