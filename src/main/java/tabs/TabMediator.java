/*
 * Builds tabs from the pager's adapter through a material TabLayoutMediator and labels each tab
 * from its page id. Construction only stores the parts. attach first drops any previous mediator,
 * finds the first TabLayout under the app bar, creates and attaches a new mediator, and then moves
 * the pager to startPage. detach releases the mediator and may also be called on its own.
 */
package tabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvotix.R;

import java.util.ArrayList;

import pager.PagerController;

/**
 * Ties the tab bar in a screen's app bar to its pager (material TabLayoutMediator): one tab per
 * page id (titled by TITLES), the pager starting on startPage. attach / detach may be called again when the pages
 * change. Without a TabLayout in the app bar nothing is linked.
 */
public class TabMediator {

    public final Activity activity;
    public final AppBarLayout appBar;
    public final PagerController pager;
    public final ArrayList<Integer> pageIds;
    public final int startPage;
    public TabLayoutMediator mediator;

    /** Tab titles by page id (the tools tab: 0 topic review, 1 hands-free settings, 2 favourite lists). */
    static final int[] TITLES = {R.string.tools_tab_0, R.string.tools_tab_1, R.string.tools_tab_2};

    public TabMediator(Activity activity, AppBarLayout appBar, PagerController pager, ArrayList<Integer> pageIds, int startPage) {
        this.activity = activity;
        this.appBar = appBar;
        this.pager = pager;
        this.pageIds = pageIds;
        this.startPage = startPage;
    }

    /**
     * Searches depth-first in child order and returns the first TabLayout found, or null when
     * there is none.
     */
    public static TabLayout findTabLayout(View view) {
        if (view instanceof TabLayout) return (TabLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabLayout found = findTabLayout(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void attach() {
        // Detaching first means a repeated attach never leaves two mediators driving the same
        // tabs.
        detach();
        TabLayout tabLayout = appBar != null ? findTabLayout(appBar) : null;
        // Without a tab bar, a pager view or an adapter it returns after the detach, leaving no
        // tabs linked.
        if (tabLayout == null || pager == null || pager.getPager() == null || pager.getPager().getAdapter() == null) return;
        mediator = new TabLayoutMediator(tabLayout, pager.getPager(), (tab, position) -> {
            // Falls back to the position itself when pageIds is null or too short: position 2 with
            // only two ids uses id 2.
            int pageId = pageIds != null && position < pageIds.size() ? pageIds.get(position) : position;
            // The page id is stored as the tab's tag.
            tab.setTag(pageId);
            // Ids outside TITLES get a tab without text.
            if (pageId >= 0 && pageId < TITLES.length) tab.setText(TITLES[pageId]);
        });
        mediator.attach();
        pager.selectPage(startPage, false);
    }

    public void detach() {
        if (mediator != null) {
            mediator.detach();
            // Cleared so that a second detach does nothing.
            mediator = null;
        }
    }
}
