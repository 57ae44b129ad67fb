/*
 * Implements ItemCallback with a method that does nothing when called.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyItemCallback implements ItemCallback {
    @Override
    public void onItemBound(RecyclerView.Recycler holder, RecyclerView.State state) {
    }
}
