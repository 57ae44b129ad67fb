package app.dashboard.tasks;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The `ItemDragListener` interface defines callbacks for when an item in a `RecyclerView` is
 * selected or deselected during a drag-and-drop operation.
 */
public interface ItemDragListener {

    /**
     * Called when an item is selected for dragging.
     *
     * @param viewHolder The `RecyclerView.ViewHolder` of the selected item.
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    /**
     * Called when an item is deselected after a drag-and-drop operation is complete.
     *
     * @param viewHolder The `RecyclerView.ViewHolder` of the deselected item.
     */
    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
