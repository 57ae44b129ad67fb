/*
 * Supplies the pages of a ViewPager2 through FragmentStateAdapter. The page count is the size of
 * the given list, while the fragment for each page is chosen by position alone. Position 0 gets a
 * FavoriteFragment whose arguments carry the action value under "action", position 1 depends on
 * the alternate-layout flag, and position 2 is always a FavoritesFragment.
 */
package app.lessons.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.ui.settings.SettingsFragment;
import app.favorite.FavoriteFragment;
import favorites.FavoritesFragment;

public class LessonPagerAdapter extends FragmentStateAdapter {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public final ArrayList items;
    public final boolean useAltFragment;
    public final int action;
    // </editor-fold>

    public LessonPagerAdapter(FragmentManager manager, ArrayList array, int mAction, boolean isAlternateLayout, Lifecycle lifecycle) {
        super(manager, lifecycle);

        this.items = array;
        this.useAltFragment = isAlternateLayout;
        this.action = mAction;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                Fragment fragment = new FavoriteFragment();
                Bundle bundle = new Bundle();

                bundle.putInt("action", action);
                fragment.setArguments(bundle);

                return fragment;
            case 1:
                return useAltFragment ? FavoritesFragment.newInstance() : new SettingsFragment();

            case 2:
               return FavoritesFragment.newInstance();

        }

        // Positions from 3 upward return null.
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * getItemCount reads this list, so afterwards the adapter reports zero pages.
     */
    public void clearItems() {
        items.clear();
    }

    /** Called when the tools tab goes away: the page list is dropped. */
    public void release() {
        clearItems();
    }
}
