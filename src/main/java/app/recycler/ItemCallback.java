/*
 * Declares one callback that receives a RecyclerView Recycler and State.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemCallback {
    void onItemBound(RecyclerView.Recycler holder, RecyclerView.State item);
}
