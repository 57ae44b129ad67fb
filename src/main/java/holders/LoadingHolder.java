/*
 * Caches the review row's views once at construction and exposes each through a getter that
 * returns the same final field. The class also serves a second row type whose layout goes through
 * the same lookups. Any id that layout lacks yields null, which the getters pass on unchanged.
 */
package holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.R;

/**
 * The You tab's review row (DashboardAdapter type 5, item_week_goals_loading): two tabs (with
 * their titles and the sliding indicator under them) over a grid of category groups, the action
 * button, the help button and the loading animation shown until the groups are loaded. Type 4
 * (item_stats) uses it as a plain holder.
 */
public class LoadingHolder extends RecyclerView.ViewHolder {

    public final LottieAnimationView loadingView;
    public final View actionButton;
    public final View firstTab;
    public final View secondTab;
    public final TextView firstTabTitle;
    public final TextView secondTabTitle;
    /**
     * Typed as LinearLayout, so the view under loading_tab_indicator must be a LinearLayout or a
     * subclass. Otherwise the assignment in the constructor throws ClassCastException.
     */
    public final LinearLayout tabIndicator;
    /**
     * Likewise, the view under loading_grid must be a RecyclerView or the constructor throws
     * ClassCastException.
     */
    public final RecyclerView grid;
    public final View infoButton;

    /**
     * All lookups search itemView. For the plain-holder row, a field is non-null only where that
     * layout uses the same id.
     */
    public LoadingHolder(View itemView) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.loading_animation);
        actionButton = itemView.findViewById(R.id.loading_action_button);
        firstTab = itemView.findViewById(R.id.loading_first_tab);
        secondTab = itemView.findViewById(R.id.loading_second_tab);
        firstTabTitle = itemView.findViewById(R.id.loading_first_tab_title);
        secondTabTitle = itemView.findViewById(R.id.loading_second_tab_title);
        tabIndicator = itemView.findViewById(R.id.loading_tab_indicator);
        grid = itemView.findViewById(R.id.loading_grid);
        infoButton = itemView.findViewById(R.id.loading_info_button);
    }

    public LottieAnimationView getLoadingView() {
        return loadingView;
    }

    public View getActionButton() {
        return actionButton;
    }

    public View getFirstTab() {
        return firstTab;
    }

    public View getSecondTab() {
        return secondTab;
    }

    public TextView getFirstTabTitle() {
        return firstTabTitle;
    }

    public TextView getSecondTabTitle() {
        return secondTabTitle;
    }

    public LinearLayout getTabIndicator() {
        return tabIndicator;
    }

    public RecyclerView getGrid() {
        return grid;
    }

    public View getInfoButton() {
        return infoButton;
    }
}
