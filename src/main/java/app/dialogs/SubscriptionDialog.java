/*
 * Shows a one-day offer dialog for a yearly subscription and starts the purchase when the user
 * accepts. showOffer lays out the view, binds usage stats and asks BillingManager for subscription
 * details. Only when a non-empty list arrives does it show the dialog on the UI thread and call
 * bindPrices with the first plan's yearly and monthly products. bindPrices fills the price and
 * discount labels, starts a CountdownLabel that dismisses the dialog when the day ends, and wires
 * close, buy and cancel to the ResultCallback and to cancelling the countdown. startPurchase hands
 * the yearly product to BillingManager and posts EventBus events once a purchase completes.
 */
package app.dialogs;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;

import events.ActionEvent;
import app.integrity.AlphaTouchListener;
import app.integrity.CountdownLabel;
import com.norvotix.R;
import events.FragmentEvent;
import billing.ProductDetails;
import stats.StatsProvider;

import java.util.ArrayList;

public class SubscriptionDialog extends BaseDialog {

    /**
     * Each call in this class ignores the returned boolean; it is called alike on close, buy and
     * cancel.
     */
    public interface ResultCallback {
        /**
         * Called when the offer dialog is closed
         */
        boolean canProceed();
    }

    public static class CallbackHolder {

        public ResultCallback callback;
    }


    public Context context;
    public CountdownLabel countdown;
    public CallbackHolder callbacks;

    /**
     * The stored context is cast to Activity in showOffer and passed on to startPurchase, which
     * casts it to FragmentActivity.
     */
    public SubscriptionDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * Returns a DismissCallback that closes a visible dialog and reopens the offer, without
     * animation, in a new Dialog, unless the Activity is finishing.
     */
    public DismissCallback createReopenTask() {
        return new DismissCallback() {
            @Override
            public void recreate() {
                if (dialog != null && dialog.isShowing())
                    dismissAnimated();
                if (!((Activity) getContext(SubscriptionDialog.this)).isFinishing()) {
                    // A fresh Dialog is needed because showOffer only configures the dialog field
                    // and never creates one.
                    dialog = new Dialog(getContext(SubscriptionDialog.this));
                    showOffer(false);
                }
            }
        };
    }

    public CallbackHolder obtainCallbacks() {
        if (callbacks != null)
            return callbacks;

        callbacks = new CallbackHolder();
        return callbacks;
    }

    /**
     * Set dismiss listener
     *
     * @param callback Listener
     */
    public void setCallback(ResultCallback callback) {
        obtainCallbacks().callback = callback;
    }

