package app.dashboard.tasks;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavoritesAdapter;

/**
 * The reorderTouchCallback class
 * This class extends {@link ItemTouchHelper.Callback} to handle item drag behavior
 */
public class ReorderTouchCallback extends ItemTouchHelper.Callback {

    public final FavoritesAdapter adapter;

    /**
     * Constructor :
     *
     * @param adapter {@link FavoritesAdapter}
     */
    public ReorderTouchCallback(FavoritesAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Callback method called when the state of a view holder changes during user interaction.
     *
     * @param viewHolder The view holder associated with the changed state.
     * @param actionState The new state of the view holder, which can be one of the following:
     * ACTION_STATE_IDLE (no drag or swipe initiated),
     * ACTION_STATE_SWIPE (user swiping an item),
     * ACTION_STATE_DRAG (user dragging an item).
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only holders that implement ItemDragListener are told about selection, and only when a
        // drag or swipe starts, not on return to idle.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onItemSelected(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Swipes are not handled.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    /**
     * Callback method called when an item is cleared from a drag operation.
     * It notifies the view holder that it is no longer being dragged.
     *
     * @param recyclerView The RecyclerView to which the item holder belongs.
     * @param viewHolder The ViewHolder of the dragged item.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Call the default implementation
        super.clearView(recyclerView, viewHolder);

        // Notify the view holder that the drag is over
        if (viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onItemClear(viewHolder);
        }
    }


    /**
     * Determine the movement directions and flags for a given RecyclerView.
     *
     * @param recyclerView The RecyclerView instance.
     * @param viewHolder The ViewHolder for which movement directions and flags are needed.
     * @return The movement directions and flags for the ViewHolder.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Check if the RecyclerView is using a GridLayoutManager
        boolean isGridLayout = recyclerView.getLayoutManager() instanceof GridLayoutManager;

        // Initialize drag flags and swipe flags
        int dragFlags = 0;
        // Grid layouts never get swipe flags, so items there can only be dragged.
        int swipeFlags = 0;

        if (isGridLayout) {
            // Set the drag flags for grid layout
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        } else {
            // Set the drag and swipe flags for list layout
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // List layouts allow swipes, but onSwiped does nothing and onChildDraw skips swipe
            // drawing, so a swipe has no visible or data effect.
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }

        // Create and return the combined flags
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Determine whether items are allowed to be moved by the user through drag-and-drop.
     *
     * @return `true` if items are allowed to be moved, `false` otherwise.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // Drag starts on long press without an explicit startDrag call.
        return true;
    }

    /**
     * Determine whether items are allowed to be swiped by the user to dismiss them.
     *
     * @return `true` if items are allowed to be swiped, `false` otherwise.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe stays enabled so getMovementFlags decides per layout; the swipe itself is then
        // ignored.
        return true;
    }

    /**
     * Draws the child with the default behaviour, except while swiping.
     *
     * @param canvas        The canvas which is used for drawing the user interface.
     * @param recyclerView  The RecyclerView.
     * @param viewHolder    The ViewHolder associated with the item being drawn.
     * @param dX            The amount of horizontal displacement from the original position.
     * @param dY            The amount of vertical displacement from the original position.
     * @param actionState   The state of the action.
     * @param isCurrentlyActive  Whether the action is currently active.
     */
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        // Swipe frames are not drawn, so the row does not follow the finger horizontally.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE)
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Callback method to handle item move operation during drag-and-drop.
     * This method is called when a ViewHolder is being dragged, indicating that
     * the item should be moved from the source position to the target position.
     *
     * @param recyclerView  The RecyclerView containing the items.
     * @param source        The ViewHolder being moved (dragged).
     * @param target        The ViewHolder at the target position.
     * @return True if the item was moved successfully, false otherwise.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Check item view types to determine if the movement is allowed
        if ((source.getItemViewType() == 1 && target.getItemViewType() == 1) ||
                (source.getItemViewType() == 2 && target.getItemViewType() == 2) ||
                (source.getItemViewType() == 3 && target.getItemViewType() == 3) ||
                (source.getItemViewType() == 2 && target.getItemViewType() == 3) ||
                (source.getItemViewType() == 3 && target.getItemViewType() == 2)) {

            // Movement is allowed between these view types
            adapter.moveItem(source.getBindingAdapterPosition(), target.getBindingAdapterPosition()); // Move item in the adapter
            // Types 1 reorder only among themselves; types 2 and 3 mix freely with each other. Any
            // other pairing, such as 1 with 2, is refused.
            return true; // Indicate that the movement is successful
        }

        return false; // Disallow movement
    }
}
