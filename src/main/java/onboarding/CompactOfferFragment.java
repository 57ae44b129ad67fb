/*
 * Shows one subscription offer inside a holder layout, records it as a deep-link offer, and starts
 * a purchase when the offer is tapped. The caller must pass the plan through setPlan before the
 * view is created, because onViewCreated binds and records only when plan is non-null. The close
 * button, the back key and a successful purchase all go through postCloseEvent. That method posts
 * ActionEvent code 9 on the default EventBus and removes the fragment one second later. Billing
 * errors show a MessageDialog unless the error is a user cancellation.
 */
package onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;

import app.dialogs.MessageDialog;
import com.norvotix.R;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;
import events.ActionEvent;

public class CompactOfferFragment extends Fragment {

    /**
     * Read by onViewCreated and by every binding and purchase step; when it is null, the view
     * stays as the holder layout inflated it, with nothing bound.
     */
    public Plan.BillingProduct plan;

    public void setPlan(Plan.BillingProduct plan) {
        this.plan = plan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fel_offer_holder, container, false);
    }

    /**
     * Posts the event first so subscribers react at once, then removes the fragment after 1000 ms
     * on a Handler bound to the calling thread's looper. Each call posts again and schedules
     * another removal.
     */
    private void postCloseEvent() {
        if (getActivity() != null) {
            EventBus.getDefault().post(new ActionEvent(9));
            new Handler().postDelayed(new Runnable() {
                @Override

                public void run() {
                    // removeFragment checks the activity again, because the fragment may have been
                    // detached during the one-second delay.
                    removeFragment();
                }
            }, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (plan != null) {
            bindViews(view);
            String message = plan.getProductId() + " " + plan.getPeriodCode() + " " + plan.getLabel() + " " + plan.getPurchaseToken();
            // Stores the product id, the current time from AppUtils.getTrueTimeMillis, the
            // purchase token and a discount of 0, since this screen computes no discount.
            AppPreferences.setDeepLinkOffer(getContext(), plan.getProductId(), AppUtils.getTrueTimeMillis(), plan.getPurchaseToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen logs "onb_offer" again.
        new AnalyticsTracker().logScreen(getActivity(), "onb_offer");

        if (getView() != null) {
            // The root view must be focusable in touch mode and hold focus, or its key listener
            // never receives the back key; the listener is replaced on each resume.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back closes the offer and is consumed with true; every
                    // other key and action returns false and passes on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        postCloseEvent();
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    private void removeFragment() {
        // commitAllowingStateLoss lets the delayed removal go through even if the activity has
        // already saved its state.
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(CompactOfferFragment.this).commitAllowingStateLoss();
    }

    private void bindViews(View view) {

        // The inner layout is inflated with the activity's inflater, so nothing is bound while the
        // fragment is detached.
        if (getActivity() == null) return;

        // ✅ Inflate inner layout
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) return;

        RelativeLayout holder = view.findViewById(R.id.fel_content_holder);
        // Clearing the holder first means a second bind replaces the offer layout instead of
        // stacking another copy.
        holder.removeAllViewsInLayout();
        // Inflated with no parent, so its layout params come from addView: full width, height
        // wrapped to content.
        View copy = inflater.inflate(R.layout.fel_offer, null, false);
        holder.addView(copy, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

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
        // The fixed number 6000 is formatted with the default locale's grouping, for example
        // "6,000" in a US locale, and inserted into the format string.
        percentView.setText(getString(R.string.percent_before_buy_d, NumberFormat.getInstance().format(6000)));

        TextView price = view.findViewById(R.id.fel_offer_price);
        price.setText(getString(R.string.purchase_for, plan.getTitle()));

        // One filter is shared by the button and the holder. It dims the tapped view to half
        // alpha, starts signInAndBuy on the BillingManager singleton, and then installs the
        // callback that restores alpha.
        AlphaTouchListener.TouchFilter filter = new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(final View view) {
                if (view != null)
                    view.setAlpha(0.5f);

                final BillingManager billingManager = BillingManager.getInstance(getContext());
                billingManager.signInAndBuy(getActivity(), plan);

                billingManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchase(Purchase purchase) {
                        if (view != null)
                            view.setAlpha(1.0f);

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
        btn.setText(AppUtils.getPremiumMessage(getContext(), plan));
        new AlphaTouchListener(btn, true).setTouchFilter(filter);
        // The holder gets the same purchase filter as the button, so a tap anywhere on the offer
        // content also starts the purchase.
        View markBtn = view.findViewById(R.id.fel_content_holder);
        new AlphaTouchListener(markBtn, true).setTouchFilter(filter);
    }
}
