/*
 * Wraps one ViewPager2 and turns each call into a no-op when the pager is null, with getPageCount
 * and getCurrentItem falling back to 0. selectPage adds a bounds check on top of setCurrentItem.
 * startPage is a plain shared field that PagerLoader writes.
 */
package pager;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Wraps the ViewPager2 of a tabbed screen (search, tools, You, family): page selection and the
 * page count. startPage is the page a screen opens on when it names none.
 */
public class PagerController {

    public final ViewPager2 viewPager;
    public int startPage = 0;

    public PagerController(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * Returns the same object as getViewPager.
     */
    public ViewPager2 getPager() {
        return viewPager;
    }

    public int getPageCount() {
        // Also gives 0 while no adapter is set, so selectPage ignores every position until one is.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getItemCount() : 0;
    }

    public int getCurrentItem() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        if (viewPager != null) viewPager.setCurrentItem(position, smoothScroll);
    }

    public void registerPageCallback(ViewPager2.OnPageChangeCallback callback) {
        if (viewPager != null) viewPager.registerOnPageChangeCallback(callback);
    }

    /** Selects a page that exists; other positions are ignored. */
    public void selectPage(int position, boolean smoothScroll) {
        // Example: with 3 pages, position 2 is selected, while 3 and -1 are dropped without
        // notice.
        if (position >= 0 && position < getPageCount()) setCurrentItem(position, smoothScroll);
    }
}
