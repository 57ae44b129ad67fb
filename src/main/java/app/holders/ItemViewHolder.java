/*
 * Looks up the day label and background once, when the holder is made, so binding a recycled cell
 * does not search its views again.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

/**
 * The cell holder of the You tab's small grids (app.dashboard3 LevelAdapter days, GridAdapter
 * groups, ImageItemAdapter achievements). label and background are the day cell's text and its
 * background (day_item); the other cells look their views up through itemView.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView label;
    public final View background;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // In cells whose layout lacks these ids findViewById gives null, so label and background
        // are null there and usable only for day cells.
        label = itemView.findViewById(R.id.day_label);
        background = itemView.findViewById(R.id.day_background);
    }
}
