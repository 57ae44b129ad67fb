/*
 * Toggles one search result's favorite state from its right star icon, reaching the adapter, item
 * and row views through the ItemClickListener it holds.
 */
package app.adapter;

import android.view.View;

import com.norvotix.R;

import app.integrity.AlphaTouchListener;

public class CheckToggleListener implements AlphaTouchListener.TouchFilter {

    public final ItemClickListener i;

    public CheckToggleListener(ItemClickListener i) {
        this.i = i;
    }

    @Override
    public boolean accept(View view) {
        // Flips the item id in the adapter's shared selected-id set, and keeps the right star
        // drawable and the progress store in step with it.
        if (i.adapter.getSelectedIdsSet().contains(i.item.getId())) {
            i.adapter.getSelectedIdsSet().remove(i.item.getId());
            i.holder.getStarIconRight().setImageResource(R.drawable.ic_star_unselected);
            i.adapter.getProgressStore().removeFavorite(3, i.item.getId());
        } else {
            i.adapter.getSelectedIdsSet().add(i.item.getId());
            i.holder.getStarIconRight().setImageResource(R.drawable.ic_star_selected);
            i.adapter.getProgressStore().addFavorite(3, i.item.getId());
        }
        return false;
    }
}
