/*
 * Shows the onboarding plan offer and starts a purchase of whichever plan the user has picked. It
 * first shows two plan cards, single and family, priced from the BillingManager's cached product
 * details and priced again when a product query returns. Tapping the unlock label swaps the cards
 * for a vertical carousel over the same loaded products. The shared field selectedPlan is set by
 * card clicks (0 or 1) and by carousel selection (the position). getProduct, isPaidPlan and
 * updateTexts read it to choose the billing plan and the texts. A tap on the offer container buys
 * getProduct(), and a change of orientation inflates the layout again and re-runs bindViews.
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
import com.norvotix.widgets.textview.TextViewCustom;
import com.mig35.carousellayoutmanager.CarouselLayoutManager;

import com.norvotix.utils.BillingManager;
import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import com.norvotix.R;

import billing.ProductDetails;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;

import java.util.ArrayList;
import java.util.Random;

import carousel.ItemSelectionHelper;
import carousel.SnapScrollListener;

import base.BaseFragment;
import base.OnboardingStep;

public class PlansFragment2 extends BaseFragment {
    public com.norvotix.utils.BillingManager billingHelper;

    public ViewPager2 pager;
    public View offerContainer;
    public TextViewCustom titleView;
    public TextViewCustom descriptionView;
    public TextViewCustom bottomView;
    /**
     * -1 until a card click or carousel selection sets it; getProduct maps 1, 2 and 3 to specific
     * plans and treats every other value, -1 included, as the single yearly plan.
     */
    public int selectedPlan = -1;
    /**
     * 2 when ConfigLoader's preferred plan is "family" ignoring case, otherwise 1;
     * clickSelectedPlan reads it to pick the card selected at start.
     */
    public int planType;
    public ArrayList<ProductDetails> products;
    /**
     * Set when the unlock label is tapped; it is kept when bindViews runs again after rotation, so
     * the rebuilt screen goes straight to the carousel.
     */
    public boolean infoShown = false;
    public View rootView;
    /**
     * Starts at 0, which matches no portrait or landscape value, so the first configuration change
     * with either orientation rebuilds the layout.
     */
    public int lastOrientation;
    /**
     * Picked once in the range 0 to 2 and then reused, so the premium message does not change each
     * time the texts are refreshed.
     */
    public int randomIndex = -1;
    public TextView headerText;
    public TextView discountLabel;
    public View subscriptionOption;
    public View familyOption;

    @Override
    public void showOfferBanner() {
        int width = AppUtils.getSettingValue(getActivity()) == 1 ? 140 : 330;
        // When the hard-pay value is 1 the step gets -1 in place of the drawable; the width
        // depends on the setting value in the same way as the page numbers below.
        int value = AppPreferences.getHardPayValue(getActivity()) == 1 ? -1 : R.drawable.fof_buy_true;

        OnboardingStep step = new OnboardingStep("onb_offer", value, width, null, null);
        step.setEnabled(true);
        listener.showStep(step);
    }

    private void bindViews(View view) {
        rootView = view;
        headerText = view.findViewById(R.id.paymentTitle);

        // headerText must be assigned on the line above, because updateHeader does nothing while
        // it is null.
        updateHeader();

        if (!AppUtils.hasLanguageDescriptor(getActivity(), AppUtils.getLanguageId(getActivity()))) {
            View description = view.findViewById(R.id.description_plan);
            if (description != null) {
                description.setVisibility(View.GONE);
            }
        }

        offerContainer = view.findViewById(R.id.bottom_survey);
        // The title is looked up inside the offer container, not the root, so offerContainer has
        // to be found first.
        titleView = offerContainer.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        bottomView = view.findViewById(R.id.bottom_Text);

        new AlphaTouchListener(offerContainer, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // getProduct() is read at tap time, so the plan bought is the one selected at that
                // moment, whether it came from a card or from the carousel.
                billingHelper.signInAndBuy(getActivity(), getProduct());

                billingHelper.setPurchaseCallback(new com.norvotix.utils.BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchase(Purchase purchase) {
                        // A purchase opens page 7 or 13 depending on the setting value; only the
                        // family plan (selectedPlan 1) also stores its offer id.
                        listener.openPage(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
                        if (selectedPlan == 1) {
                            AppPreferences.setFamilySubscriptionOfferId(getActivity(), getProduct().getOfferId());
                        }
                    }

                    @Override
                    public void onBillingError(com.android.billingclient.api.a_2 errVal) {
                        // No dialog appears when the activity is gone or when b() returns 1;
                        // otherwise the message includes a().
                        if (getActivity() != null && errVal.b() != 1) {
                            new MessageDialog().showDialog(getActivity(), getResources().getString(R.string.payment_problem), getResources().getString(R.string.payment_problem_1, errVal.a()));
                        }
                    }
                });

                return false;
            }
        });

        TextView termsButton = view.findViewById(R.id.terms);
        TextView policyButton = view.findViewById(R.id.policy);

        new AlphaTouchListener(termsButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // Any exception from starting the view intent, such as no app able to open the
                // link, is caught so the tap does nothing.
                try {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.language-app.example/terms")));
                    }
                } catch (Exception e) {
                }

                return false;
            }
        });

        new AlphaTouchListener(policyButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                try {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.language-app.example/privacy")));
                    }
                } catch (Exception e) {
                }

                return false;
            }
        });

        discountLabel = view.findViewById(R.id.unlock_text);
        // The label stays hidden and unclickable until loadProducts receives a non-empty list, so
        // the carousel can only be opened once products exist.
        discountLabel.setVisibility(View.INVISIBLE);
        discountLabel.setClickable(false);

        View firstView = view.findViewById(R.id.hidden_view);
        View secondView = view.findViewById(R.id.showed_view);

        new AlphaTouchListener(discountLabel, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // Recording infoShown lets a rebuild after rotation skip the cards and reopen the
                // carousel directly.
                infoShown = true;
                firstView.setVisibility(View.GONE);
                secondView.setVisibility(View.VISIBLE);
                initPager();
                return false;
            }
        });

        // On a first bind the cards are set up, which also starts loading products; the carousel
        // branch relies on products already loaded earlier.
        if (!infoShown) {
            setupPlanCards();
        } else {
            firstView.setVisibility(View.GONE);
            secondView.setVisibility(View.VISIBLE);
            initPager();
        }
    }

    /**
     * Returns without doing anything when the activity is gone or finishing, or when no products
     * are loaded, so the carousel never builds over an empty list.
     */
    public final void setupCarousel(final ViewPager2 pager) {
        if (getActivity() == null || getActivity().isFinishing() || products == null || products.isEmpty()) {
            return;
        }

        // ViewPager2 keeps its RecyclerView as child 0; the carousel layout manager and adapter
        // are installed on that RecyclerView directly.
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        final int height = pager.getMeasuredHeight();
        // The measured height is only valid after layout, which is why initPager posts this call.
        // Example: a 1000 px pager gets 320 px of padding at top and bottom, and clipToPadding
        // false keeps the neighbouring cards visible in that space.
        final int padding = Math.round(height * 0.32F);

        rv.setPadding(0, padding, 0, padding);
        rv.setClipToPadding(false);

        final PlansPagerAdapter adapter = new PlansPagerAdapter(getActivity(), products);
        CarouselLayoutManager carouselLayoutManager = new CarouselLayoutManager(RecyclerView.VERTICAL, true);
        carouselLayoutManager.R2(new com.mig35.carousellayoutmanager.a_2(0.15F));

        carouselLayoutManager.s2(new CarouselLayoutManager.f_2() {
            @Override
            public void a(int position) {
                // The carousel position becomes selectedPlan, so the adapter order decides which
                // plan getProduct returns. With 320 px padding, updateTexts gets 64 px to shift
                // the bottom texts.
                adapter.updateSelection(position);
                selectedPlan = position;
                updateTexts(Math.round(padding * 0.2f));
            }
        });

        rv.setLayoutManager(carouselLayoutManager);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new SnapScrollListener());

        ItemSelectionHelper.attach(new ItemSelectionHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, CarouselLayoutManager layoutManager, View cardView) {

            }
        }, rv, carouselLayoutManager);
    }

    /**
     * 1 is the family yearly plan, 2 the single monthly, 3 the single multi-month, and any other
     * value (including -1 and 0) the single yearly plan, all read from the BillingManager's cached
     * products.
     */
    public final Plan.BillingProduct getProduct() {
        if (selectedPlan == 1) {
            return BillingManager.getInstance(getActivity()).getProduct("com.fel.one.family").getPlans().getYearly();
        } else if (selectedPlan == 2) {
            return BillingManager.getInstance(getActivity()).getProduct("com.fel.one.subscription").getPlans().getMonthly();
        } else if (selectedPlan == 3) {
            return BillingManager.getInstance(getActivity()).getProduct("com.fel.one.subscription").getPlans().getMultiMonth();
        } else {
            return BillingManager.getInstance(getActivity()).getProduct("com.fel.one.subscription").getPlans().getYearly();
        }
    }

    public final boolean isPaidPlan() {
        // Only values 2 and 3 count; updateTexts then shows the fixed features title instead of a
        // premium message built from the product.
        return selectedPlan == 2 || selectedPlan == 3;
    }

    public final void clickSelectedPlan() {
        // callOnClick runs the card's click listener, so the selection, the animation and the
        // texts all update as if the user had tapped.
        if (planType == 1) {
            subscriptionOption.callOnClick();
        } else {
            familyOption.callOnClick();
        }
    }

    public final void setupPlanCards() {
        subscriptionOption = rootView.findViewById(R.id.package_min);
        subscriptionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener acts only when the selection changes, so a repeated tap neither
                // animates again nor refreshes the texts.
                if (selectedPlan != 0) {
                    animateSelection(subscriptionOption, true);
                    animateSelection(familyOption, false);
                    selectedPlan = 0;
                    refreshTexts();
                }
            }
        });

        familyOption = rootView.findViewById(R.id.package_max);
        familyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPlan != 1) {
                    animateSelection(familyOption, true);
                    animateSelection(subscriptionOption, false);
                    selectedPlan = 1;
                    refreshTexts();
                }
            }
        });

        // The pre-selection is delayed 500 ms; because selectedPlan is still -1 at that point, the
        // clicked card's guard always passes.
        new Handler().postDelayed(this::clickSelectedPlan, 500);
        loadProducts();
        // The cached store products price the cards straight away, and loadProducts prices them
        // again when its query returns a list.
        bindCardsFromStore();
    }

    public final void initPager() {
        pager = rootView.findViewById(R.id.plans_pager);
        // Posting waits until the pager has been laid out, so setupCarousel reads a real measured
        // height instead of 0.
        pager.post(new Runnable() {
            @Override
            public void run() {
                setupCarousel(pager);
            }
        });
    }

    public final void loadProducts() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        billingHelper = com.norvotix.utils.BillingManager.getInstance(getActivity());

        // A null or empty result leaves products and the hidden unlock label as they were; a
        // non-empty one replaces products and prices the cards again.
        billingHelper.setSubscriptionsCallback(new com.norvotix.utils.BillingManager.SubscriptionQueryListener() {
            @Override
            public void onLoaded(ArrayList list_) {
                if (list_ != null && !list_.isEmpty()) {
                    products = list_;
                    bindCardPrices();
                    // Posting through the label's own queue makes the label visible on the UI
                    // thread after the query result has arrived.
                    discountLabel.post(new Runnable() {
                        @Override
                        public void run() {
                            discountLabel.setVisibility(View.VISIBLE);
                            discountLabel.setClickable(true);
                        }
                    });
                }
            }

            @Override
            public void onError(String err) {
            }
        });

        ArrayList<String> ids = new ArrayList<>();
        ids.add("com.fel.one.subscription");
        ids.add("com.fel.one.family");

        // Both product ids are queried together, so bindCardPrices can find the single and family
        // details in one list.
        billingHelper.initSubscriptionsBilling(ids, 0);
    }

    public final void refreshTexts() {
        // A padding of 0 makes updateTexts skip every layout change and update the texts only,
        // which is how card clicks use it.
        updateTexts(0);
    }

    public final void updateTexts(int padding) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (randomIndex == -1) {
            randomIndex = new Random().nextInt(3);
        }

        titleView.setText(isPaidPlan() ?
                getResources().getString(R.string.features_one_plan) : AppUtils.getPremiumMessageWithIndex(getActivity(), getProduct(), randomIndex));

        Plan.BillingProduct billingItem = getProduct();

        // Only carousel selections pass a nonzero padding: bottomView is pulled up by it and
        // brought to the front, and the offer container is pushed down by the same amount. The
        // casts need the views to sit in a ConstraintLayout and a LinearLayout.
        if (padding != 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
            params.topMargin = -padding;
            bottomView.setLayoutParams(params);
            bottomView.bringToFront();

            LinearLayout.LayoutParams params_ = (LinearLayout.LayoutParams) offerContainer.getLayoutParams();
            params_.topMargin = padding;
            offerContainer.setLayoutParams(params_);
        }

        // Plans 2 and 3 get their own texts; every other selection, -1 included, falls to the
        // yearly text of getProduct(), which is the single yearly plan except when 1 selects the
        // family plan.
        if (billingItem != null && selectedPlan != 0 && selectedPlan != 1) {
            if (selectedPlan == 2) {
                String ff = getActivity().getResources().getString(R.string.subscipton_month_type, billingItem.getFormattedPrice());
                descriptionView.setText(ff);
                bottomView.setText(ff);
            } else if (selectedPlan == 3) {
                String ff = getActivity().getResources().getString(R.string.subscipton_years_type, billingItem.getFormattedPrice(), AppUtils.getPricePerMonth(getActivity(), billingItem.getCurrencyCode(), billingItem.getPriceMicros(), billingItem.getPeriodCount()), String.valueOf(billingItem.getPeriodCount()));
                descriptionView.setText(ff);
                bottomView.setText(ff);
            }
        } else if (billingItem != null) {
            String i = getActivity().getResources().getString(R.string.subscipton_one_year_type, billingItem.getFormattedPrice(), AppUtils.getPricePerMonth(getActivity(), billingItem.getCurrencyCode(), billingItem.getPriceMicros(), billingItem.getPeriodCount()));
            descriptionView.setText(i);
            bottomView.setText(i);
        }
    }

    public final void updateHeader() {
        TextView header = headerText;
        if (header != null) {
            header.setText(AppUtils.getLanguageTitle(getActivity(), AppUtils.getLanguageId(getActivity())));
        }
    }

    public final void bindPlanCard(ProductDetails details, View card) {
        if (getActivity() == null) {
            return;
        }

        TextViewCustom duration = card.findViewById(R.id.item_duration);
        // Both cards show the yearly plan converted to a per-month price, followed by "/" and the
        // month string.
        duration.setText("/" + getActivity().getResources().getString(R.string.month));

        TextViewCustom price = card.findViewById(R.id.price);
        price.setText(AppUtils.getPricePerMonth(getActivity(), details.getPlans().getYearly().getCurrencyCode(), details.getPlans().getYearly().getPriceMicros(), details.getPlans().getYearly().getPeriodCount()));

        TextView discount = card.findViewById(R.id.discount);

        if (details.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
            int value = -1;
            try {
                // saving of the yearly price against twelve monthly payments, rounded to 5%
                float monthlyForYear = details.getPlans().getMonthly().getPriceMicros() * 12L / 1000000f;
                // Example: monthly 9.99 gives 119.88 a year; a 59.99 yearly price is 50.04% of
                // that, 50.04/5 rounds to 10, times 5 is 50, so the label reads 50%. If anything
                // throws, value stays -1 and the discount text is left as it was.
                value = 100 - Math.round(details.getPlans().getYearly().getPriceMicros() / 1000000f / monthlyForYear * 100.0f / 5.0f) * 5;
            } catch (Exception e) {
            }

            if (value != -1) {
                discount.setText(getActivity().getResources().getString(R.string.plan_discount, value + "%"));
            }

            TextViewCustom allPrice = card.findViewById(R.id.total_price);
            allPrice.setText(AppUtils.getPriceTotal(getActivity(), details.getPlans().getYearly().getCurrencyCode(), details.getPlans().getYearly().getPriceMicros()));
        }

        if (details.getProductId().equalsIgnoreCase("com.fel.one.family")) {
            int value = -1;
            try {
                float familyPrice = details.getPlans().getYearly().getPriceMicros() / 1000000f;
                float val = 0;
                // compared with 72 monthly payments of the single subscription
                for (ProductDetails otherDetails : products) {
                    if (otherDetails.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        val = otherDetails.getPlans().getMonthly().getPriceMicros() / 1000000f * 72.0f;
                    }
                }

                // Example: a single monthly price of 9.99 times 72 is 719.28; a 149.99 family
                // price is 20.85% of it, which rounds to 4 steps of 5, so the saving shown is 80%.
                value = 100 - Math.round(familyPrice / val * 100.0f / 5.0f) * 5;
            } catch (Exception e) {
            }

            if (value != -1) {
                ((TextView) card.findViewById(R.id.discount_second)).setText(getActivity().getResources().getString(R.string.plan_discount, value + "%"));
            }

            // On the family card the main discount label shows the member count from ConfigLoader,
            // and the saving goes to discount_second instead.
            discount.setText(getActivity().getResources().getString(R.string.family_members, String.valueOf(new ConfigLoader().getFamilyMembersCount(getActivity()))));
            TextViewCustom allPrice = card.findViewById(R.id.total_price);
            allPrice.setText(AppUtils.getPriceTotal(getActivity(), details.getPlans().getYearly().getCurrencyCode(), details.getPlans().getYearly().getPriceMicros()));
        }
    }

    public final void bindCardPrices() {
        if (products == null || products.isEmpty()) {
            return;
        }

        // Products are matched to cards by id ignoring case, and products with any other id are
        // skipped.
        for (ProductDetails details : products) {
            if (details.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                bindPlanCard(details, subscriptionOption);
            }

            if (details.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                bindPlanCard(details, familyOption);
            }
        }
    }

    public final void bindCardsFromStore() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Either product can be missing from the BillingManager cache; that card is then left as
        // it is until loadProducts prices it.
        ProductDetails soloPlan = BillingManager.getInstance(getActivity()).getProduct("com.fel.one.subscription");
        if (soloPlan != null) {
            bindPlanCard(soloPlan, subscriptionOption);
        }

        ProductDetails familyPlan = BillingManager.getInstance(getActivity()).getProduct("com.fel.one.family");
        if (familyPlan != null) {
            bindPlanCard(familyPlan, familyOption);
        }
    }

    public final void animateSelection(View view, boolean selected) {
        // The selected card grows from 92% to full size and the other card shrinks from full size
        // to 92%, both around their centre.
        float fromScale = selected ? 0.92f : 1.0f;
        float toScale = selected ? 1.0f : 0.92f;

        Animation scaleAnim = new ScaleAnimation(
                fromScale, toScale,
                fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        // setFillAfter keeps the end scale after the 200 ms animation, so the unselected card
        // stays smaller.
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(200);

        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The work is done at animation start, so the bring-to-front, the child alpha (1
                // or 0.5) and the radio check change at once. The casts need the card to be a
                // ViewGroup containing select_button.
                if (selected) {
                    view.bringToFront();
                }

                float alpha = selected ? 1.0f : 0.5f;

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    ((ViewGroup) view).getChildAt(i).setAlpha(alpha);
                }

                ((RadioButton) view.findViewById(R.id.select_button)).setChecked(selected);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(scaleAnim);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change of orientation rebuilds the screen; other configuration changes just
        // update lastOrientation's comparison and do nothing here.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;

            try {
                ViewGroup decorView = (ViewGroup) getView();
                if (decorView != null && getActivity() != null) {
                    // The old children are removed and a new layout is inflated into the
                    // fragment's root view. products and infoShown are kept, so bindViews can
                    // reuse them.
                    decorView.removeAllViewsInLayout();
                    View view = onCreateView(getActivity().getLayoutInflater(), decorView, null);
                    if (view != null) {
                        // Resetting to -1 lets the delayed pre-selection click in setupPlanCards
                        // pass the card listener's guard on the new views.
                        selectedPlan = -1;
                        bindViews(view);
                        decorView.addView(view);
                    }
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller adds the view: the fragment framework on first
        // creation, onConfigurationChanged on rebuild.
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The products are queried again 500 ms after each resume, which can price the
                // cards again and reveal the unlock label.
                loadProducts();
            }
        }, 500);

        // Records onboarding step 4 or 10 as last visited, chosen by the same setting value that
        // picks pages 7 or 13 after a purchase.
        AppPreferences.setLastVisitedOnboarding(getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 4 : 10);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // planType is set before bindViews, so it is in place when the delayed pre-selection in
        // setupPlanCards reads it.
        planType = new ConfigLoader().getPreferredPlan(getActivity()).equalsIgnoreCase("family") ? 2 : 1;
        bindViews(view);
    }
}
