package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Called when a view holder is bound.
 */
public interface ItemCallback {
    void onItemBound(RecyclerView.w_2 holder, RecyclerView.b0_2 item);
}
