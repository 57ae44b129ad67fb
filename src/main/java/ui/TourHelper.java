/*
 * start() builds the strip of TextViews into the app bar and registers a page callback. Taps go to
 * the pager, and the callback writes the new page into current so markSelected() bolds the
 * matching tab. The strip, the callback and current are shared by start, markSelected and dismiss.
 * dismiss must run before the helper is dropped, or the pager keeps holding the callback.
 */
package ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.norvotix.R;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import pager.PagerController;

/**
 * The You tab's tab strip, shown in its app bar while the tab is in front (YouFragment.showTour):
 * one tab per page id (0 today's tasks, 1 profile, 2 statistics). The pager does not take swipes,
 * so a tap on a tab is what turns the page; the tab of the page in front is bold. dismiss()
 * takes the strip away again (YouFragment builds a new one on every resume).
 */
public class TourHelper {

    public static final String TAG = "you_tabs";
    public static final int[] TITLES = {R.string.you_tab_tasks, R.string.you_tab_profile, R.string.you_tab_stats};

    public final Activity activity;
    public final AppBarLayout appBar;
    public final PagerController pagerController;
    public final ArrayList<Integer> tabs;
    public int current;
    public LinearLayout strip;
    public ViewPager2.OnPageChangeCallback pageCallback;

    public TourHelper(Activity activity, AppBarLayout appBar, PagerController pagerController, ArrayList<Integer> tabs, int current) {
        this.activity = activity;
        this.appBar = appBar;
        this.pagerController = pagerController;
        // Copied, so later changes to the caller's list do not change the tabs.
        this.tabs = new ArrayList<>(tabs);
        this.current = current;
    }

    public void start() {
        // Without a pager nothing is built, and markSelected stays a no-op because strip is null.
        if (activity == null || appBar == null || pagerController == null || pagerController.getPager() == null) return;
        View old = appBar.findViewWithTag(TAG);
        // Removes any strip already in the app bar, found by its tag, so repeated starts never
        // stack strips.
        if (old != null) appBar.removeView(old);

        strip = new LinearLayout(activity);
        strip.setTag(TAG);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        int pad = AppUtils.dpToPixels(8);
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            int id = tabs.get(i);
            TextView tab = new TextView(activity);
            tab.setTag(TAG + "_" + id);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            // Ids outside 0..2 show the id as a number instead of a title.
            tab.setText(id >= 0 && id < TITLES.length ? activity.getString(TITLES[id]) : String.valueOf(id));
            tab.setOnClickListener(v -> {
                if (pagerController.getPager() != null) {
                    // Turns to the tab's index in the list, not to its id; the two differ when
                    // tabs is, say, [1, 2].
                    pagerController.getPager().setCurrentItem(position, true);
                }
            });
            // Width 0 with weight 1 splits the strip's width equally among the tabs.
            strip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        appBar.addView(strip, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                markSelected();
            }
        };
        pagerController.getPager().registerOnPageChangeCallback(pageCallback);
        // Bolds the starting tab right away, because no page change has been reported yet.
        markSelected();
    }

    public final void markSelected() {
        if (strip == null) return;
        // current is a pager position, so it is compared with the child index; e.g. current 1
        // bolds the second tab.
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTypeface(i == current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void dismiss() {
        if (pageCallback != null && pagerController != null && pagerController.getPager() != null) {
            pagerController.getPager().unregisterOnPageChangeCallback(pageCallback);
        }
        pageCallback = null;
        if (strip != null && strip.getParent() instanceof ViewGroup) {
            ((ViewGroup) strip.getParent()).removeView(strip);
        }
        strip = null;
    }
}
