/*
 * Shows a purchase dialog that the user cannot cancel. It lists offers built from a ProductDetails
 * list in a RecyclerView, and a switch swaps each plan between its default and switched product.
 * showDialog finds the views, then calls refreshAdapter, which rebuilds the items and a new
 * OfferAdapter at the previous selection index and updates the total label. Plan taps, switch
 * changes, the purchase view and the OK tap all report to PurchaseListener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.integrity.AlphaTouchListener;
import adapters.OfferAdapter;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.norvotix.utils.Plan;
import billing.ProductDetails;
import offers.OfferItem;

import java.util.ArrayList;

public class PurchaseHistoryDialog extends BaseDialog {

    public final Context context;
    /**
     * Raw list that must hold ProductDetails, since buildItems casts it that way.
     */
    public final ArrayList purchases;
    public final PurchaseListener listener;

    /**
     * Rebuilt on every refresh, and indexed with the adapter's selected position.
     */
    public ArrayList items;
    public RecyclerView recyclerView;
    public TextView titleText;
    public TextView totalText;
    public View emptyView;
    public OfferAdapter adapter;
    public SwitchCompat switchView;

    public interface PurchaseListener {
        void onSubscriptionToggled(Plan.BillingProduct item, boolean isChecked);
        void onPurchase(Plan.BillingProduct item);
        void onDismissed();
    }

    public PurchaseHistoryDialog(Context context, ArrayList purchases, PurchaseListener listener) {
        this.dialog = new Dialog(context);
        this.context = context;
        this.purchases = purchases;
        this.listener = listener;
        // The constructor casts context to Activity, so another Context type throws here.
        initTranslationOffset((Activity) context);
        setDismissable(false);
    }

    public void dismissDialog() {
        if (dialog!=null)   dialog.dismiss();
    }

    /**
     * The first pass adds one item per purchase; the second appends two subscription items from
     * the first purchase whose SKU matches the subscription id, then stops. Example: three
     * purchases with one matching SKU give 5 items; with none, 3. The count does not depend on the
     * switch.
     */
    public final ArrayList buildItems() {
        items = new ArrayList<>();


        for (ProductDetails purchase : (ArrayList<ProductDetails>) purchases) {

            // The flag is 1 when the SKU matches the family id, ignoring case, and 0 otherwise;
            // subscription items always get 1.
            int isFamily = purchase.getSku().equalsIgnoreCase("com.fel.one.family") ? 1 : 0;

            // switchView must already be found, because each item's product follows the switch
            // state at build time.
            items.add(new OfferItem(isFamily,switchView.isChecked()?purchase.getPlan().getSwitchedProduct():purchase.getPlan().getDefaultProduct()));

        }

        for (ProductDetails purchase : (ArrayList<ProductDetails>) purchases) {
            if (purchase.getSku().equalsIgnoreCase("com.fel.one.subscription")) {

                items.add(new OfferItem(1, purchase.getPlan().getFirstSubscriptionProduct()));
                items.add(new OfferItem(1, purchase.getPlan().getSecondSubscriptionProduct()));

                break;
            }
        }

        return items;
    }

    public final void onPlanSelected(Plan.BillingProduct item) {

        // The listener gets the switch state before the switch may be turned off below.
        if (listener != null)
            listener.onSubscriptionToggled(item, switchView.isChecked());

        // Plans under 12 months turn the switch off, which fires its listener and rebuilds the
        // adapter. Example: switch on, 6-month plan; the listener receives true, the switch goes
        // off, and the total uses app_payment_total.
        if (switchView.isChecked() && item.getMonths() < 12) {
            switchView.toggle();
        }



        totalText.setText(context.getResources().getString(switchView.isChecked() && item.getMonths() == 12 ? StringIds.app_payment_total_monthly : StringIds.app_payment_total));
    }


    public final void refreshAdapter() {
        // Keeps the old selection, 0 on the first build; the item count never changes between
        // rebuilds, so the index stays in range.
        int pos = 0;
        if (adapter != null)
            pos = adapter.getSelectedPosition();
        adapter = new OfferAdapter(context, buildItems(), switchView.isChecked(), pos, this::onPlanSelected);


        totalText.setText(context.getResources().getString(switchView.isChecked() && adapter.getSelectedProduct().getMonths() == 12 ? StringIds.app_payment_total_monthly : StringIds.app_payment_total));

        recyclerView.setAdapter(adapter);
    }

    public void showDialog(boolean animated, boolean isUpgrade) {
        if (((Activity) context).isFinishing()) return;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_purchase);
        // The dialog cannot be cancelled by back or an outside touch; only the OK handler closes
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setupWindow();


        switchView = dialog.findViewById(ViewIds.plan_switch);
        // Set before the listener is attached, so the initial state does not trigger a refresh
        // before the other views are found.
        switchView.setChecked(isUpgrade);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Refreshes first, so items and adapter match the new switch state before the
                // selected product is read.
                refreshAdapter();
                if (listener != null)
                    listener.onSubscriptionToggled(((OfferItem) items.get(adapter.getSelectedPosition())).getProduct(), switchView.isChecked());

                titleText.setText(context.getString(b ? StringIds.app_payment_upgrade : StringIds.app_payment_title));
            }
        });

        TextView btnOk = dialog.findViewById(ViewIds.ok_button);
        new AlphaTouchListener(btnOk, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // OK hides itself and the purchase view, notifies onDismissed, then closes with
                // animation.
                btnOk.setText(context.getResources().getString(StringIds.ok));
                btnOk.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (listener != null)
                    listener.onDismissed();

                dismissAnimated();
                return false;
            }
        });


        titleText = dialog.findViewById(ViewIds.title_text);
        recyclerView = dialog.findViewById(ViewIds.plans_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        totalText = dialog.findViewById(ViewIds.total_text);
        emptyView = dialog.findViewById(ViewIds.purchase_view);

        new AlphaTouchListener(emptyView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (listener != null)
                    listener.onPurchase(((OfferItem) items.get(adapter.getSelectedPosition())).getProduct());
                return false;
            }
        });


        // Must run last, because refreshAdapter uses switchView, recyclerView and totalText.
        refreshAdapter();

        if (animated) {
            showAnimated();
        } else dialog.show();

    }
}
