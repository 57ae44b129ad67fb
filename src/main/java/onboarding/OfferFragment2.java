/*
 * Shows a discounted subscription offer set against the user's current plan: the struck-through
 * old price, the offer title and period, a discount percentage, per-month prices and a purchase
 * button. The caller must set both plans before the view is created; setOfferPlan also caches
 * planMonths, and onViewCreated binds only when both plans are non-null. The close button, the
 * back key and a successful purchase all post ActionEvent code 9 and remove the fragment one
 * second later. When the view is destroyed, the offer is saved as dismissed if it was opened from
 * an offer and never bought, and the bottom navigation is shown again when the host is
 * MainActivity.
 */
package onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;

import app.dialogs.MessageDialog;
import app.offer.PreferenceHelper;
import com.norvotix.R;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;
import events.ActionEvent;

public class OfferFragment2 extends Fragment {

    /**
     * The plan the offer is compared against; it supplies the struck-through price and the second
     * per-month price.
     */
    public Plan.BillingProduct currentPlan;
    public Plan.BillingProduct offerPlan;
    /**
     * Copied from offerPlan's period months in setOfferPlan and used as the month count for both
     * per-month prices.
     */
    public int planMonths;
    /**
     * Set to true only in onPurchase; onDestroyView reads it to decide whether to record a
     * dismissal.
     */
    public boolean purchased = false;
    /**
     * Set through setFromOffer; it only affects whether onDestroyView saves the dismissal.
     */
    public boolean fromOffer = false;

    private void removeFragment() {
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(OfferFragment2.this).commitAllowingStateLoss();
    }

    private void bindViews(View view) {

        if (getActivity() == null) return;

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) return;

