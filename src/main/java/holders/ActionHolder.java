/*
 * Bare view holder that keeps only the row view and looks up no children.
 */
package holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The You tab's daily goal row (DashboardAdapter type 2, item_goals); app.dailygoal.WeekGoalPanel
 * binds its views itself.
 */
public class ActionHolder extends RecyclerView.ViewHolder {

    public ActionHolder(View itemView) {
        super(itemView);
    }
}
