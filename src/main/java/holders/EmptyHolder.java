/*
 * Placeholder holder that keeps the inflated row and looks nothing up, so it has nothing to bind.
 */
package holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a type DashboardAdapter does not bind (item_preview_profile). */
public class EmptyHolder extends RecyclerView.ViewHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