        // ✅ Close button
        View closeBtn = view.findViewById(R.id.nav_left_btn);
        new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                postCloseEvent();
                return false;
            }
        });

        // ✅ Bind views from container
        TextView percentView = view.findViewById(R.id.fel_offer_desc);
        // The fixed number 6000 is formatted with the default locale's grouping before it is
        // inserted into the string.
        percentView.setText(getString(R.string.percent_before_buy_d, NumberFormat.getInstance().format(6000)));

        TextView priceOldView = view.findViewById(R.id.fel_offer_price_old);
        SpannableString prettyPrice = null;
        try {
            // Formats the current plan's price with period argument 1, then strikes through its
            // whole length. Any exception leaves prettyPrice null, and the view keeps its layout
            // text.
            prettyPrice = new SpannableString(
                    AppUtils.getPricePerPeriod(
                            getActivity(),
                            currentPlan.getCurrency(),
                            currentPlan.getAmountMicros(),
                            1
                    )
            );
            prettyPrice.setSpan(new StrikethroughSpan(), 0, prettyPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }

        if (prettyPrice != null)
            priceOldView.setText(prettyPrice);

        TextView title = view.findViewById(R.id.fel_offer_subtitle2);

        String titleText = offerPlan.getTitle() + " | " + currentPlan.getTitle() + " " + planMonths;
        // Only the offer plan's title is displayed in this view.
        title.setText(offerPlan.getTitle());

        TextView period = view.findViewById(R.id.fel_offer_subtitle3);
        // Offers of exactly 6 months get the six-month suffix; any other length, such as 12 or 3,
        // shows the one-year suffix.
        String periodText = "/" + getResources().getString(offerPlan.getPeriodMonths() == 6 ? R.string.six_months : R.string.one_year);
        period.setText(periodText);

        TextView discount = view.findViewById(R.id.fel_offer_discount);
        int discountPercent = AppUtils.calculateSubsDiscount(getContext(), currentPlan, offerPlan);
        // The discount text is set only for a positive percentage; for zero or below, the view
        // keeps its layout text.
        if (discountPercent > 0) {
            discount.setText("-" + discountPercent + "%");

        }

        // Records the offer with the computed discount, whatever its value, each time the views
        // are bound.
        AppPreferences.setDeepLinkOffer(getContext(), offerPlan.getProductId(), AppUtils.getTrueTimeMillis(),offerPlan.getPurchaseToken(), discountPercent);


        TextView price = view.findViewById(R.id.fel_offer_price);
        String pricePerMonth = AppUtils.getPricePerMonth(
                getActivity(),
                offerPlan.getCurrency(),
                offerPlan.getAmountMicros(),
                planMonths
        );
        // A period code of "p6m", in any case, selects the save-offer string. Both prices are
        // divided by the offer's planMonths, so for a 6-month offer both the offer price and the
        // current price are shown per month over 6 months.
        price.setText(getResources().getString(offerPlan.getPeriodCode().equalsIgnoreCase("p6m") ? R.string.save_then_price_save_offer : R.string.save_then_price, pricePerMonth,  AppUtils.getPricePerMonth(
                getActivity(),
                currentPlan.getCurrency(),
                currentPlan.getAmountMicros(),
                planMonths)));

        // The guarantee view is hidden only for this product id, and only if the layout contains
        // it.
        if (offerPlan.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
            View garantee = view.findViewById(R.id.fel_garantee);
            if (garantee != null)
                garantee.setVisibility(View.GONE);
        }

        // Shared purchase filter: it dims the tapped view, starts signInAndBuy for the offer plan,
        // and installs the callback on the BillingManager singleton, replacing any callback set
        // before.
        AlphaTouchListener.TouchFilter filter = new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(final View view) {
                if (view != null)
                    view.setAlpha(0.5f);

                final BillingManager billingManager = BillingManager.getInstance(getContext());
                billingManager.signInAndBuy(getActivity(), offerPlan);

                billingManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchase(Purchase purchase) {
                        if (view != null)
                            view.setAlpha(1.0f);
                        // Set before closing, so the dismissal is not recorded when the view is
                        // destroyed.
                        purchased = true;
                        postCloseEvent();
                    }

                    @Override
                    public void onBillingError(a_2 billingResult) {
                        if (view != null)
                            view.setAlpha(1.0f);

                        // No dialog when detached or when b() equals USER_CANCELED; otherwise a()
                        // is formatted into the error text.
                        if (getContext() != null && billingResult.b() != BillingClient.BillingResponseCode.USER_CANCELED) {
                            MessageDialog dialog = new MessageDialog();
                            dialog.showDialog(getContext(), getResources().getString(R.string.bill_error_title), getResources().getString(R.string.bill_error_text, billingResult.a()));
                        }
                    }
                });

                return false;
            }
        };

        TextView btn = view.findViewById(R.id.fel_offer_next);
        btn.setText(AppUtils.getPremiumMessage(getContext(), offerPlan));
        new AlphaTouchListener(btn, true).setTouchFilter(filter);
        // The mark view starts the same purchase as the button.
        View markBtn = view.findViewById(R.id.fel_offer_next_mark);
        new AlphaTouchListener(markBtn, true).setTouchFilter(filter);
    }

    public void setCurrentPlan(Plan.BillingProduct plan) {
        currentPlan = plan;
    }

    public void setFromOffer(boolean fromOffer) {
        this.fromOffer = fromOffer;
    }

    /**
     * The plan must be non-null, because its period months are read at once into planMonths.
     */
    public void setOfferPlan(Plan.BillingProduct plan) {

        offerPlan = plan;
        planMonths = plan.getPeriodMonths();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fel_offer_holder, container, false);
    }

    private void postCloseEvent() {
        if (getActivity() != null) {
            EventBus.getDefault().post(new ActionEvent(9));
            new Handler().postDelayed(new Runnable() {
                @Override

                public void run() {
                    removeFragment();
                }
            }, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentPlan != null && offerPlan != null)
            bindViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Records a dismissal only when the screen came from an offer and no purchase succeeded.
        if (fromOffer && !purchased)
            new PreferenceHelper().saveOfferDismissed(getActivity());

        // getContext returns the host activity, so the bottom navigation is restored only when
        // that activity is MainActivity.
        if (getContext() != null && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).showBottomNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new AnalyticsTracker().logScreen(getActivity(), "onb_offer");

        if (getView() != null) {
            // Focus is needed for the root view's key listener to receive back; only the key-up of
            // back is consumed.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        postCloseEvent();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
