/*
 * Finds or creates a TabLayout and links it to a pager with TabLayoutMediator, which makes one tab
 * per adapter item and titles it from a copy of the titles cut to tabCount. The constructor copies
 * the titles and attaches at once. detach drops the mediator so that attach can run again. A
 * screen without a TabLayout gets a new one added to its bottomTabLayout container.
 */
package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.norvotix.R;

import tabs.TabMediator;

/**
 * Builds the tab bar of a two- or three-page screen (the Store) and ties it to the screen's pager
 * (material TabLayoutMediator): tabCount tabs titled in order, tabMode a TabLayout mode (1 fixed),
 * the pager brought to startPage. The bar is the screen's TabLayout; a screen without one gets a
 * TabLayout added to its tab container (bottomTabLayout). Empty titles are not tabs.
 */
public class TabLayoutSetup {

    public final Context context;
    public final View rootView;
    public final PagerController pager;
    public final int tabMode;
    public final int startPage;
    public final String[] titles;
    public TabLayout tabLayout;
    public TabLayoutMediator mediator;

    public TabLayoutSetup(Context context, View rootView, PagerController pager, int tabMode, int startPage, int tabCount, String... titles) {
        this.context = context;
        this.rootView = rootView;
        this.pager = pager;
        this.tabMode = tabMode;
        this.startPage = startPage;

        // Keeps at most tabCount titles and never more than were given. For example, tabCount 3
        // with two titles gives an array of length 2, and a negative tabCount gives 0; null
        // entries become empty text.
        int count = Math.max(0, Math.min(tabCount, titles != null ? titles.length : 0));
        this.titles = new String[count];
        for (int i = 0; i < count; i++) {
            this.titles[i] = titles[i] != null ? titles[i] : "";
        }

        attach();
    }

    public final void attach() {
        // The mediator's attach needs an adapter, so without one the whole setup is skipped and
        // tabLayout and mediator stay null.
        if (context == null || rootView == null || pager == null || pager.getPager() == null || pager.getPager().getAdapter() == null) return;

        tabLayout = TabMediator.findTabLayout(rootView);
        if (tabLayout == null) {
            View container = rootView.findViewById(R.id.bottomTabLayout);
            // With no container view group, there is no tab bar at all, and the method returns
            // before the mode is set.
            if (!(container instanceof ViewGroup)) return;
            tabLayout = new TabLayout(context);
            tabLayout.setId(R.id.store_tab_layout);
            ((ViewGroup) container).addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Any mode other than scrollable, including auto, becomes fixed.
        tabLayout.setTabMode(tabMode == TabLayout.MODE_SCROLLABLE ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        // The mediator asks for a title for each adapter position; positions past the copied
        // titles get empty text.
        mediator = new TabLayoutMediator(tabLayout, pager.getPager(), (tab, position) -> tab.setText(position < titles.length ? titles[position] : ""));
        mediator.attach();
        // Runs after the mediator is attached, so the tab is selected along with the page; an
        // out-of-range startPage is ignored by selectPage.
        pager.selectPage(startPage, false);
    }

    public final void detach() {
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
    }
}
