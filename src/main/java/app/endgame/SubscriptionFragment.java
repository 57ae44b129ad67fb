/*
 * Presents one subscription offer and runs its purchase. It looks up the plan details from
 * BillingManager by a fixed id, shows the price in the title and buy button, forces portrait and
 * posts event 6. Buy starts a purchase, guarded by the purchasing flag. Success marks purchased
 * and closes the screen; an error resets both flags and shows a dialog. Close and back also close
 * the screen, posting event 7, and onDestroyView reports purchased to an optional
 * PurchaseListener.
 */
package app.endgame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;

import app.integrity.AlphaTouchListener;
import app.dialogs.MessageDialog;
import events.DashboardEvent;
import com.norvotix.R;

public class SubscriptionFragment extends Fragment {

    /**
     * True from the start of a purchase until BillingManager calls back. While set, further buy
     * taps are ignored.
     */
    public boolean purchasing = false;
    /**
     * Stays false unless onPurchase runs; its value is what onDestroyView reports.
     */
    public boolean purchased = false;

    public interface PurchaseListener {
        void onResult(boolean purchased);
    }

    public static class PurchaseListenerHolder {
        public PurchaseListener listener;
    }

    public Plan.BillingProduct subscriptionProduct;

    public PurchaseListenerHolder holder;

    public SubscriptionFragment() {
    }

    /**
     * Creates the holder on first use and returns the same one afterwards.
     */
    public PurchaseListenerHolder getHolder() {
        if (holder != null) return holder;
        holder = new PurchaseListenerHolder();
        return holder;
    }

    public void setPurchaseListener(@Nullable PurchaseListener l) {
        PurchaseListenerHolder h = getHolder();
        h.listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_subscription, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (getContext() == null)
            return;

        AppUtils.applyOrientation(((FragmentActivity) getContext()), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        EventBus.getDefault().post(new DashboardEvent(6));

        // Fetched once per view creation. startPurchase later buys this same stored plan.
        subscriptionProduct = BillingManager.getInstance(getContext()).findPlan("com.fel.one.subscription").getDetails();

        TextViewCustom title = v.findViewById(R.id.tv_txt_titl);
        TextViewCustom buy = v.findViewById(R.id.tv_txt_buy_button);
        View close = v.findViewById(R.id.lay_txt_close_break);


        title.setText(getContext().getResources().getString(R.string.fel_sub_title_subscripton,String.valueOf(subscriptionProduct.getPrice())));

        buy.setText(getResources().getString(R.string.fel_btn_title_subscripton,String.valueOf(subscriptionProduct.getPrice())));

        AlphaTouchListener buyTouch = new AlphaTouchListener(buy, true);
        buyTouch.setReleaseCallback(view -> startPurchase());

        AlphaTouchListener closeTouch = new AlphaTouchListener(close, true);
        closeTouch.setReleaseCallback(view -> closeFragment());
    }

    public final void startPurchase() {
        if (purchasing) return;

        int lang = AppUtils.getUserLanguage(getContext());
        // A user language of 0 shows a general error and returns before purchasing is set, so the
        // user can tap buy again.
        if (lang == 0) {
            new MessageDialog().showDialog(getContext(),
                    getResources().getString(R.string.fel_net_connection_general_title),
                    getResources().getString(R.string.dialog_error_message_wrong));
            return;
        }

        purchasing = true;

            BillingManager bm = BillingManager.getInstance(getContext());
            // The callback is set on the shared BillingManager instance each time a purchase
            // starts.
            bm.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                @Override
                public void onPurchase(Purchase purchase) {
                    // A successful purchase closes the screen, and onDestroyView then reports
                    // true.
                    purchasing = false;
                    purchased = true;
                    closeFragment();
                }

                @Override
                public void onBillingError(a_2 result) {
                    // Both flags are reset so that buy can be retried after any error.
                    purchasing = false;
                    purchased = false;
                    // response code 1: the user cancelled, no error dialog
                    if (getContext() != null && result.getResponseCode() != 1) {
                        new MessageDialog().showDialog(getContext(),
                                getContext().getResources().getString(R.string.general_error),
                                getContext().getResources().getString(R.string.billing_error, result.getDebugMessage()));
                    }
                }
            });
            // The host context must be an Activity for the billing flow to start.
            bm.signInAndBuy((Activity) getContext(), subscriptionProduct);
    }

    @Override
    public void onResume() { // OnKeyListener for back detect
        super.onResume();
        if (getView() == null)
            return;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                closeFragment();
                return true;
            }
            return false;
        });
    }

    /**
     * Called by the close button, the back key and a successful purchase. It does nothing when
     * detached.
     */
    public final void closeFragment() {
        if (getContext() == null)
            return;

        AppUtils.lockOrientation(((FragmentActivity) getContext()));
        AppUtils.replaceFragmentWithTransition(((FragmentActivity) getContext()), this);
        EventBus.getDefault().post(new DashboardEvent(7));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Example: closing after a successful purchase reports true, while pressing back without
        // buying reports false. Nothing is reported if no listener was set.
        if (holder != null && holder.listener != null) {
            holder.listener.onResult(purchased);
        }
    }
}
