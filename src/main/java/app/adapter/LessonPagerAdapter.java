/*
 * Supplies the pages of a ViewPager2, one per entry in itemTypes. It keeps at most one search page
 * and one grid page, which createFragment builds on first request and reuses for every later
 * position of the same type. The two pages share a search query: createFragment and applyLabel
 * copy the text from one page to the other. isItemAvailable, notifyItemSelected and getItemState
 * send type 2 to the search page and type 3 to the grid page, and return a default while that page
 * is still null. The subscription state is read once in the constructor, so an existing adapter
 * does not see a later change in access.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.dashboard.HomeStatsFragment;
import app.dashboard.ItemGridFragment;
import app.dashboard.SearchFragment;
import com.norvotix.utils.BillingManager;
import app.download.DownloadFragment;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

/**
 * Pages are built from itemTypes: a value of 3 shows the grid page, and any other value shows the
 * search page. Without a subscription or splash mode, every page shows a fallback fragment.
 */
public class LessonPagerAdapter extends FragmentStateAdapter {

    public final FragmentActivity fragmentActivity;
    /**
     * Holds the most recent fallback page only; each fallback call to createFragment replaces it,
     * so removeAllFragments reaches only the latest one.
     */
    public HomeStatsFragment fallbackFragment;
    /**
     * Null until createFragment first needs a non-3 page, then reused for every such position.
     */
    public SearchFragment fragmentTwo;
    /**
     * Null until createFragment first needs a type 3 page, then reused for every such position.
     */
    public ItemGridFragment fragmentThree;
    /**
     * Raw list of type codes, one per page; createFragment unboxes each entry as Integer, so any
     * other element type throws ClassCastException.
     */
    public final ArrayList itemTypes;
    /**
     * Given to the search page when it is created; null leaves that page without preset items.
     */
    public final ArrayList itemsTwo;
    /**
     * Given to the grid page when it is created; null leaves that page without preset items.
     */
    public final ArrayList itemsThree;
    public final boolean isSplashMode;
    /**
     * Fixed at construction from BillingManager for the activity's current language.
     */
    public final boolean isSubscribed;

    public LessonPagerAdapter(@NonNull FragmentActivity activity, @NonNull FragmentManager fragmentManager, ArrayList itemTypes, boolean isSplash, ArrayList itemsTwo, ArrayList itemsThree, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);

        this.fragmentActivity = activity;
        // Depends on fragmentActivity, which the line above has already assigned.
        this.isSubscribed = BillingManager.getInstance(this.fragmentActivity).hasFullAccess(AppUtils.getLanguageId(this.fragmentActivity));
        this.itemTypes = itemTypes;
        this.isSplashMode = isSplash;

