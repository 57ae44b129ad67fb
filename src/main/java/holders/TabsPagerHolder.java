/*
 * Finds the progress row's views once and exposes them through getters that return the final
 * fields unchanged. The achievements row's layout goes through the same lookups, so any id it
 * lacks yields null.
 */
package holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norvotix.R;
import com.norvotix.widgets.circleProgress.CircleProgressView;

/**
 * The You tab's progress row (DashboardAdapter type 1, item_progress): the progress circle with one
 * ring per course part, the pager of the rings' pages (app.pages.AppFragment), the mode selector,
 * the tab bar shown above the first two pages, the "no data yet" overlay and the help button. The
 * achievements row (type 9) uses it as a plain holder.
 */
public class TabsPagerHolder extends RecyclerView.ViewHolder {

    /**
     * Typed lookups: the view under progress_pager must be a ViewPager2 and progress_circle a
     * CircleProgressView. Otherwise construction throws ClassCastException.
     */
    public final ViewPager2 pager;
    public final View modeSelector;
    public final CircleProgressView progressView;
    public final View tabsBar;
    public final View emptyView;
    public final View infoButton;

    public TabsPagerHolder(View itemView) {
        super(itemView);
        pager = itemView.findViewById(R.id.progress_pager);
        modeSelector = itemView.findViewById(R.id.progress_mode_selector);
        progressView = itemView.findViewById(R.id.progress_circle);
        tabsBar = itemView.findViewById(R.id.progress_tabs_bar);
        emptyView = itemView.findViewById(R.id.progress_empty);
        infoButton = itemView.findViewById(R.id.progress_info_button);
    }

    public ViewPager2 getPager() {
        return pager;
    }

    public View getModeSelector() {
        return modeSelector;
    }

    public CircleProgressView getProgressView() {
        return progressView;
    }

    public View getTabsBar() {
        return tabsBar;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getInfoButton() {
        return infoButton;
    }
}
