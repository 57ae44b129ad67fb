/*
 * Runs the subscription-offer onboarding step. loadProducts registers a callback with the
 * BillingManager singleton and requests two subscription ids. When results arrive,
 * showSubscriptions keeps at most one product per id, with single before family, builds the offer
 * list and reveals the purchase button. The family switch rebuilds the offers from the same
 * products, choosing each plan's family or single billing product. Purchases from the offer list
 * or the history dialog go through purchase, which on success navigates on and on error shows a
 * message unless the error code is 1. onResume retries loading after one second until loading has
 * succeeded once.
 */
package onboarding;

import billing.ProductDetails;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AlphaTouchListener;

import app.dialogs.MessageDialog;
import app.dialogs.PurchaseHistoryDialog;
import com.norvotix.R;

import adapters.OfferAdapter;

import base.BaseFragment;
import offers.OfferItem;
import base.OnboardingStep;

import java.util.ArrayList;

import com.android.billingclient.api.a_2;

public class SubscriptionOfferFragment2 extends BaseFragment {

    public RecyclerView offersList;
    public SwitchCompat familySwitch;
    public OfferAdapter offerAdapter;
    public BillingManager dataManager;
    public TextView purchaseButton, footerText, summaryText;
    /**
     * Set once the first non-empty product list is shown. Until then, the switch listener and the
     * root-view purchase do nothing, and reloads are allowed.
     */
    public boolean initialized = false;
    /**
     * Holds ProductDetails in fixed order, the single subscription first and then the family one,
     * with each included only if returned.
     */
    public ArrayList products;
    public PurchaseHistoryDialog purchaseManager;
    public TextViewCustom priceLabel = null;
    /**
     * purchase returns early while this is true, and both billing callbacks reset it to false.
     */
    public boolean purchaseInFlight = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_offer_new_ui, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if (!initialized) loadProducts();
    }

    private void bindViews(View view) {
        summaryText = view.findViewById(R.id.tv_summary);
        updateSummary();

        priceLabel = view.findViewById(R.id.planOfferInfoFindOutMore);
        priceLabel.setText(getResources().getString(R.string.plan_offer_finftime));

        purchaseButton = view.findViewById(R.id.plan_button_value);
        // Hidden and unclickable until showSubscriptions has products, so the history dialog never
        // opens with a null product list.
        purchaseButton.setVisibility(View.INVISIBLE);
        purchaseButton.setClickable(false);

        new AlphaTouchListener(purchaseButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                purchaseManager = new PurchaseHistoryDialog(getActivity(), products, new PurchaseHistoryDialog.PurchaseListener() {
                    @Override
                    public void onPurchase(Plan.BillingProduct product) {
                        purchase(product);
                    }

                    @Override
                    public void onSubscriptionToggled(Plan.BillingProduct product, boolean isSubscribed) {
                        // The extra label text applies only when subscribing to a 12-month
                        // product; any other case shows the default text.
                        priceLabel.setText(getResources().getString((isSubscribed && product.getDurationMonths() == 12) ? R.string.onboarding_show_li1 : R.string.plan_offer_finftime));
                        familySwitch.setChecked(isSubscribed);
                    }

                    @Override
                    public void onDismissed() {
                        purchaseButton.setText(getResources().getString(R.string.onboarding_plan_history));
                    }
                });
                purchaseManager.showDialog(true, familySwitch.isChecked());
                purchaseButton.setText(getResources().getString(R.string.onboarding_plan_purchase));
                return false;
            }
        });

        offersList = view.findViewById(R.id.plan_offers_list);
        offersList.setLayoutManager(new LinearLayoutManager(getActivity()));

        familySwitch = view.findViewById(R.id.plan_family_switcher);
        // Enabled by showSubscriptions once a non-empty product list arrives.
        familySwitch.setEnabled(false);
        familySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (initialized) {
                    // Rebuilds the offers, so buildPurchaseItems re-reads the switch state and
                    // swaps every entry between family and single billing products.
                    rebuildOffers();
                    priceLabel.setText(getResources().getString(isChecked ? R.string.onboarding_show_li1 : R.string.plan_offer_finftime));
                    footerText.setText(getResources().getString(isChecked ? R.string.onboarding_footer_fam : R.string.onboarding_footer));
                }
            }
        });

        View rootView = view.findViewById(R.id.planOfferRootView);
        new AlphaTouchListener(rootView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (initialized) {
                    purchase(offerAdapter.getSelectedProduct());
                }
                return false;
            }
        });

        footerText = view.findViewById(R.id.list_footer_text);
    }

    private void loadProducts() {
        dataManager = BillingManager.getInstance(getContext());
        dataManager.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
            @Override
            public void onLoaded(ArrayList loadedProducts) {
                // A null or empty result, or a detached fragment, is ignored, so the button stays
                // hidden and onResume may retry.
                if (loadedProducts != null && !loadedProducts.isEmpty() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> showSubscriptions(loadedProducts));
                }
            }

            @Override
            public void onError(String message) {
            }

            private void showSubscriptions(ArrayList loadedProducts) {
                if (familySwitch != null) familySwitch.setEnabled(true);
                // The switch is re-enabled on every load, but the list is built only once, so a
                // later load leaves the existing offers alone.
                if (initialized) return;
                initialized = true;

                products = new ArrayList<>();
                // Each id loop stops at its first match, so duplicates are dropped and the single
                // plan always comes before the family plan.
                for (ProductDetails productDetails : (ArrayList<ProductDetails>) loadedProducts) {
                    if (productDetails.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        products.add(productDetails);
                        break;
                    }
                }
                for (ProductDetails productDetails : (ArrayList<ProductDetails>) loadedProducts) {
                    if (productDetails.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                        products.add(productDetails);
                        break;
                    }
                }
                rebuildOffers();
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setClickable(true);
            }
        });

        ArrayList<String> subsIds = new ArrayList<>();
        subsIds.add("com.fel.one.subscription");
        subsIds.add("com.fel.one.family");
        // The callback above is registered before this request is issued.
        dataManager.initSubscriptionsBilling(subsIds, 0);
    }

    private void updateSummary() {
        if (summaryText != null) {
            summaryText.setText(AppUtils.getLanguageTitle(getActivity(), AppUtils.getLanguageId(getActivity())));
        }
    }

    @Override
    public void buildStep() {
        int imageHeight = AppUtils.getSettingValue(getActivity()) == 1 ? 140 : 330;
        // A hard-pay value of 1 passes -1 instead of the offer image.
        int imageRes = AppPreferences.getHardPayValue(getActivity()) == 1 ? -1 : R.drawable.onboarding_offer_image;

        OnboardingStep step = new OnboardingStep("onb_offer", imageRes, imageHeight, null, null);
        step.setSkippable(true);
        navigationListener.showStep(step);
    }


    @Override
    public void onResume() {
        super.onResume();
        updateSummary();
        // The check runs one second after each resume and reloads only if the fragment is still
        // attached, not finishing and not yet initialized.
        new Handler().postDelayed(() -> loadProductsIfReady(), 1000);
        // Records step 4 when the setting is 1, otherwise 10.
        AppPreferences.setLastVisitedOnboarding(getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 4 : 10);
    }

    public final void loadProductsIfReady() {
        if (getActivity() != null && !getActivity().isFinishing() && !initialized) {
            loadProducts();
        }
    }

    /* ---------------- Offers ---------------- */

    public final ArrayList buildPurchaseItems() {
        ArrayList options = new ArrayList();
        for (ProductDetails productDetails : (ArrayList<ProductDetails>) products) {
            // Plan type 1 marks the family product id, and 0 marks every other id.
            int planType = productDetails.getProductId().equalsIgnoreCase("com.fel.one.family") ? 1 : 0;
            boolean isFamily = familySwitch.isChecked();
            // The switch, not the product id, picks which billing product is offered. With the
            // switch on, the single product's entry also uses its family billing product.
            Plan.BillingProduct product = isFamily ? productDetails.getPlan().getFamilyBillingProduct() : productDetails.getPlan().getSingleBillingProduct();
            OfferItem offer = new OfferItem(planType, product);
            options.add(offer);
        }
        return options;
    }

    public final void rebuildOffers() {
        // Returns early before products load, so switch changes made before loading do not build a
        // list.
        if (products == null || products.isEmpty()) return;

        ArrayList items = buildPurchaseItems();
        // Keeps the previously selected index when the adapter is replaced, and uses 0 on the
        // first build.
        int selected = offerAdapter != null ? offerAdapter.getSelectedIndex() : 0;
        offerAdapter = new OfferAdapter(getActivity(), items, familySwitch.isChecked(), selected, null);
        offersList.setAdapter(offerAdapter);
    }

    public final void purchase(Plan.BillingProduct selectedProduct) {
        if (purchaseInFlight) return;
        // The purchase callback is set after the purchase flow is started.
        dataManager.signInAndBuy(getActivity(), selectedProduct);
        dataManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchase(Purchase purchase) {
                purchaseInFlight = false;
                if (purchaseManager != null) purchaseManager.dismissDialog();
                // Goes to 7 when the setting is 1, otherwise to 13.
                navigationListener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
            }

            @Override
            public void onBillingError(a_2 result) {
                purchaseInFlight = false;
                // response code 1: the user cancelled the purchase flow
                if (getContext() != null && result.b() != 1) {
                    new MessageDialog().showDialog(getContext(), getResources().getString(R.string.purchase_error_title), getResources().getString(R.string.purchase_error_content, result.a()));
                }
            }
        });
    }
}
