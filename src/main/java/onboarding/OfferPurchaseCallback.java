/*
 * Receives purchase results for the offer step. Both outcomes restore the pressed button to full
 * opacity. A success hands control back to the fragment to navigate, and a failure other than
 * cancellation shows an error dialog with the billing debug message.
 */
package onboarding;

import android.view.View;

import app.dialogs.MessageDialog;
import com.norvotix.R;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.BillingManager;

public class OfferPurchaseCallback implements BillingManager.PurchaseCallback {

    private final View buttonView;
    private final OfferStepFragment fragment;

    public OfferPurchaseCallback(OfferStepFragment fragment, View buttonView) {
        this.fragment = fragment;
        this.buttonView = buttonView;
    }

    @Override
    public void onPurchase(Purchase purchase) {
        if (buttonView != null) {
            buttonView.setAlpha(1f);
        }
        fragment.navigateAfterPurchase();
    }

    @Override
    public void onBillingError(a_2 billingResult) {
        if (buttonView != null) {
            buttonView.setAlpha(1f);
        }
        // Stops before the dialog when the fragment is detached, because the dialog needs its
        // context and resources.
        if (fragment.getContext() == null) {
            return;
        }
        // Response code 1: the user cancelled the purchase
        if (billingResult.getResponseCode() == 1) {
            return;
        }
        new MessageDialog().showDialog(
                fragment.getContext(),
                fragment.getResources().getString(R.string.error),
                fragment.getResources().getString(R.string.purchase_failed, billingResult.getDebugMessage()));
    }
}
