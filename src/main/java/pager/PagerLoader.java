/*
 * Puts a PagerController on its start page in one of two modes: loadBasic turns swiping off and
 * loadFull turns it on. Both clamp currentItem to the tab list, store the result as the pager's
 * startPage and jump there without animation.
 */
package pager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Brings a tabbed pager to its first page. The full load lets the user swipe between the tabs;
 * the basic load (no purchase) keeps the pager on the given page and turns swiping off, so the
 * locked pages are not reached by a swipe.
 */
public class PagerLoader {

    public final Activity activity;
    public final PagerController pager;
    /**
     * Raw list; only its size is used, to bound the start page.
     */
    public final ArrayList tabTypes;
    public final int currentItem;

    public PagerLoader(Activity activity, PagerController pager, ArrayList tabTypes, int currentItem) {
        this.activity = activity;
        this.pager = pager;
        this.tabTypes = tabTypes;
        this.currentItem = currentItem;
    }

    public final int startPosition() {
        if (tabTypes == null || tabTypes.isEmpty()) return 0;
        // Clamps into 0 to size-1. With 3 tabs, currentItem 5 gives 2 and -1 gives 0.
        return Math.max(0, Math.min(currentItem, tabTypes.size() - 1));
    }

    public void loadBasic() {
        if (pager == null || pager.getViewPager() == null) return;
        // Turning input off only blocks user swipes; setCurrentItem below and other calls can
        // still change the page.
        pager.getViewPager().setUserInputEnabled(false);
        pager.startPage = startPosition();
        pager.setCurrentItem(pager.startPage, false);
    }

    public void loadFull() {
        if (pager == null || pager.getViewPager() == null) return;
        pager.getViewPager().setUserInputEnabled(true);
        pager.startPage = startPosition();
        pager.setCurrentItem(pager.startPage, false);
    }
}
