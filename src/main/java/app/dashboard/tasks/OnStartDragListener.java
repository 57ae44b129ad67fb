package app.dashboard.tasks;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This interface defines a listener for starting a drag and drop operation.
 */
public interface OnStartDragListener
{

    /**
     * Called when a drag and drop operation should be started.
     *
     * @param holder The `RecyclerView.ViewHolder` that is being dragged.
     */
    void onStartDrag(RecyclerView.ViewHolder holder);
}