        this.itemsTwo = itemsTwo;
        this.itemsThree = itemsThree;
    }

    /**
     * Type 2 returns the search page's isLoaded result only when AppUtils.needsLevelUnlock holds,
     * and type 3 returns the grid's result only when AppUtils.isLevelsAccessible holds. These are
     * the same checks createFragment uses to pick the real page over a DownloadFragment. Any other
     * type, a page not yet created, or a failed check gives false.
     */
    public boolean isItemAvailable(int type) {
        boolean isAvailable = false;

        switch (type) {
            case 2:
                if (AppUtils.needsLevelUnlock(this.fragmentActivity) && fragmentTwo != null) {
                    isAvailable = fragmentTwo.isLoaded(type);
                }
                break;

            case 3:
                if (AppUtils.isLevelsAccessible(this.fragmentActivity) && fragmentThree != null) {
                    isAvailable = fragmentThree.isLoaded(type);
                }
                break;
        }

        return isAvailable;
    }

    /**
     * Fills the page named by type with the other page's query: type 2 copies the grid's query
     * into the search page, and type 3 does the reverse. A null query becomes an empty string, and
     * nothing happens until both pages exist.
     */
    public void applyLabel(int type) {
        switch (type) {
            case 2:
                if (fragmentTwo != null && fragmentThree != null) {
                    String search = fragmentThree.getSearchQuery() != null ? fragmentThree.getSearchQuery() : "";
                    fragmentTwo.updateSearchQuery(search);
                }
                break;

            case 3:
                if (fragmentTwo != null && fragmentThree != null) {
                    String search = fragmentTwo.getSearchQuery() != null ? fragmentTwo.getSearchQuery() : "";
                    fragmentThree.updateSearchQuery(search);
                }
                break;
        }
    }

    /**
     * No fragment is removed here; each page that exists is asked to rebuild its results, through
     * postResults on the search page and refreshResults on the grid.
     */
    public void clearFragments() {
        if (fragmentTwo != null) {
            fragmentTwo.postResults();
        }
        if (fragmentThree != null) {
            fragmentThree.refreshResults();
        }
    }

    /**
     * Example: itemTypes [2, 3] with a subscription gives position 0 the search page and position
     * 1 the grid page. If the access check for a type fails, that position gets a fresh
     * DownloadFragment for the type, and the cached page is kept for later calls.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        if (isSubscribed || isSplashMode) {
            // Unboxes the entry, so it must be a non-null Integer.
            if ((Integer) itemTypes.get(position) == 3) {
                if (fragmentThree == null) {
                    fragmentThree = new ItemGridFragment();
                    fragmentThree.setSplashMode(isSplashMode);
                    if (itemsThree != null) {
                        fragmentThree.setItems(itemsThree);
                    }
                }
                // Copies the search page's query in before the grid is shown, so both pages start
                // from the same text.
                if (AppUtils.isLevelsAccessible(this.fragmentActivity) && fragmentTwo != null) {
                    fragmentThree.setSearchQuery(fragmentTwo.getSearchQuery());
                }
                // The grid is created and cached even when levels are not accessible; in that case
                // a DownloadFragment for type 3 is returned in its place.
                fragment = AppUtils.isLevelsAccessible(this.fragmentActivity) ? fragmentThree : DownloadFragment.newInstance(3);
            } else {
                if (fragmentTwo == null) {
                    fragmentTwo = new SearchFragment();
                    fragmentTwo.setSplashMode(isSplashMode);
                    if (itemsTwo != null) {
                        fragmentTwo.setItems(itemsTwo);
                    }
                }
                if (AppUtils.needsLevelUnlock(this.fragmentActivity) && fragmentThree != null) {
                    fragmentTwo.setSearchQuery(fragmentThree.getSearchQuery());
                }
                // Mirrors the grid branch: without needsLevelUnlock the search page stays cached
                // and a DownloadFragment for type 2 is returned.
                fragment = AppUtils.needsLevelUnlock(this.fragmentActivity) ? fragmentTwo : DownloadFragment.newInstance(2);
            }

        } else {
            // Each page gets its own fragment; a fragment can be added only once.
            fallbackFragment = HomeStatsFragment.newInstance();
            fragment = fallbackFragment;
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        // The page count follows the number of type codes, whatever the access state.
        return itemTypes.size();
    }

    /**
     * Uses the activity's support FragmentManager, not the one given to the constructor.
     * commitAllowingStateLoss lets this run after state is saved. A null fragment is skipped, and
     * any exception from the transaction is swallowed.
     */
    public final void removeFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentTransaction fragmentTransaction = this.fragmentActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment).commitAllowingStateLoss();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The fields keep their references after removal, so a later createFragment returns the same
     * search and grid instances.
     */
    public void removeAllFragments() {
        removeFragment(fragmentTwo);
        removeFragment(fragmentThree);
        removeFragment(fallbackFragment);
    }

    /**
     * Forwards the type to the matching page's showFilterFragment; other types and pages not yet
     * created are ignored.
     */
    public void notifyItemSelected(int type) {
        switch (type) {
            case 2:
                if (fragmentTwo != null) {
                    fragmentTwo.showFilterFragment(type);
                }
                break;

            case 3:
                if (fragmentThree != null) {
                    fragmentThree.showFilterFragment(type);
                }
                break;
        }
    }

    /**
     * Returns the matching page's countSelected result for types 2 and 3, and 0 for any other type
     * or for a page not yet created.
     */
    public int getItemState(int type) {
        int count = 0;

        switch (type) {
            case 2:
                if (fragmentTwo != null) {
                    count = fragmentTwo.countSelected(type);
                }
                break;

            case 3:
                if (fragmentThree != null) {
                    count = fragmentThree.countSelected(type);
                }
                break;
        }

        return count;
    }
}
