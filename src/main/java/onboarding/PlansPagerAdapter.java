/*
 * Supplies the plan pager with four PlanPageFragment pages whenever the product list is non-empty,
 * handing each page its product and the full list. Each created page is kept so that
 * updateSelection can move the radio check across them.
 */
package onboarding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import billing.ProductDetails;

import java.util.ArrayList;
import java.util.Iterator;

public class PlansPagerAdapter extends FragmentStateAdapter {
    /**
     * Raw list whose elements are cast to ProductDetails; any other element type throws
     * ClassCastException in createFragment.
     */
    public final ArrayList items;
    /**
     * Appended on every createFragment call and never cleared.
     */
    public final ArrayList<PlanPageFragment> fragments;

    public PlansPagerAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList plans) {
        super(fragmentActivity);
        items = plans;
        fragments = new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        PlanPageFragment instance = PlanPageFragment.newInstance(position);
        ProductDetails details = null;

        Iterator iterator;
        // Position 1 takes the first product with the family id; every other position, including
        // 0, 2 and 3, takes the first with the subscription id. No match leaves details null.
        switch (position) {
            default:
                iterator = items.iterator();

                while (iterator.hasNext()) {
                    ProductDetails model = (ProductDetails) iterator.next();
                    if (model.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        details = model;
                        break;
                    }
                }
                break;

            case 1:
                iterator = items.iterator();

                while (iterator.hasNext()) {
                    ProductDetails model = (ProductDetails) iterator.next();
                    if (model.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                        details = model;
                        break;
                    }
                }
                break;
        }
        instance.setPurchases(details, items);
        fragments.add(instance);
        return instance;
    }

    @Override
    public int getItemCount() {
        // The page count is fixed at 4 and does not depend on how many products the list holds.
        return (items != null && !items.isEmpty()) ? 4 : 0;
    }

    public void updateSelection(int nPosition) {
        if (!fragments.isEmpty()) {
            for (PlanPageFragment fragment : fragments) {
                fragment.updateChecked(nPosition);
            }
        }
    }
}