    /**
     * Bind prices to be displayed
     *
     * @param yearlyProduct  Yearly product
     * @param monthlyProduct Monthly product
     */
    public final void bindPrices(final Plan.BillingProduct yearlyProduct, final Plan.BillingProduct monthlyProduct) {
        // showOffer must have set the content view first; otherwise these lookups return null and
        // the setText calls below throw.
        TextViewCustom discountView = dialog.findViewById(R.id.tv_expiredbox_special_offer_text);
        TextViewCustom regularPriceView = dialog.findViewById(R.id.tv_expiredbox_price_month_second);
        TextViewCustom priceView = dialog.findViewById(R.id.tv_expiredbox_price_month_first);
        TextViewCustom hotOfferView = (TextViewCustom) dialog.findViewById(R.id.tv_trial_message);
        TextViewCustom subtitleView = dialog.findViewById(R.id.summer_msg_lbl);
        TextViewCustom pricePeriodView = dialog.findViewById(R.id.tv_expired_box_next_bottom_sub_msg_2);
        LinearLayout closeLayoutView = dialog.findViewById(R.id.ll_expiredbox_close_holder);
        LinearLayout buyNowView = dialog.findViewById(R.id.ll_expiredbox_buy_now_holder);


        String currency = yearlyProduct.getCurrency();
        long microsYearly = yearlyProduct.getPriceMicros();
        int monthsYearly = yearlyProduct.getBillingMonths();

        pricePeriodView.setText("/" + context.getResources().getString(R.string.i18nMainKeyYear));

        // Calculate discount
        float priceYear = microsYearly / 1000000f;
        float priceMonth = priceYear / 12f;
        float priceRegular = monthlyProduct.getPriceMicros() / 1000000f;
        // The discount is rounded to the nearest 5 percent. Example: a yearly price of 48,000,000
        // micros is 48.0, or 4.0 a month; with a monthly price of 10.0 the ratio 0.4 becomes 40,
        // 40 / 5 = 8, times 5 is 40, so the label shows 60%.
        int discount = 100 - (Math.round((priceMonth / priceRegular) * 100 / 5 ) * 5);
        discountView.setText(context.getResources().getString(R.string.i18nMainKeyDiscountLabel, (discount + "%")));
        subtitleView.setText(context.getResources().getString(R.string.i18nMainKeyLifelongAccess));

        // The main price shows the yearly cost spread per month, from the product's billing
        // months, while regularPriceView shows the full formatted yearly price.
        String currentPrice = AppUtils.getPricePerMonth(context, currency, microsYearly, monthsYearly);
        priceView.setText(currentPrice);

        regularPriceView.setText(yearlyProduct.getFormattedPrice());

        // The start time is read from AppPreferences in milliseconds, so the end is start +
        // 86,400,000 ms, 24 hours later.
        long start = AppPreferences.getHotOffer(context);
        // The offer runs for one day
        countdown = new CountdownLabel(context, hotOfferView, start, start + 86400000L);
        // When the countdown finishes, the dialog is dismissed without calling the ResultCallback.
        countdown.setFinishCallback(new CountdownLabel.FinishCallback() {
            @Override
            public void onFinish2() {
                dismissAnimated();
            }
        });
        countdown.start2();

        // Cancel, close and buy all run the ResultCallback and cancel the countdown.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getCallbacks(SubscriptionDialog.this) != null && getCallbacks(SubscriptionDialog.this).callback != null)
                    getCallbacks(SubscriptionDialog.this).callback.canProceed();
                if (getCountdown(SubscriptionDialog.this) != null) {
                    getCountdown(SubscriptionDialog.this).cancel();
                }
            }
        });


        new AlphaTouchListener(closeLayoutView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (getCallbacks(SubscriptionDialog.this) != null && getCallbacks(SubscriptionDialog.this).callback != null)
                    getCallbacks(SubscriptionDialog.this).callback.canProceed();
                if (getCountdown(SubscriptionDialog.this) != null) {
                    getCountdown(SubscriptionDialog.this).cancel();
                }
                dismissAnimated();
                return false;
            }
        });

        // Buy dismisses before starting the purchase with the yearly product captured by this
        // bindPrices call.
        new AlphaTouchListener(buyNowView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (getCallbacks(SubscriptionDialog.this) != null && getCallbacks(SubscriptionDialog.this).callback != null)
                    getCallbacks(SubscriptionDialog.this).callback.canProceed();
                if (getCountdown(SubscriptionDialog.this) != null) {
                    getCountdown(SubscriptionDialog.this).cancel();
                }
                dismissAnimated();
                startPurchase(getContext(SubscriptionDialog.this), v, yearlyProduct);
                return false;
            }
        });
    }

    /**
     * The hot offer redemption dialog, shown once subscription data is ready
     *
     * @param foreground If {@code true}, dialog is shown animated; else, it is shown directly
     */
    public void showOffer(final boolean foreground) {
        // Only an Activity context is accepted; when it is finishing nothing is shown and no
        // billing query is made.
        if (((Activity) context).isFinishing())
            return;

        //Structure init
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium_trial_member);

        // Setup window
        setupWindow();

        LinearLayout statsHolder = dialog.findViewById(R.id.ll_trial_holder);
        AppUtils.bindStatsView(context, statsHolder, StatsProvider.getInstance(context).getStats(context));

        // The remind-later row may be missing from the layout and is hidden when present.
        RelativeLayout remindLater = dialog.findViewById(R.id.rl_trial_remaind_later_holder);
        if (remindLater != null)
            remindLater.setVisibility(View.GONE);

        // The promotion view is logged only when the context is an AuthActivity.
        if (context instanceof AuthActivity)
            ((AuthActivity) context).logViewPromotion("Premium Hot Offer");

        BillingManager billing = BillingManager.getInstance(context);
        // The dialog is shown only after subscription details load; a null or empty list, or an
        // error, leaves it hidden.
        billing.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
            @Override
            public void onLoaded(final ArrayList<ProductDetails> list) {
                // Showing and binding run through runOnUiThread, as view changes require, and are
                // skipped once the Activity is finishing.
                if (getContext(SubscriptionDialog.this) instanceof Activity && !((Activity) getContext(SubscriptionDialog.this)).isFinishing())
                    ((Activity) getContext(SubscriptionDialog.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null && !list.isEmpty()) {
                                // foreground picks the animated show; the reopen task passes false
                                // and shows the dialog directly.
                                if (foreground)
                                    showAnimated();
                                else
                                    dialog.show();
                                // Only the first entry's plan supplies the prices.
                                bindPrices(list.get(0).getPlan().getYearlyProduct(), list.get(0).getPlan().getMonthlyProduct());
                            }
                        }
                    });
            }

            @Override
            public void onError(String message) {
            }
        });
        billing.initSingleSubscription("com.fel.all.subscription");
    }

    // Starts the purchase of target product
    public final void startPurchase(Context context, final View view, Plan.BillingProduct product) {
        // A null product does nothing; otherwise the tapped view is dimmed to half opacity until
        // the purchase succeeds or fails.
        BillingManager billing = BillingManager.getInstance(context);

        if (product != null) {
            if (view != null)
                view.setAlpha(0.5f);

            // The context must be a FragmentActivity for this cast.
            billing.signInAndBuy((FragmentActivity) context, product);
            billing.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                @Override
                public void onPurchase(Purchase purchase) {
                    if (view != null)
                        view.setAlpha(1f);

                    // On success, a FragmentEvent with 1 and an ActionEvent with ActionEvent.code
                    // are posted; their subscribers decide what follows.
                    EventBus.getDefault().post(new FragmentEvent(1));
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.code.intValue()));
                }

                @Override
                public void onBillingError(com.android.billingclient.api.a_2 error) {
                    if (view != null)
                        view.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Static accessors used by the anonymous handlers; countdown and callbacks stay null until
     * bindPrices and setCallback run.
     */
    public static CountdownLabel getCountdown(SubscriptionDialog dialog) {
        return dialog.countdown;
    }

    public static CallbackHolder getCallbacks(SubscriptionDialog dialog) {
        return dialog.callbacks;
    }

    public static Context getContext(SubscriptionDialog dialog) {
        return dialog.context;
    }

    /**
     * Static wrappers that forward to bindPrices and startPurchase on the given dialog.
     */
    public static void updatePrices(SubscriptionDialog dialog, Plan.BillingProduct yearlyProduct, Plan.BillingProduct monthlyProduct) {
        dialog.bindPrices(yearlyProduct, monthlyProduct);
    }

    public static void requestPurchase(SubscriptionDialog dialog, Context context, View view, Plan.BillingProduct product) {
        dialog.startPurchase(context, view, product);
    }


}
