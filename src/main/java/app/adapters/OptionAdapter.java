/*
 * Displays a list of OptionItem rows in a RecyclerView: each row gets a title, an optional
 * subtitle and an icon drawn as the view background. A touch on a row reports that row's item to a
 * single click listener. The listener sits in a lazily created ListenerHolder, and each row's
 * touch filter reads it only when a touch arrives, so a listener set or replaced after rows are
 * bound still takes effect.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.integrity.AlphaTouchListener;
import app.models.OptionItem;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    public interface OnItemClickListener { void onItemClick(OptionItem item); }

    /**
     * Mutable box for the click listener; ensureListenerHolder creates it once and every row's
     * touch filter reads the same instance through lh.
     */
    public static class ListenerHolder {
        public OnItemClickListener listener;
    }

    public ListenerHolder lh;
    public final Context context;
    /**
     * The list is held by reference, not copied, and getItemCount and onBindViewHolder read it
     * directly, so changes to it must be followed by the usual RecyclerView notify call.
     */
    public ArrayList<OptionItem> items;
    public LayoutInflater inflater;

    public OptionAdapter(Context context, ArrayList<OptionItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds2.optionIcon);
            titleView = itemView.findViewById(ResourceIds2.optionTitle);
            subtitleView = itemView.findViewById(ResourceIds2.optionSubtitle);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        ensureListenerHolder().listener = onItemClickListener;
    }

    /**
     * Creates the holder on the first call and returns the same one afterwards; until then lh
     * stays null and row touches report nothing.
     */
    public final ListenerHolder ensureListenerHolder() {
        if (lh != null) return lh;
        lh = new ListenerHolder();
        return lh;
    }

    @Override
    public OptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionAdapter.OptionViewHolder(inflater.inflate(ResourceIds3.optionItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        final OptionItem item = items.get(position);

        if (holder.titleView != null) {
            holder.titleView.setText(item.getTitle());
        }

        // A null subtitle hides the view with GONE so it takes no space, while a non-null one,
        // even an empty string, makes it visible again; this matters because holders are reused
        // between rows.
        if (holder.subtitleView != null) {
            if (item.getSubtitle() != null) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(item.getSubtitle());
            } else holder.subtitleView.setVisibility(View.GONE);
        }

        if (holder.icon != null) {
            holder.icon.setBackground(androidx.core.content.ContextCompat.getDrawable(context, item.getIconResId()));
        }

        // A new AlphaTouchListener is built on every bind; its filter looks up lh at touch time
        // rather than at bind time and does nothing while no listener has been set.
        new AlphaTouchListener(holder.itemView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (lh != null && lh.listener != null) {
                    lh.listener.onItemClick(item);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.size();
    }

}
