/*
 * Shows one page of a subscription-plan pager: the page position picks a layout when the view is
 * inflated, and updateViews fills its price labels from the ProductDetails that setPurchases
 * supplied. setPurchases has to run before the view is created, because onViewCreated reads
 * purchase and purchases straight away. Positions 0 and 1 show the yearly price spread per month
 * plus a saving percentage, 2 shows the monthly total, and 3 shows the six-month price per month.
 * updateChecked later toggles the page's radio button against the pager's current selection.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.R;

import billing.ProductDetails;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.ConfigLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class PlanPageFragment extends Fragment {
    /**
     * Page index read from the "arg_1" argument; stays 0 when there are no arguments, which also
     * selects the position 0 branch in updateViews.
     */
    public int position;
    public View rootView;
    /**
     * Product whose prices fill this page; null when the adapter found no matching product id.
     */
    public ProductDetails purchase;
    /**
     * Set by updateViews, so it stays null until the view exists, and updateChecked does nothing
     * before then.
     */
    public RadioButton radioButton;
    /**
     * Full product list, searched by position 1 for a second price.
     */
    public ArrayList purchases;

    /**
     * Keeps the position in the arguments bundle rather than only in a field, so it is still there
     * if the framework recreates the fragment.
     */
    public static PlanPageFragment newInstance(int optionState) {
        PlanPageFragment fragment = new PlanPageFragment();
        Bundle args = new Bundle();
        args.putInt("arg_1", optionState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fallback layout for missing arguments or positions outside 0 to 3.
        int layoutId = R.layout.purchase_plan_fragment;

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("arg_1");
            switch (position) {
                case 0:
                    layoutId = R.layout.purchase_plan_fragment_monthly;
                    break;
                case 1:
                    layoutId = R.layout.purchase_plan_fragment_annual;
                    break;
                case 2:
                // Positions 2 and 3 share one layout and differ only in the labels updateViews
                // sets.
                case 3:
                    layoutId = R.layout.purchase_plan_fragment_one_time;
                    break;
            }
        }

        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Any exception while filling labels, such as a null purchase, stops the update at that
        // point; labels set before it keep their text and the rest keep their layout defaults.
        try {
            updateViews();
        } catch (Exception ignored) {
        }
    }

    private void updateViews() {
        radioButton = rootView.findViewById(R.id.plan_radio);

        ((TextViewCustom) rootView.findViewById(R.id.plan_item_per_duration)).setText("/" + getActivity().getResources().getString(R.string.text_month));

        TextViewCustom price = rootView.findViewById(R.id.plan_item_price);
        switch (position) {
            case 0:
                // getPricePerMonth gets the yearly currency, micros and period in months, so the
                // label shows the yearly price divided over its months.
                price.setText(AppUtils.getPricePerMonth(getActivity(), purchase.getPrices().getYearly().getCurrency(), purchase.getPrices().getYearly().getPriceMicros(), purchase.getPrices().getYearly().getPeriodMonths()));

                TextViewCustom moneySaved = rootView.findViewById(R.id.plan_item_save_money_percentage);

                // saving of the yearly price against twelve monthly payments, rounded to 5 percent
                int savedPercent = -1;
                try {
                    // Micros are millionths of the currency unit; the 12L keeps the multiplication
                    // in long before the float division. Example: a monthly price of 10,000,000
                    // micros gives 120.0.
                    float monthlyYearPrice = purchase.getPrices().getMonthly().getPriceMicros() * 12L / 1000000F;
                    // Continuing the example with a yearly price of 60,000,000 micros: 60 / 120 *
                    // 100 / 5 = 10, rounded to 10, times 5 is 50, so 100 - 50 shows 50%. If any
                    // getter throws, savedPercent stays -1 and the label is left unset.
                    savedPercent = 100 - Math.round(purchase.getPrices().getYearly().getPriceMicros() / 1000000F / monthlyYearPrice * 100F / 5F) * 5;
                } catch (Exception ignored) {
                }
                if (savedPercent != -1) {
                    moneySaved.setText(getActivity().getResources().getString(R.string.text_cheaper, savedPercent + "%"));
                }

                TextViewCustom monthly = rootView.findViewById(R.id.plan_price_strike_unit);
                // Posted to the view's message queue, so the total is set after the current pass
                // and reads purchase at that moment.
                monthly.post(new Runnable() {
                    @Override
                    public void run() {
                        monthly.setText(AppUtils.getPriceTotal(getActivity(), purchase.getPrices().getYearly().getCurrency(), purchase.getPrices().getYearly().getPriceMicros()));
                    }
                });
                break;
            case 1:
                price.setText(AppUtils.getPricePerMonth(getActivity(), purchase.getPrices().getYearly().getCurrency(), purchase.getPrices().getYearly().getPriceMicros(), purchase.getPrices().getYearly().getPeriodMonths()));

                TextViewCustom family = rootView.findViewById(R.id.plan_item_save_money_percentage);
                family.post(new Runnable() {
                    @Override
                    public void run() {
                        // This percentage comes from ConfigLoader, not from the prices; the value
                        // computed below goes into a different label.
                        family.setTextHtml(getActivity().getResources().getString(R.string.text_save_upp_percent, String.valueOf(new ConfigLoader().getSavePercent(getActivity()))));
                    }
                });

                TextViewCustom familyFull = rootView.findViewById(R.id.plan_price_strike_unit);
                familyFull.post(new Runnable() {
                    @Override
                    public void run() {
                        familyFull.setText(AppUtils.getPriceTotal(getActivity(), purchase.getPrices().getYearly().getCurrency(), purchase.getPrices().getYearly().getPriceMicros()));
                    }
                });

                int percent = -1;
                try {
                    // Base price in currency units after the division below.
                    float monthlyPrice = purchase.getPrices().getBasePrice().getPriceMicros();

                    monthlyPrice /= 1000000F;

                    Iterator iterator = purchases.iterator();
                    float familyYearPrice = 0;

                    while (iterator.hasNext()) {
                        ProductDetails model = (ProductDetails) iterator.next();
                        // There is no break, so if several entries match, the last one's monthly
                        // price wins; with no match the value stays 0.
                        if (model.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                            familyYearPrice = model.getPrices().getMonthly().getPriceMicros();
                            familyYearPrice /= 1000000F;
                        }
                    }

                    // Example: base price 36 and matched monthly price 1 give 72, then 36 / 72 *
                    // 100 / 5 = 10, times 5 is 50, and 100 - 50 shows 50%.
                    float familyMonthPrice = familyYearPrice * 72;

                    // rounded to the nearest 5 percent
                    int rounded = Math.round(monthlyPrice / familyMonthPrice * 100F / 5);
                    rounded *= 5;
                    rounded = 100 - rounded;

                    percent = rounded;
                } catch (Exception ignored) {
                }

                if (percent != -1) {
                    TextView plan_info = rootView.findViewById(R.id.plan_item_save_money_text);
                    plan_info.setText(getActivity().getResources().getString(R.string.text_cheaper, percent + "%"));
                }

                break;
            case 2:
                // Position 2 shows an unconverted monthly total with a count of 1 month.
                TextViewCustom unitCount = rootView.findViewById(R.id.plan_item_per_unit);
                unitCount.setText("1");

                TextViewCustom unit4 = rootView.findViewById(R.id.plan_item_per_unit_label);
                unit4.setText(getActivity().getResources().getString(R.string.text_month));

                price.setText(AppUtils.getPriceTotal(getActivity(), purchase.getPrices().getMonthly().getCurrency(), purchase.getPrices().getMonthly().getPriceMicros()));

                TextViewCustom lifetime = rootView.findViewById(R.id.plan_price_strike_unit);
                lifetime.post(new Runnable() {
                    @Override
                    public void run() {
                        lifetime.setText(AppUtils.getPriceTotal(getActivity(), purchase.getPrices().getMonthly().getCurrency(), purchase.getPrices().getMonthly().getPriceMicros()));
                    }
                });

                break;
            case 3:
                TextViewCustom unit = rootView.findViewById(R.id.plan_item_per_unit);
                // The count of 6 pairs with the six-month price shown per month below.
                unit.setText("6");

                price.setText(AppUtils.getPricePerMonth(getActivity(), purchase.getPrices().getSixMonths().getCurrency(), purchase.getPrices().getSixMonths().getPriceMicros(), purchase.getPrices().getSixMonths().getPeriodMonths()));

                TextViewCustom semestrialFull = rootView.findViewById(R.id.plan_price_strike_unit);
                semestrialFull.post(new Runnable() {
                    @Override
                    public void run() {
                        semestrialFull.setText(AppUtils.getPriceTotal(getActivity(), purchase.getPrices().getSixMonths().getCurrency(), purchase.getPrices().getSixMonths().getPriceMicros()));
                    }
                });

                break;
        }
    }

    /**
     * Must be called before the fragment's view is created; the adapter does this right after
     * newInstance.
     */
    public void setPurchases(ProductDetails purchasePlan, ArrayList purchases) {
        purchase = purchasePlan;
        this.purchases = purchases;
    }

    /**
     * Checks the button only on the page whose position equals the given one and unchecks every
     * other page that already has a view.
     */
    public void updateChecked(int nPositon) {
        if (radioButton != null) {
            radioButton.setChecked((position == nPositon));
        }
    }
}
