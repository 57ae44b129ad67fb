/*
 * Gives ViewPager2 one or two LevelsFragment pages for a course, one of type 2 and one of type 3,
 * depending on which descriptors AppUtils reports for the course. The constructor counts the
 * available types and, when only one exists, records which type the single page shows.
 * createFragment builds each fragment once, caches type 2 in firstFragment and type 3 in
 * secondFragment, and returns the cached instance on later calls. releaseFragments removes both
 * cached fragments from the fragment manager and clears the fields, so the next createFragment
 * builds new ones.
 */
package app.courses;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.screens.LevelsFragment;

import com.norvotix.utils.AppUtils;

public class LevelPagerAdapter extends FragmentStateAdapter {
    public LevelsFragment firstFragment;
    public LevelsFragment secondFragment;

    public final FragmentManager fragmentManager;

    public final Integer courseID;
    /**
     * Ends as 0, 1 or 2. With 0 the pager shows no pages and firstPageType stays null.
     */
    public Integer pageCount=0;

    /**
     * Set only when pageCount is 1, and null otherwise.
     */
    public Integer firstPageType;

    public LevelPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager, Integer courseID, Lifecycle lifecycle)
    {
        super(fragmentManager, lifecycle);

        this.courseID = courseID;
        this.fragmentManager = fragmentManager;

        boolean hasApp = AppUtils.hasLanguageDescriptorForApp(activity, 2, courseID);
        boolean hasWeb = AppUtils.hasLanguageDescriptorForApp(activity, 3, courseID);

        if(hasApp)
        {
            pageCount++;
        }
        if(hasWeb)
        {
            pageCount++;
        }

        if(pageCount == 1)
        {
            //only one page: choose which type it shows
            firstPageType = (hasApp) ? 2 : 3;
        }
    }

    @Override
    public Fragment createFragment(int position) {
        if(pageCount == 1)
        {
            if(firstPageType == 2)
            {
                if (firstFragment == null) {
                    firstFragment = LevelsFragment.newInstance(courseID, 2);
                }

                return firstFragment;
            }
            else
            {
                if (secondFragment == null) {
                    secondFragment = LevelsFragment.newInstance(courseID, 3);
                }

                return secondFragment;
            }
        }
        else {
            // With two pages, position 1 gives type 3 and every other position gives type 2.
            if (position != 1) {
                if (firstFragment == null) {
                    firstFragment = LevelsFragment.newInstance(courseID, 2);
                }

                return firstFragment;
            } else {
                if (secondFragment == null) {
                    secondFragment = LevelsFragment.newInstance(courseID, 3);
                }

                return secondFragment;
            }
        }
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    public void releaseFragments() {
        removeFragment(firstFragment);
        firstFragment = null;

        removeFragment(secondFragment);
        secondFragment = null;
    }

    /**
     * Null fragments are skipped. commitAllowingStateLoss lets the removal commit even after the
     * activity state is saved, and any exception is ignored.
     */
    public final void removeFragment(Fragment fragment) {
        if (fragment == null) return;
        try {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.remove(fragment);
            tx.commitAllowingStateLoss();
        } catch (Exception ignored) { }
    }
}
