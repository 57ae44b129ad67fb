package app.dashboard3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.pages.AppFragment;

/**
 * Adapter for the ViewPager that displays a set of AppFragments.
 * Each fragment represents a different app based on the provided appIds.
 */
public class AppPagerAdapter extends FragmentStateAdapter {

    private final ArrayList<Integer> appIds;

    /**
     * Constructor for AppPagerAdapter.
     *
     * @param fa The FragmentActivity that will host the ViewPager.
     * @param appIds The list of app IDs that will be displayed in the ViewPager.
     */
    public AppPagerAdapter(FragmentActivity fa, ArrayList<Integer> appIds) {
        super(fa);
        this.appIds = appIds;
    }

    /**
     * Creates a new fragment for the specified position in the ViewPager.
     * The fragment displays content based on the corresponding app ID.
     *
     * @param pos The position of the fragment in the ViewPager.
     * @return A new AppFragment instance initialized with the app ID for the specified position.
     */
    @NonNull
    @Override
    public Fragment createFragment(int pos) {
        Fragment fragment = new AppFragment();
        Bundle args = new Bundle();

        // The fragment gets its app ID under the "AppID" key, taken from the list at this page
        // position.
        args.putInt("AppID", appIds.get(pos));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     *  Returns the total number of fragments.
     */
    @Override
    public int getItemCount() {
        return appIds.size();
    }
}
