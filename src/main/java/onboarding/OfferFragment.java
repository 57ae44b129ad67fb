package onboarding;

import billing.ProductDetails;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;

import adapters.OfferAdapter;

import base.BaseFragment;
import offers.OfferItem;
import base.OnboardingStep;

import java.util.ArrayList;

/**
 * Presents the subscription purchase screen in the onboarding flow. It allows the user
 * to switch between two plans and start the purchase process.
 * <p>
 * Product details are loaded through {@link BillingManager}.
 */
public class OfferFragment extends BaseFragment {
    /**
     * Shared instance from BillingManager.getInstance; set only when loadProducts runs.
     */
    public BillingManager billingHelper;
    public TextView priceView;
    public TextView strikePriceView;
    public TextView savingsView;
    public TextViewCustom titleView;
    public RecyclerView recyclerView;
    public OfferAdapter adapter;
    public SwitchCompat planSwitch;
    public ArrayList<ProductDetails> items;
    public TextView headerText;
    /**
     * Becomes true once, on the first non-empty product result; it gates the switch, the purchase
     * button and any later reload.
     */
    public boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_fren_offer_onboarding, container, false);
    }

    @Override
    public void createStep() {
        // The hint value depends only on whether the setting value is 1.
        int hint = AppUtils.getSettingValue(getActivity()) == 1 ? 140 : 330;
        OnboardingStep step = new OnboardingStep(
                "onb_offer",
                R.drawable.bg_new_fren_offer_header,
                hint,
                null,
                null
        );
        step.setFullScreen(true);
        listener.showStep(step);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        if (!loaded) {
            // The product query starts 500 ms after the view exists. When the view is recreated
            // after a successful load, the flag skips the query and the products already held are
            // kept.
            new Handler().postDelayed(this::loadProducts, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePriceHeader();
        // Remember the onboarding step the user reached
        AppPreferences.setLastVisitedOnboarding(getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 4 : 10);
    }

    /** Initializes UI components and sets up listeners for user interaction. **/
    private void bindViews(View root) {
        headerText = root.findViewById(R.id.offer_price_header);
        // The header is filled here and again in onResume, so a language change made while this
        // fragment is paused still shows up.
        updatePriceHeader();
        // Setup Title and Feature List
        titleView = root.findViewById(R.id.onboarding_offer_join_title);
        titleView.setText(getResources().getString(R.string.new_fren_annual_title));
        recyclerView = root.findViewById(R.id.new_fren_offer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Setup Plan Switch
        planSwitch = root.findViewById(R.id.new_fren_offer_switch);
        // It stays disabled if the product query never returns a non-empty list.
        planSwitch.setEnabled(false); // Disabled until products are loaded
        planSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggles made before the products arrive are ignored, so the adapter is never built
            // from a null list.
            if (loaded) {
                updateAdapter();
                // Update title and savings label based on selected plan
                titleView.setText(getResources().getString(isChecked ? R.string.new_fren_monthly_title : R.string.new_fren_annual_title));
                savingsView.setText(getResources().getString(isChecked ? R.string.new_fren_monthly_price : R.string.new_fren_annual_price));
            }
        });
        // Purchase Action Button
        View button = root.findViewById(R.id.onboarding_offer_join);
        new AlphaTouchListener(button, true).setTouchFilter(v -> {
            // Taps before loading do nothing. The button is never bound when the product list
            // comes back empty.
            if (loaded) {
                startPurchase(adapter.getSelectedProduct());
            }
            return false;
        });
        // Title with the discount, followed by the price labels
        TextView txtTitle = root.findViewById(R.id.app_title_medium);
        // The discount shown in the title is the fixed text "25%". It is not derived from the
        // loaded prices.
        txtTitle.setText(getActivity().getString(R.string.new_fren_app_title, "25%"));
        savingsView = root.findViewById(R.id.fren_save);
        strikePriceView = root.findViewById(R.id.new_fren_strikethrough_price);
        priceView = root.findViewById(R.id.new_fren_text_price);
    }

    /**
     * Retrieves the subscription details for the offered subscription ID.
     */
    private void loadProducts() {
        billingHelper = BillingManager.getInstance(getContext());
        // Prepare callback to receive subscription details
        billingHelper.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
            @Override
            public void onLoaded(ArrayList products) {
                // A null or empty result, or a detached fragment, is dropped. In that case nothing
                // is enabled and loaded stays false.
                if (products != null && !products.isEmpty() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Enable interaction now that data is ready
                        if (planSwitch != null) planSwitch.setEnabled(true);
                        // Only the first result fills the screen. Later callbacks leave the items
                        // and prices as they are.
                        if (!loaded) {
                            loaded = true;
                            items = products;
                            // Initialize the adapter with fetched products
                            updateAdapter();
                            // Get pricing data for strikethrough logic
                            Plan.BillingProduct regularPrice = ((ProductDetails) products.get(0)).getPlan().getRegularProduct();
                            // Prepare "original price" text with a line through it
                            SpannableString spannable = new SpannableString(AppUtils.getPriceTotal(getActivity(), regularPrice.getCurrencyCode(), regularPrice.getPriceMicros()));
                            // The span covers the whole formatted price, including the currency
                            // symbol.
                            spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strikePriceView.setText(spannable);
                            // Set the current visible price based on the switch
                            Plan.BillingProduct displayProduct = planSwitch.isChecked() ? ((ProductDetails) products.get(0)).getPlan().getMonthlyProduct() : ((ProductDetails) products.get(0)).getPlan().getAnnualProduct();
                            priceView.setText(AppUtils.getPriceTotal(getActivity(), displayProduct.getCurrencyCode(), displayProduct.getPriceMicros()));
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {}
        });
        // Start query for specific subscription IDs
        ArrayList<String> queryIds = new ArrayList<>();
        queryIds.add("com.fel.one.subscription");
        // The query covers only this single subscription id.
        billingHelper.initSubscriptionsBilling(queryIds, 0);
    }

    /**
     * Starts the purchase flow for the selected product.
     * @param product The plan details selected by the user.
     */
    private void startPurchase(Plan.BillingProduct product) {
        // The purchase callback is registered right after the flow starts, on the same shared
        // BillingManager.
        billingHelper.signInAndBuy(getActivity(), product);
        // Setup callback to handle post-purchase navigation
        billingHelper.setPurchaseCallback(new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchase(Purchase purchase) {
                // Move on to the next screen once the purchase is done
                listener.openScreen(AppUtils.getSettingValue(getActivity()) == 1 ? 7 : 13);
            }

            @Override
            public void onBillingError(a_2 billingResult) {
                // Show the error unless the user cancelled (response code 1)
                if (getContext() != null && billingResult.getResponseCode() != 1) {
                    new MessageDialog().showDialog(getContext(), getResources().getString(R.string.dialog_title_oper_result), getResources().getString(R.string.dialog_message_purchase_response, billingResult.getDebugMessage()));
                }
            }
        });
    }

    /** Refreshes the RecyclerView data based on the current switch state. */
    private void updateAdapter() {
        // Calls made before the products arrive are ignored.
        if (items == null || items.isEmpty()) return;
        ArrayList<OfferItem> data = buildAdapterItems();
        // The selected position survives the rebuild; the first build starts at 0.
        int checkedItem = adapter != null ? adapter.getSelectedPosition() : 0;
        // Re-create the adapter with the new price data, keeping the selected position
        adapter = new OfferAdapter(getActivity(), data, planSwitch.isChecked(), checkedItem, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps raw {@link ProductDetails} to {@link OfferItem} list for the UI.
     * @return List of formatted offer items for display.
     */
    private ArrayList<OfferItem> buildAdapterItems() {
        ArrayList<OfferItem> data = new ArrayList<>();
        for (ProductDetails productDetails : items) {
            boolean isMonthlyActive = planSwitch.isChecked();
            Plan.BillingProduct product = isMonthlyActive ? productDetails.getPlan().getMonthlyProduct() : productDetails.getPlan().getAnnualProduct();
            // Each product gives one item of type 2, carrying the monthly or annual product
            // according to the switch.
            data.add(new OfferItem(2, product));
        }
        return data;
    }

    private void updatePriceHeader() {
        if (headerText != null) {
            headerText.setText(AppUtils.getLanguageTitle(getActivity(), AppUtils.getLanguageId(getActivity())));
        }
    }
}
