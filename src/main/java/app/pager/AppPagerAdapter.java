package app.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.dashboard2.DashboardFragment;

import java.util.ArrayList;

/**
 * The `AppPagerAdapter` class is responsible for providing fragments for the `ViewPager2`.
 * It creates a new `DashboardFragment` for each item and passes an app ID as an argument.
 */
public class AppPagerAdapter extends FragmentStateAdapter {

    /**
     * A list of app IDs to be displayed in the pager.
     */
    public final ArrayList<Integer> fragmentIds;

    /**
     * Constructor for the `AppPagerAdapter`.
     *
     * @param activity The `FragmentActivity` that hosts the `ViewPager2`.
     * @param fragmentIds An `ArrayList` of app IDs.
     */
    public AppPagerAdapter(FragmentActivity activity, ArrayList<Integer> fragmentIds) {
        // FragmentStateAdapter is tied to the activity's lifecycle and fragment manager.
        super(activity);
        // The list is kept by reference, so changes to it change getItemCount and what
        // createFragment reads.
        this.fragmentIds = fragmentIds;
    }

    /**
     * Creates a new `DashboardFragment` for the given position.
     * The app ID for the new fragment is passed as an argument.
     *
     * @param position The position of the item in the adapter.
     * @return A new instance of `DashboardFragment`.
     */
    @Override
    public Fragment createFragment(int position) {
        // Create a new Bundle to pass arguments to the fragment.
        Bundle args = new Bundle();
        // Each page gets its ID under the "AppID" key; a position outside the list throws
        // IndexOutOfBoundsException.
        args.putInt("AppID", fragmentIds.get(position));

        // Create a new DashboardFragment and set its arguments.
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the total number of items in the adapter.
     *
     * @return The size of the `fragmentIds` list.
     */
    @Override
    public int getItemCount() {
        // An empty list gives an empty pager.
        return fragmentIds.size();
    }
}
