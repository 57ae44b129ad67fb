/*
 * Shows ToggleItem rows, each with an icon, a label and a checkbox, and reports check changes to
 * an optional listener. The adapter keeps the caller's list by reference, so a toggle updates
 * those ToggleItem objects in place. setListener stores the callback in a ListenerHolder created
 * on first use. The checkbox handler reads that holder only when an event fires, so a listener set
 * after binding still receives later changes. Each toggle recounts checked items across the whole
 * list before the callback runs.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.integrity.AlphaTouchListener;
import app.data.models.ToggleItem;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.ArrayList;

public class CheckableListAdapter extends RecyclerView.Adapter {

    /**
     * Assigned straight from the constructor argument, so this list and the caller's list are the
     * same object.
     */
    public ArrayList items;
    public LayoutInflater inflater;
    public ListenerHolder listenerHolder;

    public CheckableListAdapter(Context context, ArrayList list) {
        items = list;
        inflater = LayoutInflater.from(context);
    }

    public static class ListenerHolder {
        public OnItemCheckedListener listener;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(ToggleItem item, int selectedCount, int position);
    }

    public void setListener(OnItemCheckedListener listener) {
        ensureListenerHolder().listener = listener;
    }

    /**
     * Creates the holder on first call. Until setListener runs, listenerHolder stays null, and the
     * check handler tests for that.
     */
    public final ListenerHolder ensureListenerHolder() {
        if (listenerHolder != null) return listenerHolder;
        listenerHolder = new ListenerHolder();
        return listenerHolder;
    }

    public static class CheckableViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;

        public CheckableViewHolder(View view) {
            super(view);
            icon = view.findViewById(ResourceIds2.resX5);
            title = view.findViewById(ResourceIds2.resrl);
            checkBox = view.findViewById(ResourceIds2.resIj);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. RecyclerView therefore reuses
        // a holder only for the same position, and any other position gets a freshly inflated row.
        return position;
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds3.k1, parent, false);
        return new CheckableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckableViewHolder) holder, position);
    }

    public void bindItem(CheckableViewHolder holder, int position) {
        // The item is looked up by the position argument, which matches the row being bound even
        // while updates are pending.
        ToggleItem item = (ToggleItem) items.get(position);

        // findViewById returns null when the layout lacks the id, so each view is guarded before
        // use.
        if (holder.icon != null) holder.icon.setImageResource(item.getIconRes());
        if (holder.title != null) holder.title.setText(item.getLabel());

        if (holder.checkBox == null) {
            return;
        }

        // The checked state is set before the new listener is attached. On a rebound holder, the
        // old listener from its previous bind is detached first so it does not fire here.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Stores the inverse of the flag captured at bind time, not the isChecked argument. It
            // writes to the item found at the holder's current adapter position.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((ToggleItem) items.get(holder.getBindingAdapterPosition())).setChecked(!item.isChecked());

                // With no listener registered, the item update above still happens; only the count
                // and the callback are skipped.
                if (listenerHolder == null || listenerHolder.listener == null) {
                    return;
                }
                // Count how many items are currently checked
                int selected = 0;
                // Full scan on every toggle. For example, items checked at positions 0 and 3 give
                // selected = 2.
                for (int i = 0; i < items.size(); i++) {
                    if (((ToggleItem) items.get(i)).isChecked()) {
                        selected++;
                    }
                }
                listenerHolder.listener.onItemChecked((ToggleItem) items.get(holder.getBindingAdapterPosition()), selected, holder.getBindingAdapterPosition());
            }
        });

        // Tapping the whole row toggles the checkbox
        AlphaTouchListener listener = new AlphaTouchListener(holder.itemView, true);
        // toggle() fires the OnCheckedChangeListener set above, so a row tap follows the same
        // update and callback path as tapping the box itself.
        listener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                holder.checkBox.toggle();
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
