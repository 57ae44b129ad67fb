/*
 * Shows a discounted offer plan next to the struck-through price of a base plan, and starts a
 * purchase when the buy button or the card is tapped. The host must call setBasePlan and
 * setOfferPlan before the view is created; otherwise onViewCreated leaves the placeholder showing
 * and wires nothing. Each close path (the back key, the close button and a successful purchase)
 * goes through scheduleClose. scheduleClose posts an ActionEvent and removes this fragment a
 * second later. onDestroyView then uses purchased and showOnExit to decide whether to report a
 * close without buying, and brings back MainActivity's bottom navigation.
 */
package onboarding;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.offer.PreferenceHelper;
import app.resources.DimenRes;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;
import com.norvotix.utils.BillingManager;

import java.text.NumberFormat;

import events.ActionEvent;

public class OfferFragment3 extends Fragment {
    /**
     * Full-price plan: its price is shown struck through and is compared with offerPlan to get the
     * discount.
     */
    public Plan basePlan;
    /**
     * Plan that is actually bought; its id, price and amount are also stored as the deep-link
     * offer.
     */
    public Plan offerPlan;
    /**
     * Set only by the successful purchase callback; it keeps onDestroyView from reporting the
     * close as a dismissal.
     */
    public boolean purchased = false;
    /**
     * When true and nothing was bought, tearing down the view passes the close to
     * PreferenceHelper.handleOfferClosed.
     */
    public boolean showOnExit = false;

    public void setShowOnExit(boolean show) {
        this.showOnExit = show;
    }

    public void setOfferPlan(Plan plan) {
        this.offerPlan = plan;
    }

    public void setBasePlan(Plan plan) {
        this.basePlan = plan;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_offer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs on every view teardown, including the removal that follows a purchase, so the
        // purchased flag is what tells the two cases apart.
        if (showOnExit && !purchased) {
            PreferenceHelper preferenceHelper = new PreferenceHelper();
            preferenceHelper.handleOfferClosed(getActivity());
        }

        // The bottom navigation is restored only when the host is MainActivity; other hosts are
        // left as they are.
        if (getContext() != null && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).showBottomNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, so each return to this screen logs the event again.
        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.track(getActivity(), "onb_offer");


        if (getView() != null) {
            // The root view must be focusable and focused to get key events; without this the back
            // key would not reach closeOffer.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    // Acts only on key-up, so one back press closes the offer once rather than
                    // once for the press and once for the release.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        closeOffer();
                        return true; // consume the event
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both plans are needed, because the views show each price and the discount compares them.
        if (basePlan != null && offerPlan != null) {
            View skip = view.findViewById(ViewIds.offer_placeholder);

            if (skip != null) {
                skip.setVisibility(View.GONE);
            }

            setupOfferViews(view);
        }
    }

    private void closeOffer() {
        scheduleClose();
    }

    /**
     * Posts ActionEvent(9) at once and removes the fragment 1000 ms later; each call posts its own
     * event and schedules its own removal.
     */
    private void scheduleClose() {
        if (getActivity() != null) {
            EventBus.getDefault().post(new ActionEvent(9));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeOffer();
                }
            }, 1000);
        }
    }

    private void removeOffer() {
        // The activity is checked again because it may be gone by the time the delay ends.
        if (getActivity() != null) {
            // commitAllowingStateLoss lets this delayed removal run even after the activity's
            // state was saved, where a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    private void setupOfferViews(View view) {
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                RelativeLayout container = view.findViewById(ViewIds.offer_container);
                // Clears any earlier content so the new card is the container's only child.
                container.removeAllViewsInLayout();

                View childView = inflater.inflate(Layouts.offer_card, null, false);
                // The card is added at full width and its own height; the count text below then
                // gets 6000 formatted with the default locale's grouping, for example "6,000" in
                // English.
                container.addView(childView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                View closeView = view.findViewById(ViewIds.close_button);
                AlphaTouchListener touchListener2 = new AlphaTouchListener(closeView, true);
                touchListener2.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View v) {
                        closeOffer();
                        return false;
                    }
                });

                ((TextView) view.findViewById(ViewIds.offer_count_text)).setText(getString(Strings.offer_count, NumberFormat.getInstance().format(6000)));

                TextView priceText = view.findViewById(ViewIds.offer_price_text);
                // The dimension is read in pixels and converted by AppUtils.pixelsToDp, because
                // setTextSize(float) takes scaled units.
                priceText.setTextSize(AppUtils.pixelsToDp(getResources().getDimensionPixelSize(DimenRes.offer_price_text_size)));
                priceText.setText(offerPlan.getPriceInfo().getFormattedPrice());

                TextView basePriceText = view.findViewById(ViewIds.old_price_text);
                SpannableString spannable = new SpannableString(basePlan.getPriceInfo().getFormattedPrice());
                // The strikethrough span covers the whole price text, from 0 to its length.
                spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                basePriceText.setText(spannable);

                TextView discountText = view.findViewById(ViewIds.discount_text);
                int discount = AppUtils.calculateLifetimeDiscount(basePlan, offerPlan);

                // A discount of zero keeps the layout's own text instead of showing "-0%".
                if (discount != 0) {
                    // For example, a discount of 40 shows "-40%".
                    discountText.setText("-" + discount + "%");
                }

                // Records the offer being shown: plan id, the time from
                // AppUtils.getTrueTimeMillis, the price amount as text, and the discount.
                AppPreferences.setDeepLinkOffer(getContext(), offerPlan.getId(), AppUtils.getTrueTimeMillis(), String.valueOf(offerPlan.getPriceInfo().getPriceAmount()), discount);

                // One filter is shared by the buy button and the whole offer container, so tapping
                // either starts the same purchase.
                AlphaTouchListener.TouchFilter touchFilter = new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View target) {
                        if (target != null) {
                            // Dims the tapped view to half opacity while billing runs; both
                            // callbacks set it back to full.
                            target.setAlpha(0.5f);
                        }

                        BillingManager bManager = BillingManager.getInstance(getContext());
                        // The purchase callback is registered right after the sign-in call, on the
                        // same BillingManager instance.
                        bManager.signInForPurchase(getActivity(), getOfferPlan(OfferFragment3.this));
                        bManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                            @Override
                            public void onPurchase(Purchase purchase) {
                                if (target != null) {
                                    target.setAlpha(1.0f);
                                }

                                // The purchase is marked before closing, so onDestroyView does not
                                // treat the close as a dismissal.
                                purchased = true;
                                closeOffer();
                            }

                            @Override
                            public void onBillingError(a_2 billingResult) {
                                if (target != null) {
                                    target.setAlpha(1.0f);
                                }

                                // getContext is null once the fragment is detached, so no dialog
                                // appears if the result arrives after it has left.
                                if (getContext() != null) {

                                    // A user-cancelled result shows nothing; any other error shows
                                    // a dialog with the billing debug message.
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                                        new MessageDialog().showDialog(getContext(), getResources().getString(Strings.purchase_error_title), getResources().getString(Strings.purchase_error_message, billingResult.getDebugMessage()));
                                    }
                                }
                            }
                        });

                        return false;
                    }
                };

                AlphaTouchListener buyListener = new AlphaTouchListener(view.findViewById(ViewIds.buy_button), true);
                buyListener.setTouchFilter(touchFilter);
                AlphaTouchListener containerListener = new AlphaTouchListener(view.findViewById(ViewIds.offer_container), true);
                containerListener.setTouchFilter(touchFilter);
            }
        }
    }

    private Plan getOfferPlan(OfferFragment3 fragment) {
        return fragment.offerPlan;
    }
}
