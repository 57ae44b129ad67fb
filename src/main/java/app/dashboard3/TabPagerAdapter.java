package app.dashboard3;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.dailygoal.PromoFragment;
import app.dailygoal.YouProfileFragment;
import app.dailygoal.YouStatsFragment;

/**
 * An adapter for managing fragments in a {@link androidx.viewpager2.widget.ViewPager2},
 * specifically designed for displaying information within a tabbed layout.
 *
 * This adapter supports three fragment types: {@link PromoFragment}, {@link YouProfileFragment}
 * and {@link YouStatsFragment}. It is bound to the given lifecycle.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<Integer> items;

    /**
     * Creates a new tab pager adapter.
     * @param fragmentManager The fragment manager used to manage fragments.
     * @param items A list of items to display in the tabs, used to determine the number of tabs.
     * @param lifecycle The lifecycle components of the activity or fragment.
     */
    public TabPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull ArrayList<Integer> items, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.items = items;
    }

    /**
     * Creates and returns a fragment for the given position in the list.
     * Each position represents a specific tab where:
     * - Position 0 is a {@link PromoFragment}
     * - Position 1 is a {@link YouProfileFragment}
     * - Position 2 is a {@link YouStatsFragment}
     *
     * @param position The position in the tab layout.
     * @return A {@link Fragment} corresponding to the tab at the given position, or null for any other position.
     */
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new PromoFragment();
            case 1:
                return new YouProfileFragment();
            case 2:
                return new YouStatsFragment();
        }

        // Returns null only for positions above 2. getItemCount comes from the list size, so more
        // than three items would reach this branch.
        return null;
    }

    /**
     * Returns the total number of tabs.
     *
     * @return The number of items in the list, which is used to determine how many tabs are displayed.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the list of items.
     *
     * Removes all items from the list, which also reduces the number of tabs to zero.
     */
    public void clearItems() {
        // Changes the count without notifying the adapter. Callers must send any update the pager
        // needs themselves.
        items.clear();
    }
}
