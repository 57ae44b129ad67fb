/*
 * Binds a list of ListItem objects to selection_item rows and lets a tap anywhere on the row
 * toggle the item's selected flag; the check box only mirrors that flag. After each toggle the
 * listener gets the toggled item, the selected count recounted over the whole list, and the list
 * size. The adapter keeps the caller's list object itself, so selection changes are visible to
 * whoever passed it in.
 */
package app.lessons;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

import java.util.ArrayList;

import app.data.models.ListItem;

/**
 * Checklist of ListItem rows (title, description, check box), as ProgressFragment shows the
 * learning games. A tap flips the row's selection and reports the item with the new number of
 * selected rows and the list size.
 */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionHolder> {

    public interface OnSelectionChangeListener {
        /**
         * Called after every tap, with the item already flipped.
         */
        void onSelectionChanged(ListItem selectedItem, int selectionCount, int totalSize);
    }

    public final LayoutInflater inflater;
    /**
     * Elements are cast to ListItem on bind, on tap and when counting, so any other element type
     * throws ClassCastException.
     */
    public final ArrayList items;
    public OnSelectionChangeListener listener;

    public SelectionAdapter(LayoutInflater inflater, ArrayList items) {
        this.inflater = inflater;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.items = items != null ? items : new ArrayList();
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public static class SelectionHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView description;
        public final CheckBox check;

        public SelectionHolder(View view) {
            super(view);
            title = view.findViewById(R.id.selection_title);
            description = view.findViewById(R.id.selection_description);
            check = view.findViewById(R.id.selection_check);
        }
    }

    /** Number of selected rows. */
    public int getSelectionCount() {
        // A full linear pass, made on every tap; 5 items with 2 selected give 2.
        int count = 0;
        for (Object o : items) {
            if (((ListItem) o).isSelected()) {
                count++;
            }
        }
        return count;
    }

    @NonNull
    @Override
    public SelectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectionHolder(inflater.inflate(R.layout.selection_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectionHolder holder, int position) {
        final ListItem item = (ListItem) items.get(position);
        // Each view may be missing from the layout, so each one is null-checked before use.
        if (holder.title != null) {
            holder.title.setText(item.getTitle());
        }
        if (holder.description != null) {
            String description = item.getDescription();
            holder.description.setText(description != null ? description : "");
            // A null or empty description hides the view (GONE), so it takes no space.
            holder.description.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (holder.check != null) {
            holder.check.setChecked(item.isSelected());
            // The box itself takes no clicks, so a tap reaches the row listener and the row is the
            // only place the flag is written.
            holder.check.setClickable(false);
        }
        // The position is read at click time, because the position bound here can be out of date
        // after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getBindingAdapterPosition();
                // The row has no adapter position, for example while it is being removed, so the
                // tap is dropped.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                ListItem clicked = (ListItem) items.get(pos);
                clicked.setSelected(!clicked.isSelected());
                if (holder.check != null) {
                    // Only this row's box is updated; no notify call is made, so other rows are
                    // not rebound.
                    holder.check.setChecked(clicked.isSelected());
                }
                if (listener != null) {
                    // The count is taken after the flip: with 2 selected, tapping an unselected
                    // row reports 3.
                    listener.onSelectionChanged(clicked, getSelectionCount(), items.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
